/*
 * Wraps a list adapter and adds a loading footer row while more pages may exist, fetching the next
 * page when that row is drawn. getView treats the position just past the wrapped items as the
 * footer and calls loadNewItemsAsync only while isLoading is false. Subclasses clear isLoading and
 * pass the page to addNewItems, which appends to the wrapped adapter, records the total count from
 * the first page and decides whether loading is finished. Observers are registered on the wrapped
 * adapter, so its notifyDataSetChanged refreshes the list.
 */
package com.torravio.android.utils.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valravex.app.R;
import com.torravio.android.utils.ui.DecorableBaseAdapter;

import java.util.List;

public abstract class AbstractEndlessListAdapter extends BaseAdapter {
    private static final int DEFAULT_PAGE_SIZE = 20;
    
    private DecorableBaseAdapter mAdapter;
    private Context mContext;
    private View mProgress;
    private OnLoadedListener mListener;
    protected int mPageSize;
    /**
     * Set once a page arrives null or shorter than the page size, which removes the extra footer
     * slot.
     */
    private boolean mFullyLoaded = false;
    private int mLoadingLayout = R.layout.footer_load_more;
    /**
     * Total reported by the first page; -1 until then and again after clear.
     */
    private int mFullCount = -1;
    
    /**
     * Stops a second load from starting while one is in flight; subclasses reset it before calling
     * addNewItems.
     */
    protected boolean isLoading = false;

    public AbstractEndlessListAdapter(Context context, DecorableBaseAdapter decoratedAdapter) {
        this(context, decoratedAdapter, DEFAULT_PAGE_SIZE);
    }

	public AbstractEndlessListAdapter(Context context, DecorableBaseAdapter decoratedAdapter,
            int pageSize) {
        mAdapter = decoratedAdapter;
        mContext = context;
        mPageSize = pageSize;
    }

	@Override
	public boolean areAllItemsEnabled() {
		return mAdapter.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return mAdapter.isEnabled(position);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		mAdapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mAdapter.unregisterDataSetObserver(observer);
	}

	@Override
	public int getCount() {
		int count = mAdapter.getCount();
		// Reserves one extra slot for the footer, e.g. 40 loaded items with more pending give 41
		// rows and the footer at position 40.
		if (!mFullyLoaded) {
			count++;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return mAdapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return mAdapter.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return mAdapter.hasStableIds();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (position == mAdapter.getCount()) {
			if (!isLoading) {
				isLoading = true;
				// The wrapped count is the offset of the next page, e.g. 40 items with page size
				// 20 request offset 40 and 20 items.
				loadNewItemsAsync(mAdapter.getCount(), mPageSize);
			}
			mProgress = createProgress(parent);
			view = mProgress;
		} else {
		    View v = convertView;
            //special case, don't reuse the progress convertView
            if (v != null && v.findViewById(android.R.id.progress) != null) {
                // Passing null makes the wrapped adapter build its own row instead of receiving
                // the footer view.
                v = null;
            }
			view = mAdapter.getView(position, v, parent);
		}
		return view;
	}

	public void setOnLoadedListener(OnLoadedListener listener) {
		this.mListener = listener;
	}

    protected void addNewItems(EndlessResult result, int pageSize) {
		List resultList = result == null ? null : result.getResult();
		if (resultList != null && resultList.size() > 0) {
			mAdapter.addItems(resultList);
		}
		if (mFullCount == -1) {
			// A null result records a total of 0; later pages have the first total written into
			// their result before the listener sees it.
			mFullCount = result == null ? 0 : result.getFullCount();
		} else if (result != null) {
			result.setFullCount(mFullCount);
		}
		// With page size 20, a 20-item page keeps the footer, while a 7-item or null page ends
		// loading and drops the footer from the next count.
		mFullyLoaded = resultList == null || resultList.size() < pageSize;
		if (resultList != null && resultList.size() > 0) {
			mAdapter.notifyDataSetChanged();
		} else {
			// An empty page adds no rows, so the footer already on screen is hidden directly
			// before the refresh.
			hideProgress();
			mAdapter.notifyDataSetChanged();
		}

		if (mListener != null)
			mListener.onLoaded(result);
	}

    private void hideProgress() {
        try {
            if (mProgress != null) {
                mProgress.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
        }
    }

    private View createProgress(ViewGroup parent) {
		return LayoutInflater.from(mContext).inflate(mLoadingLayout, parent, false);
	}

    protected abstract void loadNewItemsAsync(int offset, int pageSize);

    public void setLoadingLayout(int layout) {
        this.mLoadingLayout = layout;
    }

    @Override
    public int getItemViewType(int position) {
        return mAdapter.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return mAdapter.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return mAdapter.isEmpty();
    }

    public int getFullCount() {
        return mFullCount;
    }

    public interface OnLoadedListener {
		public void onLoaded(EndlessResult result);
	}

	public void recycle() {
		// overridden by subclasses that run background loads
	}

	/**
	 * Restores the unloaded state so the footer returns and the next load starts at offset 0.
	 */
	public void clear() {
    	mFullCount = -1;
    	mFullyLoaded = false;
    	mAdapter.clear();
    	notifyDataSetChanged();
	}
}
