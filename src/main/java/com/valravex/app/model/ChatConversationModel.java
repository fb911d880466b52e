/*
 * Extends SubscriptionModel with a contract for saving and updating chat messages, tracking unread
 * and read state, silencing a conversation with an async result, and listing messages not yet
 * sent.
 */
package com.valravex.app.model;

import com.valravex.app.server.api.CuzzAsyncClient;

import java.util.List;

public interface ChatConversationModel extends SubscriptionModel {

    void saveMessage(ChatMessage msg);

    void updateMessage(ChatMessage msg);

    void updateUnreadMessages(long id);

    void markAllMessagesAsRead(long id);

    void setSilenced(Chat conversation, boolean state, CuzzAsyncClient.AsyncHandler handler);

    Chat getConversation(long id);

    List<ChatMessage> getUnsentMessages();
}
