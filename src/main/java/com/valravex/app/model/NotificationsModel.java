/*
 * Contract for a source of pending notifications that ViewRenderer objects can subscribe to and
 * unsubscribe from.
 */
package com.valravex.app.model;

import com.valravex.app.presenters.ViewRenderer;

import java.util.List;

public interface NotificationsModel {
	public void subscribe(ViewRenderer sr);

	public void unsubscribe(ViewRenderer sr);

	public List<PendingNotification> getPendingNotifications();
}
