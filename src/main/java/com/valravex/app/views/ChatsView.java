/*
 * View contract that receives the list of chats to display.
 */
package com.valravex.app.views;

import com.valravex.app.model.Chat;

import java.util.List;

public interface ChatsView{

    void displayChats(List<Chat> chats);

}
