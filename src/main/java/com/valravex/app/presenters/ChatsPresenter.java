/*
 * Lists the chats that the shared chat model reports as alive and forwards silence and delete
 * actions to that model. The presenter is registered with the model between subscribeModel and
 * unsubscribeModel. Each render redraws the whole list from getAliveChats.
 */
package com.valravex.app.presenters;

import com.valravex.app.managers.ChatManager;
import com.valravex.app.model.Chat;
import com.valravex.app.model.ChatsModel;
import com.valravex.app.views.ChatsView;

public class ChatsPresenter implements ViewRenderer {

    private ChatsView mChatsView;
    private ChatsModel mChatModel;

    public ChatsPresenter(ChatsView chatsView) {
        mChatsView = chatsView;
        mChatModel = ChatManager.get();
    }

    @Override
    public void render() {
        mChatsView.displayChats(mChatModel.getAliveChats());
    }

    @Override
    public void subscribeModel() {
        mChatModel.subscribe(this);
    }

    @Override
    public void unsubscribeModel() {
        mChatModel.unsubscribe(this);
    }

    public void setSilenced(Chat chat, boolean silenced) {
        // No result handler is passed, so neither success nor failure reaches the view.
        mChatModel.setSilenced(chat, silenced, null);
    }

    public void delete(Chat chat) {
        mChatModel.delete(chat);
    }
}
