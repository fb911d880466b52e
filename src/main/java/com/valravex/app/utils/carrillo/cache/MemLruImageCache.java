/*
 * LRU memory cache of RecyclingBitmapDrawables whose size is counted in kilobytes of bitmap data.
 * It keeps each drawable's cached flag in step with whether the cache holds it.
 */
package com.valravex.app.utils.carrillo.cache;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.valravex.app.utils.carrillo.widgets.RecyclingBitmapDrawable;
import com.torravio.android.utils.resources.VersionUtils;

public class MemLruImageCache extends LruCache<String, RecyclingBitmapDrawable> {

    public MemLruImageCache(int maxSize) {
        super(maxSize);
    }

    @TargetApi(12)
    @Override
    protected int sizeOf(String key, RecyclingBitmapDrawable value) {
        Bitmap bmp = value.getBitmap();
        // A drawable with no bitmap counts as zero, so it never pushes other entries out.
        if (bmp == null) return 0; // Trying to avoid exceptions
        if (VersionUtils.isPostHoneyComb()) {
            // Integer division rounds down: a 100x100 ARGB_8888 bitmap of 40000 bytes counts as
            // 39.
            return bmp.getByteCount() / 1024;
        }
        // getByteCount() is only available from API 12
        return bmp.getRowBytes() * bmp.getHeight() / 1024;
    }

    @Override
    protected void entryRemoved(boolean evicted, String key, RecyclingBitmapDrawable oldValue, RecyclingBitmapDrawable newValue) {
        super.entryRemoved(evicted, key, oldValue, newValue);
        // Runs for eviction, explicit removal and replacement alike, clearing the flag on the
        // outgoing drawable.
        oldValue.setIsCached(false);
    }

    public RecyclingBitmapDrawable add(String key, RecyclingBitmapDrawable value) {
        // The flag is set before put so the drawable is already marked once it is stored.
        value.setIsCached(true);
        return super.put(key, value);
    }
}
