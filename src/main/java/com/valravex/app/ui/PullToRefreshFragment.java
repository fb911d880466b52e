package com.valravex.app.ui;

import android.app.Activity;
import android.view.View;

import com.valravex.app.R;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class PullToRefreshFragment extends BaseFragment {

	private PullToRefreshLayout mPullToRefreshLayout;

	protected void setPullToRefreshView(Activity activity, View v, OnRefreshListener refreshListener) {
		if (v != null) {
			mPullToRefreshLayout = (PullToRefreshLayout) v.findViewById(R.id.ptr_layout);
			if (mPullToRefreshLayout != null) {
				ActionBarPullToRefresh.from(activity).allChildrenArePullable().listener(refreshListener)
						.setup(mPullToRefreshLayout);
			}
		}
	}

	protected void refreshing(boolean refreshing) {
		if (mPullToRefreshLayout != null) {
			mPullToRefreshLayout.setRefreshing(refreshing);
		}
	}

	protected void refreshCompletedPullToRefresh() {
		if(mPullToRefreshLayout != null) {
			mPullToRefreshLayout.setRefreshComplete();
		}
	}
}
