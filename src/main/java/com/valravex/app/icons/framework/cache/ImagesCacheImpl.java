/*
 * Two-level bitmap cache: a weak in-memory map in front of a disk cache, both keyed by a string
 * that carries a size. Every key passes through checkIfSizeAdded before use, so lookups and stores
 * agree on its form. get and contains check memory first and fall back to disk; get decodes the
 * file into a bitmap but does not copy it back into memory. put writes both levels on a new thread
 * and posts the optional callback to the thread that called it.
 */
package com.valravex.app.icons.framework.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.valravex.app.R;
import com.valravex.app.async.AsyncHandler;
import com.torravio.android.utils.logging.LogD;
import com.torravio.android.utils.state.ContextManager;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;

import java.io.File;
import java.io.FileOutputStream;

import javax.inject.Inject;

public class ImagesCacheImpl implements ImagesCache {

    private static final String TAG = ImagesCacheImpl.class.getSimpleName();
    /**
     * A key that contains this character anywhere is treated as already carrying a size.
     */
    private final String SIZE_SEPARATOR = "_";

    private WeakMemoryCache memoryCache;
    private DiskCache diskCache;

    @Inject
    public ImagesCacheImpl(WeakMemoryCache memoryCache, DiskCache diskCache) {
        this.memoryCache = memoryCache;
        this.diskCache = diskCache;
    }

    @Override
    public Bitmap get(final String url) {
        final String resultUrl = checkIfSizeAdded(url);
        Bitmap result = memoryCache.get(resultUrl);
        if (result == null) {
            // Files found on disk are decoded as 32-bit pixels with alpha.
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // A disk miss leaves the result null; otherwise decodeFile is handed the path the disk
            // cache returns.
            File file = diskCache.get(resultUrl);
            if (file != null) {
                result = BitmapFactory.decodeFile(file.getAbsolutePath(), bmOptions);
            }
        }
        return result;
    }

    @Override
    public void put(final String key, final Bitmap bitmap, final AsyncHandler<Boolean> handler) {
        // The handler is created on the calling thread, so that thread needs a Looper; the
        // completion callback then runs there and not on the worker.
        final Handler postHandler = new Handler();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                String resultKey = checkIfSizeAdded(key);
                memoryCache.put(resultKey, bitmap);
                cacheDisk(resultKey, bitmap);

                // If the caller's key had no size, the bitmap is also stored under the raw key, so
                // lookups in either form succeed.
                if (!key.equals(resultKey)) {
                    memoryCache.put(key, bitmap);
                    cacheDisk(key, bitmap);
                }

                // This is posted only after both writes return; disk failures are caught inside
                // cacheDisk, so the callback still gets true.
                postHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (handler != null) {
                            handler.onResult(true);
                        }
                    }
                });

                LogD.d(TAG, "ImagesCacheImpl: Guardado correcto " + key);
            }
        });
        thread.start();
    }

    @Override
    public void put(final String key, final Bitmap bitmap) {
        // With no callback, the writes still run on their own thread, but nobody is notified when
        // they finish.
        put(key, bitmap, null);
    }

    private void cacheDisk(String resultKey, Bitmap bitmap) {
        FileOutputStream out = null;
        try {
            // Save failures are printed and swallowed, while the memory level keeps the bitmap.
            diskCache.save(resultKey, bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                out.close();
            } catch (Throwable ignore) {

            }
        }

    }

    @Override
    public boolean contains(final String iconServerId) {
        String resultUrl = checkIfSizeAdded(iconServerId);
        boolean imageExists = memoryCache.get(resultUrl) != null;

        if (!imageExists) {
            File file = diskCache.get(resultUrl);
            // The key counts as cached only if the returned file actually exists on disk.
            imageExists = file != null && file.exists();
        }
        return imageExists;
    }

    private String checkIfSizeAdded(String url) {
        // For example, with a 48 px icon dimension, abc becomes abc_48x48, while abc_96x96 is
        // returned unchanged.
        return containsSizeSeparator(url) ? url : url + generateDefaultSizeSuffix();
    }

    private String generateDefaultSizeSuffix() {
        int defaultSize = getDefaultSize();
        return SIZE_SEPARATOR + defaultSize + "x" + defaultSize;
    }

    private int getDefaultSize() {
        // This is read from resources on every call, so the suffix is in device pixels after the
        // resource system's density conversion.
        return ContextManager.get().getResources().getDimensionPixelSize(R.dimen.icon_size);
    }

    private boolean containsSizeSeparator(String iconServerId) {
        return iconServerId.contains(SIZE_SEPARATOR);
    }
}
