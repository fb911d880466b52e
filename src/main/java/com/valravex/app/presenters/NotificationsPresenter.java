/*
 * Passes the pending notifications held by the shared chat manager to the notifications view. It
 * subscribes itself to the model in its constructor, unlike the other presenters, so callers need
 * only call unsubscribeModel when done.
 */
package com.valravex.app.presenters;

import com.valravex.app.managers.ChatManager;
import com.valravex.app.model.NotificationsModel;
import com.valravex.app.model.PendingNotification;
import com.valravex.app.views.NotificationsView;

import java.util.List;

public class NotificationsPresenter implements ViewRenderer {

    private NotificationsView mView;
    private NotificationsModel mModel;

    public NotificationsPresenter(NotificationsView view) {
        mView = view;
        mModel = ChatManager.get();
        subscribeModel();
    }

    @Override public void render() {
        List<PendingNotification> notifications = mModel.getPendingNotifications();
        // A null or empty list leaves the view unchanged, so notifications shown earlier are not
        // cleared.
        if (notifications != null && notifications.size() > 0) {
            mView.setNotifications(notifications);
        }
    }

    @Override public void subscribeModel() {
        mModel.subscribe(this);
    }

    @Override public void unsubscribeModel() {
        mModel.unsubscribe(this);
    }
}
