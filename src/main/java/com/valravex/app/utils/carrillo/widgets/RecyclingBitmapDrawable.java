/*
 * Keeps a bitmap drawable alive while any memory cache or image view still counts it. setIsCached
 * and setIsDisplayed change two counts under the object's lock. checkState then recycles the
 * bitmap once both counts are at or below zero, provided the drawable was displayed at least once
 * and its bitmap is not already recycled.
 */
package com.valravex.app.utils.carrillo.widgets;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * BitmapDrawable that counts how many caches hold it and how many RecyclingImageViews show it.
 * Once it has been shown and neither count is left, its bitmap is recycled.
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {

    private int mCacheRefCount = 0;
    private int mDisplayRefCount = 0;

    private boolean mHasBeenDisplayed;

    public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    /**
     * Called by RecyclingImageView when it starts or stops showing this drawable.
     */
    public void setIsDisplayed(boolean isDisplayed) {
        synchronized (this) {
            if (isDisplayed) {
                mDisplayRefCount++;
                mHasBeenDisplayed = true;
            } else {
                mDisplayRefCount--;
            }
        }
        // checkState runs after the lock is released and takes the lock again itself. For example,
        // cached and shown gives counts (1, 1); leaving the cache gives (0, 1) and keeps the
        // bitmap; the view letting go gives (0, 0) and recycles it.
        checkState();
    }

    /**
     * Called by the memory cache when this drawable is added or removed.
     */
    public void setIsCached(boolean isCached) {
        synchronized (this) {
            if (isCached) {
                mCacheRefCount++;
            } else {
                mCacheRefCount--;
            }
        }
        checkState();
    }

    private synchronized void checkState() {
        // A drawable that was never shown is kept, as it may still be on its way to a view.
        if (mCacheRefCount <= 0 && mDisplayRefCount <= 0 && mHasBeenDisplayed && hasValidBitmap()) {
            getBitmap().recycle();
        }
    }

    private synchronized boolean hasValidBitmap() {
        Bitmap bitmap = getBitmap();
        return bitmap != null && !bitmap.isRecycled();
    }
}
