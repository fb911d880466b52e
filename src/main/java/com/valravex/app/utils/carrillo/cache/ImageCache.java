/*
 * Two-level image cache keyed by string: an in-memory LRU of drawables sits in front of a PNG disk
 * cache. Reads check memory first and copy disk hits into memory. Writes and invalidations go to
 * both levels.
 */
package com.valravex.app.utils.carrillo.cache;

import android.content.Context;
import android.graphics.Bitmap;

import com.valravex.app.utils.carrillo.widgets.RecyclingBitmapDrawable;

public class ImageCache {

    private Context mContext;
    private MemLruImageCache mCacheL1;
    private DiskLruImageCache mCacheL2;


    public ImageCache(Context context) {
        // The memory level is sized in kilobytes by MemLruImageCache.sizeOf, so 1024 * 5 allows
        // about 5 MB of bitmap data.
        mCacheL1 = new MemLruImageCache(1024 * 5);
        mCacheL2 = new DiskLruImageCache(context, "images", 1024 * 1024 * 30, Bitmap.CompressFormat.PNG, 75);
        mContext = context;
    }

    public RecyclingBitmapDrawable get(String url) {
        RecyclingBitmapDrawable bmp = mCacheL1.get(url);
        if (bmp == null) {
            Bitmap bmpC = mCacheL2.getBitmap(url);
            if (bmpC != null) {
                bmp = new RecyclingBitmapDrawable(mContext.getResources(), mCacheL2.getBitmap(url));
                if (bmp != null) mCacheL1.add(url, bmp);

            }
        }
        return bmp;
    }

    /**
     * The key is the url's hash code plus the size. For example, a url whose hashCode is 42,
     * loaded at 200x100, gives "42w200h100". The same url at another size is a separate entry.
     */
    public static String getCacheKey(String url, int maxWidth, int maxHeight) {
        return new StringBuilder(url.length() + 12)
                .append(url.hashCode())
                .append("w")
                .append(maxWidth)
                .append("h")
                .append(maxHeight)
                .toString();
    }

    public void put(String url, RecyclingBitmapDrawable bitmap) {
        mCacheL1.add(url, bitmap);
        mCacheL2.putBitmap(url, bitmap.getBitmap());
    }

    public boolean isCached(String url) {
        return mCacheL1.get(url) != null || mCacheL2.getBitmap(url) != null;
    }

    public void invalidate(String url) {
        mCacheL1.remove(url);
        mCacheL2.invalidateBitmap(url);
    }
}
