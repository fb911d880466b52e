/*
 * Shows the trending icons as a grid page of the icons keyboard. The interactor is injected in
 * onCreate and passed to an IconsGridHandler built in onCreateView. The click listener is copied
 * to the grid only at that moment.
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
import com.valravex.app.icons.app.IconsGridHandler;
import com.valravex.app.icons.interactors.GetTrendingIconsInteractor;
import com.valravex.app.ui.App;
import com.valravex.app.ui.BaseFragment;

import javax.inject.Inject;

/**
 * Keyboard page showing the trending icons; item clicks go to the listener given through
 * setOnItemClickListener.
 */
public class TrendingIconsPageFragment extends BaseFragment implements ClickableItemsAdapterView {

	/**
	 * Filled in onCreate by the application's injector, before onCreateView needs it.
	 */
	@Inject
	GetTrendingIconsInteractor mInteractor;

	/**
	 * Read only in onCreateView, so it must be set before the view is created.
	 */
	private AdapterView.OnItemClickListener mItemClickListener;

	public static Fragment newInstance() {
		return new TrendingIconsPageFragment();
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
		IconsGridHandler mGridHandler = new IconsGridHandler(getActivity(), grid, mInteractor);
		// The handler is only a local variable here, so nothing reloads this page after it is
		// built.
		mGridHandler.setOnItemClickListener(mItemClickListener);

		return view;
	}

	@Override
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.mItemClickListener = listener;
	}
}
