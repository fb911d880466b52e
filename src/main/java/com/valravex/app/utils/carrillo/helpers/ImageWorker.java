/*
 * Loads one image, capped at a maximum width and height, and hands it either to a
 * RecyclingImageView or to a callback. When run, it tries the shared cache first. On a miss it
 * decodes a local file if the URL names an existing path, and otherwise it queues a Volley
 * request; file and network results pass through the optional pre-filter and are stored in the
 * cache. Delivery goes through a Handler bound to the thread that built the worker. In view mode a
 * result is dropped if the view has since been asked for another URL.
 */
package com.valravex.app.utils.carrillo.helpers;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.valravex.app.utils.carrillo.ImageFilter;
import com.valravex.app.utils.carrillo.ImageManager;
import com.valravex.app.utils.carrillo.ImageUtils;
import com.valravex.app.utils.carrillo.cache.ImageCache;
import com.valravex.app.utils.carrillo.widgets.RecyclingBitmapDrawable;
import com.valravex.app.utils.carrillo.widgets.RecyclingImageView;

import java.io.File;

public class ImageWorker implements Runnable {
    /**
     * Fade duration in milliseconds, the unit startTransition expects.
     */
    private static final int FADE_IN_TIME = 200;
    
    private RecyclingImageView mImageView;
    private String mUrl;
    private ImageCache mCache;
    private int mMaxWidth, mMaxHeight;
    private ImageFilter mPreFilter;
    
    private boolean mFadeInBitmap = false;
    
    /**
     * Set by both the success and the failure path of run(), so true does not mean an image was
     * loaded.
     */
    private boolean mDone = false;
    private ImageManager mManager;
    private AbstractImageRequest mOnCachedImage;
    
    /**
     * Chooses how results are delivered: true writes into mImageView, false calls
     * mOnCachedImage.onSuccess.
     */
    private boolean mModeImageView = true;
    
    private Handler mHandler;
    /**
     * One-slot hand-off between setImageDrawable and setImageDrawableRunnable, cleared after each
     * use.
     */
    private Drawable mResultDrawable;
    
    /**
     * Callback mode: the result goes to onCachedImage instead of a view; a failure is passed on as
     * the manager's failure drawable, null unless one is set.
     */
    public ImageWorker(ImageManager manager, String url, int maxWidth, int maxHeight, ImageFilter preFilter, AbstractImageRequest onCachedImage) {
    	init(manager, url, maxWidth, maxHeight, preFilter);
    	this.mOnCachedImage = onCachedImage;
    	mModeImageView = false;
    }
    
    public ImageWorker(ImageManager manager, String url, RecyclingImageView imageView, int maxWidth, int maxHeight, ImageFilter preFilter) {
    	init(manager, url, maxWidth, maxHeight, preFilter);
    	this.mImageView = imageView;
    	mModeImageView = true;
    }
    
    private void init(ImageManager manager, String url, int maxWidth, int maxHeight, ImageFilter preFilter) {
    	mManager = manager;
    	
        // Taken once here; every lookup and store in this worker uses this same cache.
        mCache = manager.getCache();
        
        mUrl = url;
        mMaxWidth = maxWidth;
        mMaxHeight = maxHeight;
        mPreFilter = preFilter;
        
        // El handler se asocia al looper del thread actual; si no lo tiene, queda en null
        try {
        	// Created on the constructing thread, so posted results run on that thread's looper
        	// rather than on the thread that executes run().
        	mHandler = new Handler();
        } catch(Exception e) {
        	System.err.println("Error obteniendo handler");
        }
    }
    
    /**
     * Indica si el worker terminó de cargar la imágen.
     * Si ocurrió un error, puede ser que la imágen no logre cargarse.
     * @return false si no ha terminado (independientemente si logra o no cargar la imagen)
     */
    public boolean isDone() {
    	return mDone;
    }
    
    /**
     * Only read when a result is drawn in view mode, so it must be set before run() delivers; a
     * null drawable is never faded.
     */
    public void setFadeIn(boolean fadeIn) {
        mFadeInBitmap = fadeIn;
    }
    
    @Override
    public void run() {
    	// Asegurar baja prioridad al thread
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        
        // Tagging the view lets later callbacks tell whether it has since been reused for another
        // URL.
        if(mModeImageView)
        	mImageView.setWaitingFor(mUrl);
        fetchBitmapDrawable(new AbstractImageRequest() {
        	@Override
        	public void onSuccess(String url, RecyclingBitmapDrawable bitmap) {
        		// Example: the view asks for A, is recycled and asks for B; when A finishes,
        		// getWaitingFor() returns B, so A's bitmap is discarded.
        		if(!mModeImageView || url.equals(mImageView.getWaitingFor()))
        			setImageDrawable(bitmap);
        		// With a handler the drawable is only posted at this point, so isDone() can turn
        		// true before the view shows it.
        		mDone = true;
        	}
        	
        	@Override
        	public void onFail(String url, int errorCode) {
        		// In view mode the failure drawable is only set while the view still waits for this URL.
        		if(!mModeImageView || url.equals(mImageView.getWaitingFor()))
        			setImageDrawable(mManager.getDrawableOnFail());
        		
        		mDone = true;
        	}
        });
    }
    
