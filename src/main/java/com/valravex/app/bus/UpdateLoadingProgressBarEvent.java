/*
 * Event reporting a position and a length for the message identified by messageId, with all three
 * set together at construction.
 */
package com.valravex.app.bus;

public class UpdateLoadingProgressBarEvent {

	public int position;
	public int length;
	public long messageId;
	
	public UpdateLoadingProgressBarEvent(int position, int length, long messageId) {
		this.position = position;
		this.length = length;
		this.messageId = messageId;
	}
}
