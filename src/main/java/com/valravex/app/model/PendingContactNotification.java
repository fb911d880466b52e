/*
 * Gathers new-contact events into one notification. It keeps the first contact's id and name, the
 * second contact's name, and a running count of every contact added.
 */
package com.valravex.app.model;

public class PendingContactNotification extends PendingNotification {

	private long contactId;
	private String contactName;
	private String contactName2;
	private int numTotalContact;

	public PendingContactNotification() {
		super();
		this.setType(TypeNotification.CONTACT_NOTIFICATION);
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

	public String getContactName2() {
		return contactName2;
	}

	public int getNumTotalContact() {
		return numTotalContact;
	}

	/**
	 * Only the first two calls store details, and later calls just raise the count; adding A, then
	 * B, then C leaves contactName A, contactName2 B and a count of 3.
	 */
	public void addContact(long contactId, String contactName) {
		if (numTotalContact == 0) {
			this.contactId = contactId;
			this.contactName = contactName;
		} else if (numTotalContact == 1) {
			this.contactName2 = contactName;
		}

		numTotalContact++;
	}

	/**
	 * Merges another notification into this one. An empty target copies everything from the other.
	 * A target holding one contact takes the other's first name as its second and adds the other's
	 * count. Otherwise only the count grows. For example, this {A, count 1} merged with other {B,
	 * C, count 2} gives A, B and a count of 3.
	 */
	public void addContact(PendingContactNotification pendingContactNotification) {
		if (numTotalContact == 0) {
			this.contactId = pendingContactNotification.contactId;
			this.contactName = pendingContactNotification.contactName;
			this.contactName2 = pendingContactNotification.contactName2;
			this.numTotalContact = pendingContactNotification.numTotalContact;
		} else if (numTotalContact == 1) {
			this.contactName2 = pendingContactNotification.contactName;
			this.numTotalContact += pendingContactNotification.numTotalContact;
		} else {
			this.numTotalContact += pendingContactNotification.numTotalContact;
		}
	}
}
