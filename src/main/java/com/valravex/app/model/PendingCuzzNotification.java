/*
 * Adds only the push text to PendingNotification; there is no setter, so the text stays as the
 * constructor received it.
 */
package com.valravex.app.model;

/**
 * A message the service itself sends to the user through a push; its type is fixed to
 * CUZZ_NOTIFICATION by the constructor.
 */
public class PendingCuzzNotification extends PendingNotification {
	private String message;

	public PendingCuzzNotification(String message) {
		super();
		this.message = message;
		this.setType(TypeNotification.CUZZ_NOTIFICATION);
	}

	public String getMessage() {
		return message;
	}
}
