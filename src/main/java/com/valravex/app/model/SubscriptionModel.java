package com.valravex.app.model;

import com.valravex.app.presenters.ViewRenderer;

/**
 * Lets views register and unregister for updates.
 */
public interface SubscriptionModel {
  void subscribe(ViewRenderer viewRenderer);
  void unsubscribe(ViewRenderer viewRenderer);
}
