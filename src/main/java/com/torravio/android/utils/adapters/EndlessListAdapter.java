/*
 * Runs each page load on an AsyncTask: requestItems executes in the background and onPostExecute
 * appends the result on the UI thread. Only the latest task is kept, so recycle can cancel it.
 */
package com.torravio.android.utils.adapters;

import android.content.Context;
import android.os.AsyncTask;

import com.torravio.android.utils.ui.DecorableBaseAdapter;

public abstract class EndlessListAdapter extends AbstractEndlessListAdapter {

	private AsyncTask<Void, Void, EndlessResult> mTask;
	
	public EndlessListAdapter(Context context, DecorableBaseAdapter decoratedAdapter) {
        super(context, decoratedAdapter);
    }

	public EndlessListAdapter(Context context, DecorableBaseAdapter decoratedAdapter,
            int pageSize) {
        super(context, decoratedAdapter, pageSize);
    }

	@Override
    protected void loadNewItemsAsync(final int offset, final int pageSize) {
		mTask = new AsyncTask<Void, Void, EndlessResult>() {

            @Override
			protected EndlessResult doInBackground(Void... params) {
				return requestItems(offset, pageSize);
			}

            @Override
            protected void onPostExecute(EndlessResult result) {
                // Cleared before appending so that the footer's next draw can start the following
                // page.
                isLoading = false;
                if(!isCancelled()) {
                    addNewItems(result, pageSize);
                }
            }
		}.execute();
    }

    protected abstract EndlessResult requestItems(int offset, int pageSize);

	@Override
	public void recycle() {
		if (mTask != null && !mTask.isCancelled()) {
			// With true, cancel may interrupt the background thread, and a cancelled AsyncTask
			// calls onCancelled instead of onPostExecute, so that page is never appended.
			mTask.cancel(true);
			mTask = null;
		}
	}

}
