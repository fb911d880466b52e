/*
 * A social notification of type 12 that groups contacts by icon, keeping one
 * SocialNotificationYourockIcon per distinct icon id in the order first seen.
 */
package com.valravex.app.model;

import java.util.ArrayList;

public class SocialNotificationYourocks extends SocialNotification {

	private ArrayList<SocialNotificationYourockIcon> yourockIcons;

	public SocialNotificationYourocks() {
		this.setType(12);
		this.yourockIcons = new ArrayList<SocialNotificationYourockIcon>();
	}

	public int sizeYourockIcon() {
		return yourockIcons.size();
	}

	/**
	 * Adds to the existing group for this icon or starts a new one; adding (5, A), (7, B), (5, C)
	 * gives two groups, icon 5 with A and C and icon 7 with B.
	 */
	public void addYourockIcon(long iconId, long contactId, String contactName) {

		int oldPosition = findYourockIconPositionByIconId(iconId);

		if (oldPosition != -1) {
			yourockIcons.get(oldPosition).addYourockContact(new SocialNotificationContact(contactId, contactName));
		} else {
			yourockIcons.add(new SocialNotificationYourockIcon(iconId, contactId, contactName));
		}
	}

	public SocialNotificationYourockIcon getNotificationYourockIcon(int position) {
		return this.yourockIcons.get(position);
	}

	/**
	 * Scans in order and returns the first index with a matching id, or -1 when none matches.
	 */
	public int findYourockIconPositionByIconId(long iconId) {

		int position = -1;

		for (int i = 0; i < yourockIcons.size(); i++) {
			if (yourockIcons.get(i).getIconId() == iconId) {
				position = i;
				break;
			}
		}

		return position;
	}

	/**
	 * Sums the contacts across all groups, so the example above gives 3; a contact recorded under
	 * two icons counts twice.
	 */
	public int getTotalYourockUsers() {
		int numTotal = 0;
		for (int i = 0; i < sizeYourockIcon(); i++) {
			numTotal += this.getNotificationYourockIcon(i).sizeYourockContact();
		}

		return numTotal;
	}
}
