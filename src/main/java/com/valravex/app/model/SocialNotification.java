/*
 * Plain mutable base for social notifications. Subclasses set the type in their constructors, as
 * SocialNotificationContact does with 10. The type is a bare int that is never checked, so any
 * value can be stored.
 */
package com.valravex.app.model;

/**
 * A social notification as the notifications screen lists it. type: 10 new friend, 11 trending
 * icon, 12 yourocks. id is the local row id; notificationId the server's (or arrival time).
 */
public class SocialNotification {
	private long id;
	private long notificationId;
	private int type;
	private boolean unread;

	public SocialNotification() {
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getNotificationId() {
		return notificationId;
	}

	public void setNotificationId(long notificationId) {
		this.notificationId = notificationId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isUnread() {
		return unread;
	}

	public void setUnread(boolean unread) {
		this.unread = unread;
	}
}
