/*
 * remove first drops the exact key, then collects every key that starts with key + "_" and removes
 * those too. It returns the exact key's bitmap or, if there was none, the first sized copy
 * removed.
 */
package com.valravex.app.images;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;

import java.util.ArrayList;
import java.util.List;

/**
 * The ImageLoader keeps each image under its URI plus a size suffix ("url_48x48"). Removing a
 * URI here also removes every sized copy of it, so a caller that removes the plain URL to force a
 * fresh download does not get the old bitmap back.
 */
public class CustomWeakMemoryCache extends WeakMemoryCache {

    private static final String SIZE_SEPARATOR = "_";

    @Override
    public Bitmap remove(String key) {
        Bitmap removed = super.remove(key);
        // Matching keys are gathered first and removed in a second pass, after the walk over
        // keys() ends.
        List<String> sizedKeys = new ArrayList<String>();
        for (String cachedKey : keys()) {
            if (cachedKey.startsWith(key + SIZE_SEPARATOR)) {
                sizedKeys.add(cachedKey);
            }
        }
        for (String sizedKey : sizedKeys) {
            Bitmap sized = super.remove(sizedKey);
            if (removed == null) {
                removed = sized;
            }
        }
        return removed;
    }
}
