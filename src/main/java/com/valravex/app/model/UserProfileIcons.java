/*
 * Holds a user's profile: names, two counters, and two icon lists, one for the user's own icons
 * and one for downloaded icons. Removing one of the user's own icons also deletes it from the icon
 * data source, while removing a downloaded icon changes only the in-memory list.
 */
package com.valravex.app.model;

import com.valravex.app.icons.IconsModule;
import com.valravex.app.icons.framework.persistence.IconsDataSource;

import java.util.ArrayList;

public class UserProfileIcons {

	private String username;
	private String displayName;
	private int yourocks;
	private int timesTrending;
	private ArrayList<Icon> icons;
	private ArrayList<Icon> downloadedIcons;

	public UserProfileIcons() {
		super();
		this.icons = new ArrayList<Icon>();
		this.downloadedIcons = new ArrayList<Icon>();
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public int getYourocks() {
		return yourocks;
	}

	public void setYourocks(int yourocks) {
		this.yourocks = yourocks;
	}

	public int getTimesTrending() {
		return timesTrending;
	}

	public void setTimesTrending(int timesTrending) {
		this.timesTrending = timesTrending;
	}

	public Icon getIconByIndex(int position) {
		return this.icons.get(position);
	}

	public void addIcons(Icon idIcons) {
		this.icons.add(idIcons);
	}

	/**
	 * Returns the live list; removing through it skips the data-source deletion that
	 * removeIconById performs.
	 */
	public ArrayList<Icon> getIcons() {
		return icons;
	}

	/**
	 * Drops only the first icon whose id equals idIcon, then deletes that id from the data source
	 * whether or not the list held a match.
	 */
	public void removeIconById(String idIcon) {
		for (int i = 0; i < this.icons.size(); i++) {
			Icon icon = this.icons.get(i);
			if (icon.getIconId().equals(idIcon)) {
				this.icons.remove(i);
				break;
			}
		}
		IconsDataSource ds = IconsModule.newIconDataSource();
		ds.deleteIconByIconId(idIcon);
	}

	public Icon getDownloadedIcons(int position) {
		return this.downloadedIcons.get(position);
	}

	public void addDownloadedIcons(Icon idDownloadedIcons) {
		this.downloadedIcons.add(idDownloadedIcons);
	}

	public ArrayList<Icon> getDownloadedIcons() {
		return downloadedIcons;
	}

	/**
	 * Removes only the first match and touches no storage; an id that is not present leaves the
	 * list unchanged.
	 */
	public void removeDownloadedIconById(String idIcon) {
		for (int i = 0; i < this.downloadedIcons.size(); i++) {
			Icon icon = this.downloadedIcons.get(i);
			if (icon.getIconId().equals(idIcon)) {
				this.downloadedIcons.remove(i);
				break;
			}
		}
	}
}
