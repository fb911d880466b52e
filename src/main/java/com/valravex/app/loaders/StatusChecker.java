/*
 * Polls one conversation every two seconds on the thread that created it, showing a typing state
 * from recent typing events and otherwise refreshing the last-seen timestamp through the model.
 * Each run reloads the chat from the model, renders through the ViewRenderer and reposts itself
 * until stop removes it.
 */
package com.valravex.app.loaders;

import android.os.Handler;

import com.valravex.app.model.Chat;
import com.valravex.app.model.ChatConversationLastSeenModel;
import com.valravex.app.presenters.ViewRenderer;
import com.valravex.app.server.api.ApiConstants;
import com.valravex.app.server.api.CuzzAsyncClient;

public class StatusChecker implements Runnable {

    private static final int RUN_INTERVAL = 2000;

    private static final int LAST_SEEN_UPDATE_INTERVAL = 60000;
    private static final int TYPING_UPDATE_INTERVAL = 4000;

    /**
     * Sentinels stored in the chat's last-connection field in place of a timestamp; this class
     * sets only STATUS_TYPING.
     */
    public static final long STATUS_ON = -1;
    public static final long STATUS_TYPING = -2;
    public static final long STATUS_NEVER = -3;

    private ViewRenderer mViewRenderer;
    private Chat mChat;
    private Handler mHandler;
    private ChatConversationLastSeenModel mChatConversationModel;
    /**
     * Time of the last successful fetch; starting at 0 makes the first run that is not typing
     * fetch at once.
     */
    private long lastStatusUpdate = 0;

    public StatusChecker(long conversationId, ChatConversationLastSeenModel chatConversationModel,
                         ViewRenderer viewRenderer) {
        mChatConversationModel = chatConversationModel;
        mChat = chatConversationModel.getConversation(conversationId);
        mViewRenderer = viewRenderer;
        mHandler = new Handler();
    }

    @Override
    public void run() {
        // Read before the reload, so it holds what the last run set, such as STATUS_TYPING; a
        // change from typing to not typing then fetches the real timestamp at once instead of
        // waiting up to 60 seconds.
        long previousConnection = mChat.getLastConnection();
        mChat = mChatConversationModel.getConversation(mChat.getId());
        if (isCurrentlyTyping()) {
            mChat.setLastConnection(STATUS_TYPING);
            mViewRenderer.render();
        } else {
            if (previousConnection == STATUS_TYPING || mustUpdateStatus()) {
                updateStatus();
            }
        }

        mHandler.postDelayed(this, RUN_INTERVAL);
    }

    private void updateStatus() {
        mChatConversationModel.getLastSeenTimestamp(mChat,
                new CuzzAsyncClient.AsyncHandler() {
                    @Override
                    public void onSuccess(Object response) {
                        mChat.setLastConnection((Long) response);
                        lastStatusUpdate = System.currentTimeMillis();
                        mViewRenderer.render();
                    }

                    // A failure leaves lastStatusUpdate unchanged, so the next run two seconds
                    // later asks again.
                    @Override
                    public void onFailure(ApiConstants.ErrorCode error) {
                    }
                });
    }

    private boolean mustUpdateStatus() {
        return System.currentTimeMillis() - lastStatusUpdate > LAST_SEEN_UPDATE_INTERVAL;
    }

    private boolean isCurrentlyTyping() {
        return System.currentTimeMillis() - mChat.getLastTypingReceived() <= TYPING_UPDATE_INTERVAL;
    }

    public void stop() {
        mHandler.removeCallbacks(this);
    }

    public Chat getChat() {
        return mChat;
    }

}
