/*
 * View contract that receives the pending notifications to show.
 */
package com.valravex.app.views;

import com.valravex.app.model.PendingNotification;

import java.util.List;

public interface NotificationsView{

    void setNotifications(List<PendingNotification> notifications);

}
