/*
 * Base class for pending notifications that holds only their kind; type stays null until a
 * subclass constructor or a caller sets it.
 */
package com.valravex.app.model;

public class PendingNotification {

	public static enum TypeNotification {
		CHAT_NOTIFICATION, ICON_NOTIFICATION, CONTACT_NOTIFICATION, CUZZ_NOTIFICATION, CHAT_WEAK_NOTIFICATION
	}

	private TypeNotification type;

	public TypeNotification getType() {
		return type;
	}

	public void setType(TypeNotification type) {
		this.type = type;
	}

}
