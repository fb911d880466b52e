/*
 * Event wrapping one ChatMessage, passed in at construction and kept as a public field.
 */
package com.valravex.app.bus;

import com.valravex.app.model.ChatMessage;

public class CreateNewSetPhraseEvent {

	public ChatMessage message;
	
	public CreateNewSetPhraseEvent(ChatMessage message) {
		this.message = message;
	}

}
