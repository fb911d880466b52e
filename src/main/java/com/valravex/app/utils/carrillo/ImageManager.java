/*
 * Process-wide entry point for loading images: a lazily created singleton that owns the two-level
 * ImageCache, a Volley RequestQueue and a fixed-size thread pool. Each load call wraps its
 * arguments in an ImageWorker or ImageIconWorker and hands it to the pool. The workers then call
 * back into this object for the cache, the context and the loading and failure drawables. The
 * context from the first getInstance call is kept for the singleton's whole lifetime.
 */
package com.valravex.app.utils.carrillo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.valravex.app.model.Icon;
import com.valravex.app.utils.carrillo.cache.ImageCache;
import com.valravex.app.utils.carrillo.helpers.AbstractImageRequest;
import com.valravex.app.utils.carrillo.helpers.ImageIconWorker;
import com.valravex.app.utils.carrillo.helpers.ImageWorker;
import com.valravex.app.utils.carrillo.widgets.RecyclingBitmapDrawable;
import com.valravex.app.utils.carrillo.widgets.RecyclingImageView;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImageManager {
    private static ImageManager mInstance;
    public int maxWidth = 512;
    public int maxHeight = 512;
    private Context mContext;
    private ImageCache mCache;
    private RequestQueue mRequestQueue;
    private ThreadPoolExecutor mExecutor;
    private BlockingQueue<Runnable> mWorkersQueue;
    private Drawable mDrawableOnLoading;
    private Drawable mDrawableOnFail;

    private ImageManager(Context context) {
        mContext = context;
        // The Volley queue is built from the application context rather than from the stored
        // context.
        mRequestQueue = getRequestQueue();
        // The queue is unbounded: once every pool thread is busy, further workers wait here
        // instead of being rejected.
        mWorkersQueue = new LinkedBlockingQueue<Runnable>();
        mCache = new ImageCache(context);

        mRequestQueue.start();

        // Core and maximum size are both the processor count, so with an unbounded queue the pool
        // never adds threads beyond its core size. On a 4-core device, at most 4 workers run at
        // once.
        mExecutor = new ThreadPoolExecutor(
                Runtime.getRuntime().availableProcessors(),
                Runtime.getRuntime().availableProcessors(),
                5000, TimeUnit.MILLISECONDS,
                mWorkersQueue
        );
    }

    /**
     * Synchronized so two threads cannot build two instances. Later calls ignore their context
     * argument and return the first instance.
     */
    public static synchronized ImageManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ImageManager(context);
        }
        return mInstance;
    }

    public Context getContext() {
        return mContext;
    }

    public ImageCache getCache() {
        return mCache;
    }

    /**
     * Resolves the resource at once through the stored context. The resulting drawable is read by
     * every worker that shows a loading or failure image.
     */
    public void setDrawableOnLoading(int res) {
        mDrawableOnLoading = mContext.getResources().getDrawable(res);
    }

    public void setDrawableOnFail(int res) {
        mDrawableOnFail = mContext.getResources().getDrawable(res);
    }

    public Drawable getDrawableOnLoading() {
        return mDrawableOnLoading;
    }

    public Drawable getDrawableOnFail() {
        return mDrawableOnFail;
    }

    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mContext.getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    public void load(String url, RecyclingImageView iv, int maxWidth, int maxHeight) {
        load(url, iv, maxWidth, maxHeight, null);
    }

    public void load(String url, RecyclingImageView iv, int maxWidth, int maxHeight, ImageFilter preFilter) {
        // A null view makes the call a no-op: no worker is queued.
        if (iv != null) {
            ImageWorker worker = new ImageWorker(this, url, iv, maxWidth, maxHeight, preFilter);
            mExecutor.execute(worker);
        }
    }

    /**
     * A null url reports failure at once on the calling thread; the listener must not be null.
     * A queued load that fails reaches the listener as a failure too, through onSuccess with the
     * failure drawable, null unless set.
     */
    public void load(final String url, int maxWidth, int maxHeight, ImageFilter preFilter, final OnCachedImage onCachedImageListener) {
        if (url == null) {
            onCachedImageListener.onCachedImage(false, null, null);
        } else {
            ImageWorker worker = new ImageWorker(this, url, maxWidth, maxHeight, preFilter, new AbstractImageRequest() {

                @Override
                public void onSuccess(String url, RecyclingBitmapDrawable drawable) {
                    // Success is true exactly when a drawable arrived, and the bitmap handed to
                    // the listener is taken from that drawable.
                    onCachedImageListener.onCachedImage(drawable != null, url, drawable != null ? drawable.getBitmap() : null);
                }
            });
            mExecutor.execute(worker);
        }

    }

    public void loadIcon(Icon icon, RecyclingImageView iv) {
        // Icon loads run on the same pool and queue as url loads.
        ImageIconWorker worker = new ImageIconWorker(this, icon, iv);
        mExecutor.execute(worker);
    }

    public void invalidateImage(String url, int maxWidth, int maxHeight) {
        // Builds the key the same way as the workers, so maxWidth and maxHeight must match the
        // size the image was loaded with, or a different entry is removed.
        mCache.invalidate(ImageCache.getCacheKey(url, maxWidth, maxHeight));
    }

    /**
     * Callback for the listener form of load. url and bitmap are null when load was given a null
     * url.
     */
    public interface OnCachedImage {
        public void onCachedImage(boolean success, String url, Bitmap bitmap);
    }
}
