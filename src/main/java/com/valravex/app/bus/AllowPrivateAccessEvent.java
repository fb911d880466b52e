/*
 * Event object carrying a single public success flag set at construction.
 */
package com.valravex.app.bus;

public class AllowPrivateAccessEvent {

	public boolean success;
	
	public AllowPrivateAccessEvent(boolean success) {
		this.success = success;
	}
}
