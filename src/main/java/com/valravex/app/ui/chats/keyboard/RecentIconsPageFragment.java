/*
 * Shows the recently used icons as a grid page of the icons keyboard. The interactor is injected
 * in onCreate and wrapped by an IconsGridHandler in onCreateView. The handler is kept so that a
 * RefreshRecentIconEvent received over the Otto bus can reload it.
 */
package com.valravex.app.ui.chats.keyboard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.valravex.app.R;
import com.valravex.app.bus.BusProvider;
import com.valravex.app.bus.RefreshRecentIconEvent;
import com.valravex.app.icons.app.IconsGridHandler;
import com.valravex.app.icons.interactors.GetRecentIconsInteractor;
import com.valravex.app.ui.App;
import com.valravex.app.ui.BaseFragment;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

/**
 * Keyboard page showing the icons used last; it reloads when a message is sent, since the icons of
 * that message are then the recent ones.
 */
public class RecentIconsPageFragment extends BaseFragment implements ClickableItemsAdapterView {

	/**
	 * Filled in onCreate by the application's injector; onCreateView relies on it already being
	 * set.
	 */
	@Inject
	GetRecentIconsInteractor mInteractor;

	/**
	 * Read only in onCreateView, so a listener set after the view exists never reaches the grid.
	 */
	private AdapterView.OnItemClickListener mItemClickListener;

	/**
	 * Kept as a field so the refresh event can reload this same grid.
	 */
	private IconsGridHandler mGridHandler;

	public static Fragment newInstance() {
		return new RecentIconsPageFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((App) getActivity().getApplication()).inject(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.gridview_icons, container, false);

		GridView grid = (GridView) view.findViewById(R.id.gridview);
		// The grid requests the first page as soon as the handler is built.
		mGridHandler = new IconsGridHandler(getActivity(), grid, mInteractor);
		mGridHandler.setOnItemClickListener(mItemClickListener);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume always follows onCreateView, so mGridHandler exists before any event is
		// delivered.
		BusProvider.getInstance().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		BusProvider.getInstance().unregister(this);
	}

	@Override
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.mItemClickListener = listener;
	}

	/**
	 * Otto finds this method by its annotation and its event type; the method name plays no part.
	 */
	@Subscribe
	public void onRefreshRecentIconEvent(RefreshRecentIconEvent event) {
		// Starts again from the first page, so the newest icons come first.
		mGridHandler.refresh();
	}
}