    /**
     * Order is cache, then local file, then network; the loading drawable is only shown, in view
     * mode, after a cache miss.
     */
    private void fetchBitmapDrawable(final AbstractImageRequest onDone) {
    	fetchBitmapDrawableFromCache(new AbstractImageRequest() {
    		@Override
    		public void onSuccess(String url, RecyclingBitmapDrawable bitmapDrawable) {
    			onDone.onSuccess(url, bitmapDrawable);
    		}
    		
    		@Override
    		public void onFail(String url, int errorCode) {
    			
    			// The placeholder appears only after a cache miss, so cache hits go straight to
    			// the final image.
    			if(mModeImageView)
    				setImageDrawable(mManager.getDrawableOnLoading());
    			// The URL is treated as a file path when such a file exists; anything else goes to
    			// the network.
    			if(new File(url).exists()) {
    				fetchBitmapFromStorage(new AbstractImageRequest() {
    					@Override
    					public void onSuccess(String url, RecyclingBitmapDrawable bitmapDrawable) {
    						// Stored under the same key that fetchBitmapDrawableFromCache checks,
    						// built from the URL and the requested bounds.
    						mCache.put(ImageCache.getCacheKey(mUrl, mMaxWidth, mMaxHeight), bitmapDrawable);
    						onDone.onSuccess(url, bitmapDrawable);
    					}
    					
    					@Override
    					public void onFail(String url, int errorCode) {
    						onDone.onFail(url, errorCode);
    					}
    				});
    			} else {
    				fetchBitmapDrawableFromNet(new AbstractImageRequest() {
    					@Override
    					public void onSuccess(String url, RecyclingBitmapDrawable bitmapDrawable) {
    						mCache.put(ImageCache.getCacheKey(mUrl, mMaxWidth, mMaxHeight), bitmapDrawable);
    						onDone.onSuccess(url, bitmapDrawable);
    					}
    					
    					@Override
    					public void onFail(String url, int errorCode) {
    						onDone.onFail(url, errorCode);
    					}
    				});
    			}
    		}
    	});
    }
    
    /**
     * The result is handed over through mResultDrawable, which the runnable reads and then clears;
     * each posted call sets its own value just before the runnable runs.
     */
    private void setImageDrawable(final Drawable drawable) {
    	// Without a handler the drawable is applied at once on the calling thread, and any
    	// exception is printed and swallowed.
    	if(mHandler == null){
    		mResultDrawable = drawable;
    		try {
    			setImageDrawableRunnable.run();
    		} catch(Exception e) {
    			System.err.println("Error intentando dibujar imágen");
    		}
    	} else {
    		mHandler.post(new Runnable() {
    			@Override
    			public void run() {
    				// The slot is filled inside the posted runnable, so several queued posts each
    				// deliver their own drawable in turn on the one looper thread.
    				mResultDrawable = drawable;
    				setImageDrawableRunnable.run();
    			}
    		});
    	}
    }
    
