/*
 * A pending notification for one chat message, carrying the chat and message ids and the text to
 * show, and tagging itself with the chat notification type.
 */
package com.valravex.app.model;

public class PendingChatNotification extends PendingNotification {

	private long chatId;
	private long messageId;
	private String conversationName;
	private String friendName;
	private String message;
	private boolean isGroup;

	public PendingChatNotification(long chatId, long messageId, String conversationName, String friendName, String message, boolean isGroup) {
		super();
		this.chatId = chatId;
		this.messageId = messageId;
		this.isGroup = isGroup;
		this.conversationName = conversationName;
		this.friendName = friendName;
		this.message = message;
		this.setType(TypeNotification.CHAT_NOTIFICATION);
	}

	public long getChatId() {
		return chatId;
	}

	public long getMessageId() {
		return messageId;
	}

	public boolean isGroup() {
		return isGroup;
	}

	public String getConversationName() {
		return conversationName;
	}

	public String getFriendName() {
		return friendName;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Two instances are equal when their message ids match, whatever their chat or text; any
	 * object that is not a PendingChatNotification is unequal. Subclass instances count too, so
	 * every PendingChatWeakNotification, all of which use message id -1, equals every other.
	 */
	@Override
	public boolean equals(Object o) {
		boolean isSame = false;

		if (o instanceof PendingChatNotification) {
			PendingChatNotification pn = (PendingChatNotification) o;
			isSame = this.messageId == (pn.getMessageId());
		}

		return isSame;
	}
}
