/*
 * Contract shared by the presenters: render redraws the view, and the subscribe pair starts and
 * stops model updates.
 */
package com.valravex.app.presenters;

public interface ViewRenderer {
    void render();

    void subscribeModel();

    void unsubscribeModel();
}
