/*
 * A pending notification that summarises icon activity as two counters, numYourock and
 * numTrending, and tags itself with the icon notification type.
 */
package com.valravex.app.model;

public class PendingIconNotification extends PendingNotification {

	private int numYourock;
	private int numTrending;

	public PendingIconNotification(int numYourock, int numTrending) {
		super();

		this.setNumYourock(numYourock);
		this.setNumTrending(numTrending);
		this.setType(TypeNotification.ICON_NOTIFICATION);
	}

	public int getNumYourock() {
		return numYourock;
	}

	public void setNumYourock(int numYourock) {
		this.numYourock = numYourock;
	}

	public int getNumTrending() {
		return numTrending;
	}

	public void setNumTrending(int numTrending) {
		this.numTrending = numTrending;
	}

}