    private Runnable setImageDrawableRunnable = new Runnable() {
		@Override
		public void run() {
			// isSame leaves the view untouched when it already shows this bitmap, either directly
			// or as the second layer of an earlier fade.
			boolean isSame = false;
			if(mModeImageView) {
				if(mResultDrawable != null && 
						(mResultDrawable instanceof RecyclingBitmapDrawable) && 
										mImageView.getDrawable() != null) {
					if(mImageView.getDrawable() instanceof RecyclingBitmapDrawable) {
						RecyclingBitmapDrawable a = (RecyclingBitmapDrawable) mResultDrawable;
						RecyclingBitmapDrawable b = (RecyclingBitmapDrawable) mImageView.getDrawable();
						
						if(a.getBitmap() != null && a.getBitmap().equals(b.getBitmap()))
							isSame = true;
						else
							isSame = false;
						
					} else if(mImageView.getDrawable() instanceof TransitionDrawable) {
						TransitionDrawable transitionDrawable = (TransitionDrawable) mImageView.getDrawable();
						// Layer 1 is where the fade branch below places the new image.
						if(transitionDrawable.getDrawable(1) instanceof RecyclingBitmapDrawable) {
							RecyclingBitmapDrawable a = (RecyclingBitmapDrawable) mResultDrawable;
							RecyclingBitmapDrawable b = (RecyclingBitmapDrawable) transitionDrawable.getDrawable(1);
							
							isSame = a.getBitmap().equals(b.getBitmap());
						}
					}
				}
				
				if(!isSame) {
					// Fades from a transparent layer 0 to the result in layer 1; a null result
					// skips the fade.
					if (mFadeInBitmap && mResultDrawable != null) {
				        final TransitionDrawable td =
				                new TransitionDrawable(new Drawable[] {
				                    new ColorDrawable(android.R.color.transparent),
				                        mResultDrawable
				                });
				            
				        mImageView.setImageDrawable(td);
				        td.startTransition(FADE_IN_TIME);
				        
				    } else {
				        // A null drawable here clears the view.
				        mImageView.setImageDrawable(mResultDrawable);
				    }
				}
			} else {
				// Failures also arrive here, as onSuccess carrying the manager's failure drawable,
				// so this class never calls the callback's onFail.
				mOnCachedImage.onSuccess(mUrl, (RecyclingBitmapDrawable) mResultDrawable);
			}
			// Cleared so the worker keeps no reference to the delivered drawable.
			mResultDrawable = null;
			
		}
	};
    
    private void fetchBitmapDrawableFromCache(AbstractImageRequest onResult) {
    	
    	// The key is rebuilt for the get; a hit answers synchronously on the current thread.
    	if(mCache.isCached(ImageCache.getCacheKey(mUrl, mMaxWidth, mMaxHeight)))
    		onResult.onSuccess(mUrl, mCache.get(ImageCache.getCacheKey(mUrl, mMaxWidth, mMaxHeight)));
    	else {
    		// Every failure in this class reports error code 0.
    		onResult.onFail(mUrl, 0);
    	}
    }
    
    private void fetchBitmapFromStorage(AbstractImageRequest onResult) {
    	
    	try {
			// Decoding is sampled down to the worker's bounds; a null result counts as failure.
			Bitmap bmp = 
					ImageUtils.decodeSampledBitmapFromFile(mUrl, mMaxWidth, mMaxHeight);
			
			if(bmp == null) {
				onResult.onFail(mUrl, 0);
			} else {
				 // Aplicar filtro
		        if (mPreFilter != null) {
		            // A null or identical result from the filter leaves the unfiltered bitmap in
		            // use.
		            Bitmap r = mPreFilter.filter(bmp);
		            // Si el filtro devuelve un bitmap nuevo, liberar el original
		            if(r != null && r != bmp) {
		            	bmp.recycle();
		            	bmp = r;
		            }
		        }
		        
				// The manager's context resources set the drawable's density.
				RecyclingBitmapDrawable rbd = 
						new RecyclingBitmapDrawable(mManager.getContext().getResources(), bmp);
				
				onResult.onSuccess(mUrl, rbd);
			}
		} catch (Throwable e) {
			onResult.onFail(mUrl, 0);
		}
    }
    
    private void fetchBitmapDrawableFromNet(final AbstractImageRequest onResult) {
    	// Volley decodes the response scaled to fit mMaxWidth by mMaxHeight in ARGB_8888, and
    	// results arrive later through the listeners, after run() has returned.
    	ImageRequest iRequest = 
    			new ImageRequest(
    					mUrl,
    					new Response.Listener<Bitmap>() {

							@Override
							public void onResponse(Bitmap response) {
								// A null bitmap is reported as failure before the filter ever sees
								// it.
								if(response == null)
					        		onResult.onFail(mUrl, 0);
					        	else {
					        		// Aplicar filtro
					        		if (mPreFilter != null) {
					                    // Same rule as for local files: a null or identical filter
					                    // result keeps the decoded bitmap.
					                    Bitmap r = mPreFilter.filter(response);
					                    // Si el filtro devuelve un bitmap nuevo, liberar el original
					                    if(r != null && r != response) {
					                    	response.recycle();
					                    	response = r;
					                    }
					                }
									RecyclingBitmapDrawable rbd = new RecyclingBitmapDrawable(mManager.getContext().getResources(), response);
									
									onResult.onSuccess(mUrl, rbd);
									
					        	}
							}
				        
				        },
				        mMaxWidth,
				        mMaxHeight,
				        Bitmap.Config.ARGB_8888,
				        new Response.ErrorListener() {
				            @Override
				            public void onErrorResponse(VolleyError error) {
				                // Any Volley error, whatever its cause, becomes onFail with code
				                // 0.
				                onResult.onFail(mUrl, 0);
				            }
				        });
    	
		mManager.addToRequestQueue(iRequest);
    }
}
