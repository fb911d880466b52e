/*
 * Caches data on disk in a file under the app cache directory and refreshes it from the network
 * when it is stale. A lookup runs in getContentRunnable, either on the caller's thread or on a new
 * low-priority thread. If the file is fresh, the subclass's readObject result is delivered;
 * otherwise doNetworkJob runs, and a success is written to disk before it is delivered. All of the
 * runnables share the callback, Handler and result fields, so each getContent call overwrites
 * these for any lookup still in flight.
 */
package com.valravex.app.cache;

import android.content.Context;
import android.os.Handler;

import com.valravex.app.server.api.ApiConstants;
import com.valravex.app.server.api.CuzzAsyncClient;
import com.torravio.android.utils.logging.LogD;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.Date;

public abstract class AbstractDiskCache {
	/**
	 * When true, getContent runs the lookup on the calling thread; subclasses set it in their
	 * constructors.
	 */
	protected boolean syncRequest = false;
	private ApiConstants.ErrorCode mErrorResult;
	private File mFileContent;
	private long mTimeOutMillis;
	/**
	 * Forces a network attempt even while the file is fresh and allows a disk fallback if that
	 * attempt fails; set by softInvalidation() or as a side effect of isValid(), and never cleared
	 * in this class.
	 */
	private boolean mSoftInvalidation = false;
	
	private CuzzAsyncClient.AsyncHandler mAsyncHandler;
	private Handler mHandler;
	private Object mSuccessResult;
	
	public AbstractDiskCache(Context context, String key, long timeout_ms) {
		mFileContent = new File(context.getCacheDir(), key);
		// A missing file is created empty, so a length of 0 means "no data" to isValid().
		ensureExists(mFileContent);
		mTimeOutMillis = timeout_ms;
	}
	
	private void ensureExists(File file) {
	    if (!file.exists()) {
	    	try {
	    		file.getParentFile().mkdirs();
	    		file.createNewFile();
	        } catch (Exception ioe) {
	        	 LogD.d("ABSTRACTDISKCACHE", "Error creando archivo");
	        }
	    }
	}
	
	// soft -> si falla el request de red se pide la información de disco
	public void softInvalidation() {
		mSoftInvalidation = true;
	}
	
	public void hardInvalidate() {
		// Recreating the file empty makes isValid() false without enabling soft invalidation, so a
		// later network failure reports an error instead of reading old data.
		mFileContent.delete();   
		try {
			mFileContent.createNewFile();
		} catch (IOException e) {
			LogD.d("ABSTRACTDISKCACHE", "Error creando archivo");
		}
	}
	
	public boolean isValid() {
		boolean result = false;
		Date now = new Date();
		long lastModified = mFileContent.lastModified();
		
		// Fresh means younger than the timeout and non-empty; e.g. with a timeout of 86,400,000
		// ms, a 300-byte file written 2 h ago is valid and one written 25 h ago is not.
		if (now.getTime() - lastModified < mTimeOutMillis && mFileContent.length() > 0l) {
			result = true;
		}
		
		// An expired file that still holds data switches on soft invalidation.
		if (!result && mFileContent.length() > 0l) mSoftInvalidation = true;
		return result;
	}
	
	protected File getFile() {
		return mFileContent;
	}

	protected void closeSilent(Closeable fos) {
		try {
			if (fos != null) fos.close();
		} catch (Exception e) {
		}
	}
	
	private Runnable onSuccess = new Runnable() {
		@Override
		public void run() {
			if (mAsyncHandler != null) {
				mAsyncHandler.onSuccess(mSuccessResult);
			}
		}
	};
	
	private Runnable onError = new Runnable() {
		@Override
		public void run() {
			if (mAsyncHandler != null) {
				mAsyncHandler.onFailure(mErrorResult);
			}
		}
	};
	
	private Runnable getContentRunnable = new Runnable() {			
		@Override
		public void run() {
			// Goes to the network when the file is stale or soft-invalidated; otherwise it only
			// reads from disk.
			if (!isValid() || mSoftInvalidation) {
				doNetworkJob(new CuzzAsyncClient.AsyncHandler() {
					@Override
					public void onSuccess(Object response) {
						// The response is stored before delivery, and writing also renews the
						// file's modified time.
						writeObject(response);
						mSuccessResult = response;
						// Results go to the Handler's thread when one exists, otherwise they are
						// delivered on the current thread.
						if (mHandler != null) {
							mHandler.post(onSuccess);
						} else {
							onSuccess.run();
						}
					}
					
					@Override
					public void onFailure(ApiConstants.ErrorCode errorCode) {
						mErrorResult = errorCode;
						
						// The disk fallback needs both the flag and a file that is still fresh and
						// non-empty; an expired file ends in onError even with the flag set.
						if (mSoftInvalidation && isValid()) {
							mSuccessResult = readObject();
							if (mHandler != null) {
								mHandler.post(onSuccess);
							} else {
								onSuccess.run();
							}
						} else {
							if (mHandler != null) {
								mHandler.post(onError);
							} else {
								onError.run();
							}
						}
					}
				});
			} else {
				mSuccessResult = readObject();
				if (mHandler != null) {
					mHandler.post(onSuccess);
				} else {
					onSuccess.run();
				}
			}
		}
	};
	
	protected abstract void doNetworkJob(CuzzAsyncClient.AsyncHandler asyncHandler);
	protected abstract void writeObject(Object object);
	protected abstract Object readObject();

	public void getContent(CuzzAsyncClient.AsyncHandler handler) {
		try {
			// Creating a Handler throws on a thread without a Looper; the exception is swallowed
			// and delivery uses whatever mHandler already holds.
			mHandler = new Handler();
		} catch (Exception e) {}
		
		mAsyncHandler = handler;
		// Both fields above must be set before the runnable starts because it reads them.
		if (syncRequest) {
			getContentRunnable.run();
		} else {
			Thread t = new Thread(getContentRunnable);
			t.setPriority(Thread.MIN_PRIORITY);
			t.start();
		}
	}
}
