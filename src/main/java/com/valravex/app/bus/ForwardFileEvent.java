/*
 * Event wrapping the ChatMessage given at construction in a public field.
 */
package com.valravex.app.bus;

import com.valravex.app.model.ChatMessage;

public class ForwardFileEvent {

	public ChatMessage message;
	
	public ForwardFileEvent(ChatMessage message) {
		this.message = message;
	}
}
