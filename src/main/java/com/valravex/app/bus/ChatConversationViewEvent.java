/*
 * Event that pairs a chat ID with an action code chosen from the constants below; which other
 * fields get set depends on the constructor used.
 */
package com.valravex.app.bus;

import com.valravex.app.model.Chat;

public class ChatConversationViewEvent {

	public static final int ACTION_DISPLAY_CONVERSATION		= 0;
	public static final int ACTION_ENABLE_SILENCE 			= 1;
	public static final int ACTION_ENABLE_UNSILENCE			= 2;
	public static final int ACTION_NOTIFY_REQUEST_ERROR		= 3;
	public static final int ACTION_CLOSE_CHAT				= 4;
	public static final int ACTION_CONFIRM_BLOCK_OPERATION	= 5;
	
	public Chat chatConversation;
	public String contactName;
	public long chatId;
	public int action;
	
	/**
	 * Sets the action to display the conversation and takes the ID from the given chat, which must
	 * not be null.
	 */
	public ChatConversationViewEvent(Chat chat){
		action = ACTION_DISPLAY_CONVERSATION;
		chatId = chat.getChatId();
		chatConversation = chat;
	}
	
	public ChatConversationViewEvent(long chatId, int action){
		this.action = action;
		this.chatId = chatId;
	}
	
	/**
	 * Fixes the action to ACTION_CONFIRM_BLOCK_OPERATION and records the contact name alongside
	 * the chat ID.
	 */
	public ChatConversationViewEvent(long chatId, String contactName){
		action = ACTION_CONFIRM_BLOCK_OPERATION;
		this.chatId = chatId;
		this.contactName = contactName;
	}
}
