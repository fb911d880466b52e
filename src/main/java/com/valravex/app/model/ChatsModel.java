/*
 * Contract for a model that lists active chats, silences one with a server-call handler and
 * deletes one, on top of SubscriptionModel's methods.
 */
package com.valravex.app.model;

import com.valravex.app.server.api.CuzzAsyncClient;

import java.util.List;

public interface ChatsModel extends SubscriptionModel {
  public List<Chat> getAliveChats();

  public void setSilenced(Chat chat, boolean setSilenced, CuzzAsyncClient.AsyncHandler handler);

  public void delete(Chat chat);
}
