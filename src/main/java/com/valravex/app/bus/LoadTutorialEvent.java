/*
 * Event carrying one string key, stored as given at construction.
 */
package com.valravex.app.bus;

public class LoadTutorialEvent {
    public String keyEvent;

    public LoadTutorialEvent(String keyEvent) {
        this.keyEvent = keyEvent;
    }
}
