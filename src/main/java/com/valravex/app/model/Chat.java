/*
 * Plain mutable holder for one chat; nothing here loads or saves it. The lists start empty rather
 * than null, so callers can add to them straight away.
 */
package com.valravex.app.model;

import com.valravex.app.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A conversation, one-to-one or group. id is the local row id (ChatsTable._id); chatId is the
 * server id of the contact or group it is with.
 */
public class Chat {
  private long id;
  private long chatId;
  private String displayName;
  private boolean isGroup;
  private boolean silenced;
  /**
   * A value of 0 or less means the chat has no message yet; getLasMessageDisplayDate then returns
   * an empty string.
   */
  private long lastMessageDate;
  private int numNoReadNotifications;
  /**
   * getContacts and setContacts share this very list with the caller, so changes made through
   * either side show up on the other.
   */
  private List<CuzzContact> contacts = new ArrayList<CuzzContact>();
  /**
   * Shared by reference like contacts; passing null to setMessages makes getMessages return null
   * from then on.
   */
  private List<ChatMessage> messages = new ArrayList<ChatMessage>();
  /**
   * Last time the other user was seen, in ms; -1 online, -2 typing, -3 unknown
   */
  private long lastConnection;
  private long lastTypingReceived;

  public Chat() {
  }

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public long getChatId() {
    return chatId;
  }

  public void setChatId(long chatId) {
    this.chatId = chatId;
  }

  public String getDisplayName() {
    return displayName;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public boolean isGroup() {
    return isGroup;
  }

  public void setIsGroup(boolean isGroup) {
    this.isGroup = isGroup;
  }

  public boolean isSilenced() {
    return silenced;
  }

  public void setSilenced(boolean silenced) {
    this.silenced = silenced;
  }

  public void setLastMessageDate(long lastMessageDate) {
    this.lastMessageDate = lastMessageDate;
  }

  /**
   * Date of the newest message as the chat list shows it; empty while the chat has no messages
   */
  public String getLasMessageDisplayDate() {
    // Example: 0 gives "", while any positive millisecond value is passed to TimeUtils.formatDate
    // and its text is returned.
    return lastMessageDate > 0 ? TimeUtils.formatDate(lastMessageDate) : "";
  }

  public int getNumNoReadNotifications() {
    return numNoReadNotifications;
  }

  public void setNumNoReadNotifications(int numNoReadNotifications) {
    this.numNoReadNotifications = numNoReadNotifications;
  }

  public List<CuzzContact> getContacts() {
    return contacts;
  }

  public void setContacts(List<CuzzContact> contacts) {
    this.contacts = contacts;
  }

  public List<ChatMessage> getMessages() {
    return messages;
  }

  public void setMessages(List<ChatMessage> messages) {
    this.messages = messages;
  }

  public long getLastConnection() {
    return lastConnection;
  }

  public void setLastConnection(long lastConnection) {
    this.lastConnection = lastConnection;
  }

  public long getLastTypingReceived() {
    return lastTypingReceived;
  }

  public void setLastTypingReceived(long lastTypingReceived) {
    this.lastTypingReceived = lastTypingReceived;
  }
}
