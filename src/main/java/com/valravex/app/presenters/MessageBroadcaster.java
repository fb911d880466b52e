/*
 * Forwards one text to a list of chats in the background. For each entry it looks up the matching
 * chat asynchronously and stores a new message with the text. It counts finished lookups, and once
 * the count reaches the list size it asks the manager to send pending messages. onPostExecute also
 * requests a send when the background loop ends.
 */
package com.valravex.app.presenters;

import android.os.AsyncTask;

import com.valravex.app.async.AsyncHandler;
import com.valravex.app.managers.ChatManager;
import com.valravex.app.model.Chat;
import com.valravex.app.model.ChatMessage;
import com.valravex.app.utils.AsyncTaskCompat;

import java.util.List;

public class MessageBroadcaster {

    /**
     * Finished lookups so far, compared with mTotalFinished in increaseAndTestFinished.
     */
    private int mNumFinished = 0;
    private int mTotalFinished = 0;

    public void broadcastAsync(final List<MessageForward> contacts, final String message) {
        AsyncTask<Void, Void, Void> task =  new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // The target is set before any lookup starts; with three entries, the send is
                // requested when the third callback arrives.
                mTotalFinished = contacts.size();
                for (final MessageForward c: contacts) {
                    ChatManager.get().findChatByFriendIdAsync(c.id, c.isGroup,new AsyncHandler<Chat>() {
                        @Override public void onResult(Chat result) {
                            ChatMessage chatMessage = new ChatMessage(result, message);
                            ChatManager.get().saveMessage(chatMessage);
                            increaseAndTestFinished();
                        }
                    });
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                ChatManager.get().sendPendingMessages();
            }
        };
        AsyncTaskCompat.execute(task);
    };


    /**
     * Synchronized so callbacks arriving together do not lose an increment; the >= test fires
     * again on any callback past the total.
     */
    public synchronized void increaseAndTestFinished() {
        mNumFinished++;
        if(mNumFinished >= mTotalFinished) {
            ChatManager.get().sendPendingMessages();
        }
    }

    /**
     * One forward target: id is looked up as a friend or a group according to isGroup.
     */
    public static class MessageForward {
        public boolean isGroup = false;
        public long id = 0;
        public MessageForward(long id, boolean isGroup) {
            this.isGroup = isGroup;
            this.id = id;
        }
    }
}
