/*
 * Gives every caller the same Bus through getInstance. register first records the object in a weak
 * set and passes it to Otto only when it was not already there. unregister drops it from the set
 * and always passes it on.
 */
package com.valravex.app.bus;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Holds the app's single Otto event bus.
 * <ul>
 * <li>Events are posted from worker threads too (upload and download progress, socket events), so
 * the bus takes posts from any thread and subscribers run on the posting thread.</li>
 * <li>Views register again each time they are bound (LeftLoadingMediaMessageView), so registering
 * an object that is already registered does nothing, where Otto would throw.</li>
 * </ul>
 */
public final class BusProvider {

    private static final Bus BUS = new Bus(ThreadEnforcer.ANY) {
        // The weak keys let an object that is never unregistered be garbage-collected out of the
        // set. The set compares with equals, so two equal subscribers count as one.
        private final Set<Object> mRegistered =
                Collections.newSetFromMap(new WeakHashMap<Object, Boolean>());

        @Override
        public void register(Object object) {
            synchronized (mRegistered) {
                if (!mRegistered.add(object)) {
                    return;
                }
            }
            super.register(object);
        }

        @Override
        public void unregister(Object object) {
            synchronized (mRegistered) {
                mRegistered.remove(object);
            }
            super.unregister(object);
        }
    };

    private BusProvider() {
    }

    public static Bus getInstance() {
        return BUS;
    }
}
