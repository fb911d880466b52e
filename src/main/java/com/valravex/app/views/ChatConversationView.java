/*
 * View contract for a conversation screen: show chat, confirm blocking, toggle silence, report
 * errors, close.
 */
package com.valravex.app.views;

import com.valravex.app.model.Chat;

public interface ChatConversationView{

    void displayConversation(Chat chat);

    void confirmBlockOperation(String message);

    void enableSilence();

    void enableUnsilence();

    void notifyRequestError();

    void closeChat();

}
