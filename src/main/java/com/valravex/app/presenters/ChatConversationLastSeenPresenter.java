/*
 * Shows the last-connection status of a one-to-one conversation and limits how often typing
 * signals are sent. The constructor looks the conversation up in the shared chat model and creates
 * a StatusChecker, which receives this presenter, only when the chat exists and is not a group.
 * subscribeModel starts that checker and unsubscribeModel stops it. render pushes the chat's last
 * connection into the view.
 */
package com.valravex.app.presenters;

import com.valravex.app.loaders.StatusChecker;
import com.valravex.app.managers.ChatManager;
import com.valravex.app.model.Chat;
import com.valravex.app.model.ChatConversationLastSeenModel;
import com.valravex.app.views.ChatConversationLastSeenView;

public class ChatConversationLastSeenPresenter implements ViewRenderer {

    /**
     * Minimum gap in milliseconds between typing signals: after a send at t=10000, calls up to
     * t=12000 are ignored because the test is strictly greater-than.
     */
    private static final int TYPING_SEND_INTERVAL = 2000;
    /**
     * Starts at zero, so the first call passes the interval check.
     */
    private long mLastTypingSent = 0;
    private ChatConversationLastSeenView mView;
    private StatusChecker mStatusChecker;
    private final ChatConversationLastSeenModel mChatConversationModel = ChatManager.get();

    public ChatConversationLastSeenPresenter(ChatConversationLastSeenView view, long conversationId) {
        Chat chat = mChatConversationModel.getConversation(conversationId);
        mView = view;
        // Group chats and unknown ids leave mStatusChecker null, and the subscribe, unsubscribe
        // and typing methods test for that.
        if (chat != null && !chat.isGroup()) {
            mStatusChecker = new StatusChecker(conversationId, mChatConversationModel, this);
        }
    }

    @Override public void render() {
        mView.updateStatus(mStatusChecker.getChat().getLastConnection());
    }

    @Override public void subscribeModel() {
        if (mStatusChecker != null) {
            mStatusChecker.run();
        }
    }

    @Override public void unsubscribeModel() {
        if (mStatusChecker != null) {
            mStatusChecker.stop();
        }
    }

    public void sendTyping() {
        if (System.currentTimeMillis() - mLastTypingSent > TYPING_SEND_INTERVAL
                && mStatusChecker != null) {
            mChatConversationModel.sendTyping(mStatusChecker.getChat().getChatId());
            mLastTypingSent = System.currentTimeMillis();
        }
    }
}
