/*
 * Keeps a capped list of items that each expire at a fixed time, and a background watcher thread
 * hands each expired item to a listener and then drops it. Adds and public removes wake the
 * watcher, starting it if none is recorded. The watcher sleeps until the earliest pending expiry,
 * and an interrupt from a queue change makes it recompute. Done or locked items are skipped, and
 * the watcher locks an item before firing so it is not picked again.
 */
package com.valravex.app.utils;

import com.torravio.android.utils.logging.LogD;

import java.util.ArrayList;
import java.util.List;

public class ArrayExpirableQueue<T> {
	private List<ArrayExpirableItem> mList;
	private ExpiredItemListener mExpiredItemListener;
	private Thread mThread;
	private final Object mLockObject;

	private int mMaxListSize;

	public ArrayExpirableQueue() {
		mList = new ArrayList<>();
		mExpiredItemListener = null;
		mThread = null;
		mLockObject = new Object();
		mMaxListSize = 20;
	}

	public interface ExpiredItemListener {
		public void onExpiredItem(ArrayExpirableItem item);
	}

	public void setOnExpiredItemListener(ExpiredItemListener listener) {
		mExpiredItemListener = listener;
	}

	public void remove(ArrayExpirableItem item) {
		remove(item, true);
	}

	/**
	 * The watcher passes false when removing a fired item so it does not interrupt itself, which
	 * would make its next sleep throw at once.
	 */
	private void remove(ArrayExpirableItem item, boolean interrupt) {
		if (item != null) {
			synchronized (mLockObject) {
				mList.remove(item);
			}
			if (interrupt) {
				wakeUpThread();
			}
		}
	}

	public void addFirst(ArrayExpirableItem item) {
		if (item != null) {
			synchronized (mLockObject) {
				mList.add(0, item);
				checkSize();
			}
			wakeUpThread();
		}
	}

	public void addLast(ArrayExpirableItem item) {
		if (item != null) {
			synchronized (mLockObject) {
				mList.add(item);
				checkSize();
			}
			wakeUpThread();
		}
	}

	/**
	 * If afterThis is absent the item goes at the end: with 3 items the index falls back to 2 and
	 * insertion is at 3.
	 */
	public void addAfter(ArrayExpirableItem item, ArrayExpirableItem afterThis) {
		if (item != null && afterThis != null) {
			synchronized (mLockObject) {
				int index = mList.indexOf(afterThis);
				if (index < 0) {
					index = mList.size() - 1;
				}
				mList.add((index + 1), item);
				checkSize();
			}
			wakeUpThread();
		}
	}

	/**
	 * Trims from the tail, so addLast on a full list of 20 removes the new item at once; a
	 * non-positive cap disables trimming.
	 */
	private void checkSize() {
		if (mMaxListSize > 0) {
			while(mList.size() > mMaxListSize) {
				mList.remove(mList.size()-1);
			}
		}
	}

	private void wakeUpThread() {
		synchronized (mLockObject) {
			if (mThread != null) {
				try {
					mThread.interrupt();
				} catch (Exception e) {
				}
			} else {
				mThread = new Thread(new Runnable() {
					@Override
					public void run() {
						watch();
					}
				});
				mThread.setPriority(Thread.NORM_PRIORITY-1);
				mThread.start();
			}
		}
	}

	private void watchSleep(long time) throws InterruptedException {
		Thread.sleep(time);
	}

	/**
	 * Items already due fire without sleeping, and listener exceptions are swallowed so the item
	 * is still removed. The loop ends when the list is empty or nothing is pending.
	 */
	private void watch() {

		ArrayExpirableItem item;
		long current;
		long minValue;
		long sleepTime;
		boolean process;

		while (mList.size() > 0) {
			try {
				current = System.currentTimeMillis();
				synchronized (mLockObject) {
					item = getMinWaitingItem();
				}
				if (item==null) break;
				minValue = item.whenExpires();
				if (minValue==Long.MAX_VALUE) break;
				if ((sleepTime =  (minValue-current)) > 0) {
					process = true;
					try {
						watchSleep(sleepTime);
					} catch (InterruptedException _e) {
						process = false; // INTERRUPTED BY A QUEUE CHANGE
					}
					if (process && !item.getDone() && !item.getLocked()) {
						item.setLocked(true);
						if (mExpiredItemListener != null) {
							try {
								mExpiredItemListener.onExpiredItem(item);
							} catch (Exception eEvent) {
							}
						}
						remove(item,false);
					}
				} else {
					if (!item.getDone() && !item.getLocked()) {
						item.setLocked(true);
						if (mExpiredItemListener!=null) {
							try {
								mExpiredItemListener.onExpiredItem(item);
							} catch (Exception eEvent) {
							}
						}
						remove(item,false);
					}
				}
			} catch (Exception eContinue) {
				continue;
			}
		}

		// Restarts the watcher if a pending item arrived while this one was finishing.
		LogD.d("LINKEDQUEUE", "FIN");
		synchronized (mLockObject) {
			mThread = null;
			item = getMinWaitingItem();
			if (item != null && item.whenExpires() != Long.MAX_VALUE) {
				wakeUpThread();
			}
		}
	}

	/**
	 * Returns null when no item is pending; the strict comparison never picks an item expiring at
	 * Long.MAX_VALUE.
	 */
	private ArrayExpirableItem<T> getMinWaitingItem() {
		long min = Long.MAX_VALUE;
		ArrayExpirableItem<T> result = null;
		for (ArrayExpirableItem<T> item : mList) {
			LogD.d("LINKEDQUEUE", (item.whenExpires() + "   " + item.getValue()));
			if (!item.getDone() && !item.getLocked() && item.whenExpires()<min) {
				min = item.whenExpires();
				result = item;
			}
		}
		return result;
	}

	/**
	 * Created at 1000 ms with timeout 500, whenExpires gives 1500 and expired is true from 1500
	 * on.
	 */
	public static abstract class ArrayExpirableItem<T> {
		private boolean mLocked;
		private boolean mDone;
		private T mValue;
		private long mTimeout;
		private long mInserted;

		public ArrayExpirableItem(T value, long timeout) {
			mLocked = false;
			mDone = false;
			mValue = value;
			mTimeout = timeout;
			mInserted = System.currentTimeMillis();
		}

		public T getValue() {
			return mValue;
		}

		public boolean expired() {
			long current = System.currentTimeMillis();
			return current >= (mInserted+mTimeout);
		}

		public long whenExpires() {
			return mInserted + mTimeout;
		}

		public long getTimeout() {
			return mTimeout;
		}

		public boolean getDone() {
			return mDone;
		}

		public void setDone(boolean value) {
			mDone = value;
		}

		public boolean getLocked() {
			return mLocked;
		}

		public void setLocked(boolean value) {
			mLocked = value;
		}
	}

	/**
	 * Returns the internal list itself; changes made through it skip the lock and do not wake the
	 * watcher.
	 */
	public List<ArrayExpirableItem> getList() {
		return mList;
	}
}
