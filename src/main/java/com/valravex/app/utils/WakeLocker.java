/*
 * Holds at most one partial wake lock for the process through a lazily created singleton. acquire
 * creates and takes the lock only when none is held, and release drops it.
 */
package com.valravex.app.utils;

import android.content.Context;
import android.os.PowerManager;

// 持有唤醒锁的帮助类
public class WakeLocker {

	private static WakeLocker mInstance;
	
	public static WakeLocker getInstance(Context context) {
		if( mInstance == null ) {
			mInstance = new WakeLocker(context);
		}
		// Passing a different context releases any held lock first, so the caller must call
		// acquire again after a context change.
		if( mInstance.mContext != context ) {
			mInstance.release();
			mInstance.mContext = context;
		}
		return mInstance;
	}

	private PowerManager.WakeLock mWakeLock = null;
	private Context mContext = null;

	private WakeLocker(Context context) {
		mContext = context;
	}

	public void acquire() {
		if (mWakeLock == null) {
			PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
			if( pm != null ) {
				mWakeLock = pm.newWakeLock(
						PowerManager.ON_AFTER_RELEASE | PowerManager.PARTIAL_WAKE_LOCK,
						"WakeLocker");
				mWakeLock.acquire();
			}
		}
	}

	public void release() {
		if (mWakeLock != null) {
			try {
				mWakeLock.release();
			}
			catch( Exception e ) {
			}
			mWakeLock = null;
		}
	}
}
