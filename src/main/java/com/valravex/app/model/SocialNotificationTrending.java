/*
 * A social notification about one icon; its constructor sets type 11, whereas
 * SocialNotificationYourocks uses 12.
 */
package com.valravex.app.model;

public class SocialNotificationTrending extends SocialNotification {

	private long iconId;

	public SocialNotificationTrending() {
		this.setType(11);
	}

	public long getIconId() {
		return iconId;
	}

	public void setIconId(long iconId) {
		this.iconId = iconId;
	}
}
