/*
 * Contract for a bitmap cache keyed by icon strings, with lookup, a presence test, and storage
 * that can report completion through a callback.
 */
package com.valravex.app.icons.framework.cache;

import android.graphics.Bitmap;

import com.valravex.app.async.AsyncHandler;

public interface ImagesCache {

    Bitmap get(final String url);

    void put(final String key, final Bitmap bitmap, final AsyncHandler<Boolean> handler);

    void put(final String key, final Bitmap bitmap);

    boolean contains(final String iconServerId);

}
