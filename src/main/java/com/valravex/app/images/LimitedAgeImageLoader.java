/*
 * Lazily created singleton. Double-checked locking on a volatile field gives every caller the same
 * instance, and that instance holds a configuration separate from ImageLoader.getInstance().
 */
package com.valravex.app.images;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Second ImageLoader for contact avatars. It keeps its own configuration (App sets a
 * limited-age disk and memory cache on it), so clearing or expiring avatars does not touch the
 * icon images of the main ImageLoader.
 */
public class LimitedAgeImageLoader extends ImageLoader {

    private volatile static LimitedAgeImageLoader instance;

    public static LimitedAgeImageLoader getInstance() {
        if (instance == null) {
            synchronized (LimitedAgeImageLoader.class) {
                if (instance == null) {
                    instance = new LimitedAgeImageLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Protected, so only this class and its subclasses can construct it.
     */
    protected LimitedAgeImageLoader() {
    }
}
