/*
 * Connects chat code to four data sources (messages, chats, group members and friends), mostly
 * passing calls through. It also keeps an in-memory cache of Chat objects keyed by chat row id.
 * getConversation reads a chat and merges it into the cached instance, so every caller gets the
 * same object; it then attaches group contacts and messages. setTyping changes that shared
 * instance only. findChatByFriendIdAsync creates a chat row when needed and, if the row has no
 * display name, gets one through FriendNameFinder before answering; updateGroup rebuilds a group's
 * membership and records join and leave events as messages.
 */
package com.valravex.app.model;

import android.text.TextUtils;

import com.valravex.app.async.AsyncHandler;
import com.valravex.app.managers.PreferencesManager;
import com.valravex.app.persistence.ChatMessagesDataSource;
import com.valravex.app.persistence.ChatsDataSource;
import com.valravex.app.persistence.FriendsDataSource;
import com.valravex.app.persistence.GroupFriendsDataSource;

import java.util.HashMap;
import java.util.List;

public class ChatDatabaseHandler {

  private ChatMessagesDataSource mMessagesDs = new ChatMessagesDataSource();
  private ChatsDataSource        mChatsDs = new ChatsDataSource();
  private GroupFriendsDataSource mGroupFriendsDs = new GroupFriendsDataSource();
  private FriendsDataSource      mFriendsDs = new FriendsDataSource();

  /**
   * Chats already handed out, keyed by row id, so state set on a returned Chat (such as typing
   * from setTyping) survives later reads; no method here removes entries.
   */
  private HashMap<Long, Chat>    mChatsCache = new HashMap<Long, Chat>();

  public ChatDatabaseHandler() {
  }

  /**
   * Returns null when no row has this id. Contacts and the full message list are reloaded on every
   * call, cached or not.
   */
  public Chat getConversation(long id) {
    Chat conversation = mChatsDs.findChatById(id);
    if (conversation != null) {
      // A cached chat only takes the fresh display name and silenced flag, then replaces the fresh
      // row so callers keep holding one instance.
      if (mChatsCache.containsKey(id)) {
        // TODO Update state and display name (and more attributes ...)
        Chat cachedChat = mChatsCache.get(id);
        cachedChat.setDisplayName(conversation.getDisplayName());
        cachedChat.setSilenced(conversation.isSilenced());

        conversation = cachedChat;
      } else {
        // Only one-to-one chats are renamed from the friends table, looked up by the chat's
        // getChatId, and the name is written back to the chats table before caching.
        if (!conversation.isGroup()) {
          CuzzContact contact = mFriendsDs.findContactByCuzzId(conversation.getChatId());
          if (contact != null) {
            mChatsDs.updateChatNameByCuzzId(conversation.getChatId(), contact.getDisplayName(), conversation.isGroup());
            conversation.setDisplayName(contact.getDisplayName());
          }
        }
        mChatsCache.put(id, conversation);
      }
      
      loadContacts(conversation);
      List<ChatMessage> messages = mMessagesDs.getMessagesWithSomebody(id);
      conversation.setMessages(messages);
    }

    return conversation;
  }

  /**
   * Looks up by chat id and group flag rather than row id, without the cache or messages.
   */
  public Chat getConversationByChatId(long chatId, boolean isGroup) {
    return mChatsDs.findByChatId(chatId, isGroup);
  }

  public void updateUnreadMessages(long id) {
    mMessagesDs.updateUnreadMessages(id);
  }

  private void loadContacts(Chat conversation) {
    if (conversation != null && conversation.isGroup()) {
      List<CuzzContact> all = mFriendsDs.findContactsForGroup(conversation.getId());
      conversation.setContacts(all);
    }
  }

  public long saveMessage(ChatMessage msg) {
    return mMessagesDs.saveMessage(msg);
  }

  public void updateMessage(ChatMessage msg) {
    mMessagesDs.updateMessage(msg);
  }

  public List<ChatMessage> getUnsentMessages() {
    return mMessagesDs.getMessagesWithoutCheck();
  }

  public List<Chat> getAliveChats() {
    return mChatsDs.getAliveChats();
  }

  /**
   * The lookup and row creation run on the calling thread; only the name lookup may answer later.
   * A missing chat is created with a null name and read back, so the empty-name branch then
   * resolves its name.
   */
  public  void findChatByFriendIdAsync(final long friendId, final boolean isGroup, final AsyncHandler<Chat> handler) {
    Chat chat = mChatsDs.findByChatId(friendId, isGroup);
    
    if(chat == null){
      // Create it if it doesn't exist
      mChatsDs.createChat(friendId, null, isGroup);
      chat = mChatsDs.findByChatId(friendId, isGroup);
    }

    if (chat != null && TextUtils.isEmpty(chat.getDisplayName())) {
      (new FriendNameFinder()).getFriendNameAsync(friendId, isGroup, new AsyncHandler<String>() {
        @Override
        public void onResult(String friendName) {
          // createChat is called again with the found name and its returned id is used to re-read
          // the row, so the answer carries the stored name; for a group the finder gives an empty
          // string.
          long id = mChatsDs.createChat(friendId, friendName, isGroup);
          handler.onResult(mChatsDs.findChatById(id));
        }
      });
    } else {
      loadContacts(chat);
      handler.onResult(chat);
    }
  }

