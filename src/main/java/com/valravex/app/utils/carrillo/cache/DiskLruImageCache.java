/*
 * Wraps Universal Image Loader's LruDiscCache in a folder under the app's cache directory, with
 * keys turned into hash-code file names. The constructor decides once whether a cache exists, and
 * every method checks mDiskCache for null, so a failed open turns into silent misses. Bitmaps are
 * stored compressed with the format and quality given at construction.
 */
package com.valravex.app.utils.carrillo.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.torravio.android.utils.logging.LogD;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;

import java.io.File;
import java.io.IOException;

/**
 * Second level of ImageCache: bitmaps compressed into a size-limited LRU cache in a folder of
 * the app's cache directory. If the cache can't be opened, every lookup misses and nothing is
 * stored.
 */
public class DiskLruImageCache {

    private static final String TAG = DiskLruImageCache.class.getSimpleName();

    /**
     * Null when opening failed; it is never reassigned after the constructor.
     */
    private LruDiscCache mDiskCache;

    public DiskLruImageCache(Context context, String uniqueName, int diskCacheSize,
                             Bitmap.CompressFormat compressFormat, int quality) {
        File cacheDir = new File(context.getCacheDir(), uniqueName);
        try {
            mDiskCache = new LruDiscCache(cacheDir, new HashCodeFileNameGenerator(), diskCacheSize);
            mDiskCache.setCompressFormat(compressFormat);
            mDiskCache.setCompressQuality(quality);
        } catch (IOException e) {
            LogD.e(TAG, "No se pudo abrir la caché de disco " + cacheDir, e);
        }
    }

    public void putBitmap(String key, Bitmap bitmap) {
        if (mDiskCache == null || bitmap == null) {
            return;
        }
        try {
            // Compression and the write happen on the calling thread. An IO failure is logged, and
            // the entry simply stays absent.
            mDiskCache.save(key, bitmap);
        } catch (IOException e) {
            LogD.e(TAG, "Error guardando " + key, e);
        }
    }

    /**
     * Returns null on a miss.
     */
    public Bitmap getBitmap(String key) {
        if (mDiskCache == null) {
            return null;
        }
        File file = mDiskCache.get(key);
        // The file is decoded on every hit, so each call returns a new bitmap. A file that is gone
        // or cannot be decoded gives null.
        return file != null && file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    public void invalidateBitmap(String key) {
        if (mDiskCache != null) {
            mDiskCache.remove(key);
        }
    }
}
