/*
 * Hands loading to subclasses through a callback: each load request gets a new
 * EndlessResponseHandler, whose notifyResult appends the page using the adapter's page size.
 */
package com.torravio.android.utils.adapters;

import android.content.Context;

import com.torravio.android.utils.ui.DecorableBaseAdapter;

public abstract class EndlessAsyncListAdapter extends AbstractEndlessListAdapter {

	public EndlessAsyncListAdapter(Context context, DecorableBaseAdapter decoratedAdapter) {
        super(context, decoratedAdapter);
    }

	public EndlessAsyncListAdapter(Context context, DecorableBaseAdapter decoratedAdapter,
            int pageSize) {
        super(context, decoratedAdapter, pageSize);
    }

	@Override
    protected void loadNewItemsAsync(int offset, int pageSize) {
        requestItemsAsync(offset, pageSize, new EndlessResponseHandler());
    }
	
    protected abstract void requestItemsAsync(int offset, int pageSize, EndlessResponseHandler listener);

    public class EndlessResponseHandler {
        public void notifyResult(EndlessResult result) {
            // Cleared before appending so that the footer's next draw can request the following
            // page.
            isLoading = false;
            addNewItems(result, mPageSize);
        }
    }

}