  /**
   * Same update as updateUnreadMessages, but returns the count the data source reports.
   */
  public int markAllMessagesAsRead(long id) {
    return mMessagesDs.updateUnreadMessages(id);
  }

  /**
   * Goes through getConversation so the change lands on the cached Chat other callers hold;
   * nothing is written to the database.
   */
  public void setTyping(long chatId) {
    Chat chat = getConversation(chatId);
    // -2 marks the chat as "typing" in the last connection field
    chat.setLastConnection(-2L);
    chat.setLastTypingReceived(System.currentTimeMillis());
  }

  public void deleteMessage(ChatMessage msg) {
    mMessagesDs.deleteMessage(msg);
  }

  public void silenceConversation(long conversationId, boolean silenced) {
    mChatsDs.silence(conversationId, silenced);
  }

  public void deleteConversation(long id) {
    mMessagesDs.deleteConversation(id);
  }

  /**
   * The list is read first and the pending state is cleared afterwards through the messages data
   * source, so the caller gets what existed before the clear.
   */
  public List<PendingNotification> getPendingNotifications() {
    List<PendingNotification> result = mChatsDs.getPendingNotifications();
    clearPendingNotifications();

    return result;
  }


  private void clearPendingNotifications() {
    mMessagesDs.clearPendingNotifications();
  }

  /**
   * The value from createChat with the group's id and title is taken as the chat row index and
   * returned. Membership is only rebuilt when that index is positive. Example: old members {5,6},
   * group contacts {6,7}, local user 9. Member 7 gets a join message, 6 is just linked again, and
   * 5 stays in currentUsers and gets a leave message.
   */
  public long updateGroup(Group group, long date) {
    long chatNdx = mChatsDs.createChat(group.getId(), group.getTitle(), true);

    // refresh group components
    if (chatNdx > 0) {
      List<CuzzContact> cuzzerList = group.getContacts();
      List<Long> currentUsers = mGroupFriendsDs
          .getCurrentComponents(chatNdx);
      // The old member list must be read before cleanGroup empties the links, because it drives
      // the join and leave messages below.
      mGroupFriendsDs.cleanGroup(chatNdx);

      long userId = PreferencesManager.getUserId();

      for (CuzzContact cuzzer : cuzzerList) {

        // Save the user into the contact database.
        long friendId = mFriendsDs.findIdByCuzzId(cuzzer.getId());
        // A contact not yet stored as a friend is inserted first, so it has a friend id to link.
        if (friendId == -1) {
          friendId = mFriendsDs.insertCuzzerContact(cuzzer);
        }

        // Reference the user with the group
        mGroupFriendsDs.add(friendId, chatNdx);

        // Join messages skip the local user and anyone already a member; the member's stored
        // display name becomes the message text.
        if (!currentUsers.contains(friendId) && friendId != userId) {
          CuzzContact entryCuzzer = mFriendsDs.findContact(friendId);

          if (entryCuzzer != null) {
            ChatMessage message = generateGroupMessage(chatNdx,
                friendId, entryCuzzer.getDisplayName(),
                date, ChatMessage.TYPE_JOIN_CHAT);
            saveMessage(message);
          }
        }
        // friendId boxes to Long, so this is remove(Object), not removal by index; what remains
        // afterwards are the members who left.
        currentUsers.remove(friendId);
      }

      for (Long userToDelete : currentUsers) {

        CuzzContact deleteCuzzer = mFriendsDs
            .findContact(userToDelete);
        if (deleteCuzzer != null) {
          ChatMessage message = generateGroupMessage(chatNdx,
                                                     userToDelete,
                                                     deleteCuzzer.getDisplayName(),
                                                     date,
                                                     ChatMessage.TYPE_LEAVE_CHAT);
          saveMessage(message);
        }
      }
    }

    return chatNdx;
  }

  /**
   * Builds a message that is already read and already received, using the given type and date. The
   * id comes from ChatMessage.nextMessageId, so several events made in one loop still get distinct
   * ids. The to and isGroup fields keep their defaults.
   */
  public ChatMessage generateGroupMessage(long chatId, long from, String message,
                                          long date, int type) {
    ChatMessage msg = new ChatMessage();
    msg.setMessageId(ChatMessage.nextMessageId());
    msg.setChatId(chatId);
    msg.setFrom(from);
    msg.setDate(date);
    msg.setIsRead(true);
    msg.setType(type);
    msg.setMessage(message);
    msg.setState(ChatMessage.STATE_RECEIVED);
    return msg;
  }

  public void updateChatNameByCuzzId(long cuzzId, String name, boolean isGroup) {
    mChatsDs.updateChatNameByCuzzId(cuzzId, name, isGroup);
  }

  public List<ChatMessage> getSetPhrases() {
    return mMessagesDs.getSetPhrases();
  }

  public void deletePhrases(String phrases) {
    mMessagesDs.deletePhrases(phrases);
  }

}
