/*
 * Loads one icon image into a RecyclingImageView from a pool thread. run first looks in the shared
 * two-level cache under a key built from the icon's image url and the icon_size dimension. On a
 * miss it shows the manager's loading drawable, asks the icons server for the bitmap by icon id,
 * stores the result in the cache and then delivers it. Every drawable change goes through
 * setImageDrawable, which stores the drawable in mResultDrawable and runs setImageDrawableRunnable
 * on the constructing thread's Handler, or inline when there is none. The view's waiting-for url,
 * set in the constructor, lets a newer request for the same view cause this result to be dropped.
 */
package com.valravex.app.utils.carrillo.helpers;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;

import com.valravex.app.R;
import com.valravex.app.async.AsyncHandler;
import com.valravex.app.icons.IconsModule;
import com.valravex.app.icons.framework.server.IconsServer;
import com.valravex.app.model.Icon;
import com.valravex.app.utils.carrillo.ImageFilter;
import com.valravex.app.utils.carrillo.ImageManager;
import com.valravex.app.utils.carrillo.ImageUtils;
import com.valravex.app.utils.carrillo.cache.ImageCache;
import com.valravex.app.utils.carrillo.widgets.RecyclingBitmapDrawable;
import com.valravex.app.utils.carrillo.widgets.RecyclingImageView;
import com.torravio.android.utils.logging.LogD;
import com.torravio.android.utils.state.ContextManager;

public class ImageIconWorker implements Runnable {

    /**
     * Length in milliseconds of the cross-fade from transparent to the new image when fade-in is
     * on.
     */
    private static final int FADE_IN_TIME = 200;
    private RecyclingImageView mImageView;
    /**
     * Hands a drawable from setImageDrawable to setImageDrawableRunnable. The runnable reads this
     * field when it runs, not when it is posted, and then sets it back to null.
     */
    private Drawable mResultDrawable;
    private ImageManager mManager;
    private ImageCache mCache;
    private ImageFilter mPreFilter;
    private int mMaxWidth;
    private int mMaxHeight;
    private String mUrl;
    private boolean mFadeInBitmap = false;
    /**
     * Set once the final success or failure has been handled, whether or not the view was updated.
     */
    private boolean mDone = false;
    private Handler mHandler;
    private Icon mIcon;
    private Runnable setImageDrawableRunnable = new Runnable() {
        @Override
        public void run() {
            // Detects whether the view already shows the same bitmap, either directly or as the
            // second layer of a fade TransitionDrawable. If so, a repeated delivery does not reset
            // the image or restart the fade.
            boolean isSame = false;
            if (mResultDrawable != null && mResultDrawable instanceof RecyclingBitmapDrawable
                    && mImageView.getDrawable() != null) {
                if (mImageView.getDrawable() instanceof RecyclingBitmapDrawable) {
                    RecyclingBitmapDrawable d1 = (RecyclingBitmapDrawable) mResultDrawable;
                    RecyclingBitmapDrawable d2 = (RecyclingBitmapDrawable) mImageView.getDrawable();
                    isSame = d1.getBitmap() == null ? false : d1.getBitmap().equals(d2.getBitmap());
                } else if (mImageView.getDrawable() instanceof TransitionDrawable) {
                    TransitionDrawable transitionDrawable = (TransitionDrawable) mImageView.getDrawable();
                    if (transitionDrawable.getDrawable(1) instanceof RecyclingBitmapDrawable) {
                        RecyclingBitmapDrawable d1 = (RecyclingBitmapDrawable) mResultDrawable;
                        RecyclingBitmapDrawable d2 = (RecyclingBitmapDrawable) transitionDrawable.getDrawable(1);
                        isSame = d1.getBitmap().equals(d2.getBitmap());
                    }
                }
            }

            if (!isSame) {
                // The fade is used only after setFadeIn(true) and only for a non-null drawable.
                // Otherwise the drawable is set directly, and a null drawable clears the view.
                if (mFadeInBitmap && mResultDrawable != null) {
                    TransitionDrawable td =
                            new TransitionDrawable(new Drawable[]{
                                    new ColorDrawable(android.R.color.transparent),
                                    mResultDrawable
                            });
                    mImageView.setImageDrawable(td);
                    td.startTransition(FADE_IN_TIME);

                } else {
                    mImageView.setImageDrawable(mResultDrawable);
                }
            }
            mResultDrawable = null;
        }
    };

    public ImageIconWorker(ImageManager manager, Icon icon, RecyclingImageView imageView) {
        mIcon = icon;
        mImageView = imageView;
        mManager = manager;
        mCache = manager.getCache();
        // Width and height both come from the icon_size dimension, so every icon worker builds the
        // same cache key for the same image url.
        mMaxWidth = ContextManager.get().getResources().getDimensionPixelSize(R.dimen.icon_size);
        mMaxHeight = mMaxWidth;
        mUrl = mIcon.getImage();
        // Marks the view as waiting for this url. A later worker for the same view overwrites the
        // mark, and this worker's result is then not applied.
        mImageView.setWaitingFor(mUrl);

        try {
            // new Handler() binds to the current thread's Looper and throws when that thread has
            // none. mHandler then stays null and drawables are set directly from the worker
            // thread.
            mHandler = new Handler();
        } catch (Exception e) {
            System.err.println("Error obteniendo handler");
        }
    }

    public boolean isDone() {
        return mDone;
    }

