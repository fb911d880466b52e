/*
 * A chat notification with no real message: its message id is -1, and the one string passed in
 * serves as conversation name, friend name and text.
 */
package com.valravex.app.model;

public class PendingChatWeakNotification extends PendingChatNotification {

	public PendingChatWeakNotification(long chatId, String message, boolean isGroup) {
		super(chatId, -1, message, message, message, isGroup);
	}

}
