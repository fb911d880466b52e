/*
 * Contract for getting a conversation's last-seen time through an async handler, looking up a
 * conversation by friend id, and sending typing notices.
 */
package com.valravex.app.model;

import com.valravex.app.server.api.CuzzAsyncClient;

public interface ChatConversationLastSeenModel {
    void getLastSeenTimestamp(final Chat chat, CuzzAsyncClient.AsyncHandler handler);
    Chat getConversation(long friendId);
    void sendTyping(long conversationId);
}