    public void setFadeIn(boolean fadeIn) {
        mFadeInBitmap = fadeIn;
    }

    @Override
    public void run() {
        // Pool threads are reused, so the lowered priority also stays in force for later tasks on
        // this thread.
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        fetchBitmapDrawable(new AbstractImageRequest() {

            @Override
            public void onSuccess(String url, RecyclingBitmapDrawable drawable) {
                // Applies the result only if the view still waits for this url, so a recycled view
                // does not show a stale icon. mDone is set either way.
                if (url.equals(mImageView.getWaitingFor())) {
                    setImageDrawable(drawable);
                }
                mDone = true;
            }

            @Override
            public void onFail(String url, int error) {
                // The failure drawable is set only while the view still waits for this url.
                if (url.equals(mImageView.getWaitingFor())) {
                    setImageDrawable(mManager.getDrawableOnFail());
                }
                mDone = true;
            }
        });

    }

    private void fetchBitmapDrawable(final AbstractImageRequest onDone) {
        // A cache hit goes straight to onDone. A miss shows the loading drawable and falls through
        // to the icons server.
        fetchBitmapDrawableFromCache(new AbstractImageRequest() {

            @Override
            public void onSuccess(String url, RecyclingBitmapDrawable drawable) {
                onDone.onSuccess(url, drawable);
            }

            @Override
            public void onFail(String url, int error) {
                // Set without checking the view's waiting-for url, and before the network request
                // starts.
                setImageDrawable(mManager.getDrawableOnLoading());
                fetchBitmapDrawableFromNet(new AbstractImageRequest() {

                    @Override
                    public void onSuccess(String url, RecyclingBitmapDrawable drawable) {
                        // Stores the result under the same size-based key that
                        // fetchBitmapDrawableFromCache checks, so the next worker for this icon
                        // finds it. mCache.put writes both the memory and disk levels.
                        mCache.put(ImageCache.getCacheKey(mUrl, mMaxWidth, mMaxHeight), drawable);
                        onDone.onSuccess(url, drawable);
                    }

                    @Override
                    public void onFail(String url, int error) {
                        onDone.onFail(url, error);
                    }

                });
            }
        });
    }

    private void setImageDrawable(Drawable drawable) {
        mResultDrawable = drawable;
        // With no Handler, the runnable runs on the calling thread, and any exception from it is
        // printed and swallowed. Otherwise the runnable is posted to the thread that built the
        // worker.
        if (mHandler == null) {
            try {
                setImageDrawableRunnable.run();
            } catch (Exception e) {
                System.err.println("Error intentando dibujar imágen");
            }
        } else {
            mHandler.post(setImageDrawableRunnable);
        }
    }


    private void fetchBitmapDrawableFromCache(AbstractImageRequest onResult) {
        if (mCache.isCached(ImageCache.getCacheKey(mUrl, mMaxWidth, mMaxHeight))) {
            // A hit looks the key up again through get, which reads memory first and then disk,
            // copying a disk hit into memory.
            onResult.onSuccess(mUrl, mCache.get(ImageCache.getCacheKey(mUrl, mMaxWidth, mMaxHeight)));
        } else {
            onResult.onFail(mUrl, AbstractImageRequest.ERROR_LOADING_IMAGE);
        }
    }

    private void fetchBitmapFromStorage(AbstractImageRequest onResult) {
        try {
            Bitmap bmp = ImageUtils.decodeSampledBitmapFromFile(mUrl, mMaxWidth, mMaxHeight);
            if (bmp == null) {
                onResult.onFail(mUrl, AbstractImageRequest.ERROR_LOADING_IMAGE);
            } else {
                if (mPreFilter != null) {
                    Bitmap r = mPreFilter.filter(bmp);
                    if (r != null && r != bmp) {
                        bmp.recycle();
                        bmp = r;
                    }
                }
                RecyclingBitmapDrawable rbd = new RecyclingBitmapDrawable(mManager.getContext().getResources(), bmp);
                onResult.onSuccess(mUrl, rbd);
            }

        } catch (Throwable e) {
            onResult.onFail(mUrl, AbstractImageRequest.ERROR_LOADING_IMAGE);
        }
    }

    private void fetchBitmapDrawableFromNet(final AbstractImageRequest onResult) {
        // The icon is requested by icon id rather than by url. A null bitmap is reported as
        // ERROR_LOADING_IMAGE, and a non-null one is wrapped in a RecyclingBitmapDrawable and
        // reported under mUrl.
        IconsServer server = IconsModule.getInstanceIconsServer();
        server.requestIcon(mIcon.getIconId(), new AsyncHandler<Bitmap>() {

            @Override
            public void onResult(Bitmap result) {
                LogD.d("ImageIconWorker", "IconImageLoadeImpl: recibida respuesta, intentado guardar");
                if (result != null) {
                    LogD.d("ImageIconWorker", "IconImageLoadeImpl: Guardando en caché");
                    if (mPreFilter != null) {
                        Bitmap r = mPreFilter.filter(result);
                        if (r != null && r != result) {
                            result.recycle();
                            result = r;
                        }
                    }
                    RecyclingBitmapDrawable rbd = new RecyclingBitmapDrawable(mManager.getContext().getResources(), result);
                    onResult.onSuccess(mUrl, rbd);
                } else {
                    onResult.onFail(mUrl, AbstractImageRequest.ERROR_LOADING_IMAGE);
                }
            }
        });
    }

}
