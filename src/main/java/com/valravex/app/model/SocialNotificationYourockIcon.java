/*
 * Holds one icon id together with the contacts recorded against it, kept in the order they were
 * added.
 */
package com.valravex.app.model;

import java.util.ArrayList;

public class SocialNotificationYourockIcon {

	private long iconId;
	private ArrayList<SocialNotificationContact> users;

	public SocialNotificationYourockIcon() {
		this.users = new ArrayList<SocialNotificationContact>();
	}

	/**
	 * This constructor does not call the no-argument one, so it creates the list itself before
	 * storing the first contact.
	 */
	public SocialNotificationYourockIcon(long iconId, long contactId, String contactName) {
		this.iconId = iconId;

		if (this.users == null)
			this.users = new ArrayList<SocialNotificationContact>();

		this.users.add(new SocialNotificationContact(contactId, contactName));
	}

	public long getIconId() {
		return iconId;
	}

	public void setIconId(long iconId) {
		this.iconId = iconId;
	}

	public void addYourockContact(SocialNotificationContact user) {
		this.users.add(user);
	}

	public int sizeYourockContact() {
		return this.users.size();
	}

	/**
	 * Position must be below sizeYourockContact(), or ArrayList throws IndexOutOfBoundsException.
	 */
	public SocialNotificationContact getYourockContact(int position) {
		return this.users.get(position);
	}
}
