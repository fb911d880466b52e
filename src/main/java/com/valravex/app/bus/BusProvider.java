package com.valravex.app.bus;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * Holds the app's single Otto event bus. Events are posted from worker threads too (upload and
 * download progress, socket events), so the bus takes posts from any thread and subscribers run on
 * the posting thread.
 */
public final class BusProvider {

    private static final Bus BUS = new Bus(ThreadEnforcer.ANY);

    private BusProvider() {
    }

    public static Bus getInstance() {
        return BUS;
    }
}
