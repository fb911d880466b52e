/*
 * Adds a contact's id and name to SocialNotification. Both constructors fix the type at 10, so
 * another type is only set through setType after construction.
 */
package com.valravex.app.model;

/**
 * A contact in the social notifications: the friend who joined (type 10) or one who gave a
 * yourock to an icon.
 */
public class SocialNotificationContact extends SocialNotification {
	private long contactId;
	private String contactName;

	/**
	 * Type 10 marks this notification as a new friend one.
	 */
	public SocialNotificationContact() {
		this.setType(10);
	}

	public SocialNotificationContact(long contactId, String contactName) {
		// Runs the no-argument constructor first, so the type is set before the contact fields are
		// filled.
		this();
		this.contactId = contactId;
		this.contactName = contactName;
	}

	public long getContactId() {
		return contactId;
	}

	public void setContactId(long contactId) {
		this.contactId = contactId;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}
}
