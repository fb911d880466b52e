/*
 * Event carrying one phrase string, stored in a public field at construction.
 */
package com.valravex.app.bus;

public class SelectSetPhraseEvent {

	public String phrase;
	
	public SelectSetPhraseEvent(String phrase) {
		this.phrase = phrase;
	}
}
