/*
 * Shows icons in a grid that fills a page at a time as the user scrolls. The constructor wires the
 * adapter, scroll and long-click listeners and asks for the first page. Each request starts a
 * thread that hands the current icon count to the presenter, whose answer comes back through
 * displayIcons and is appended on the UI thread. The loading and everythingLoaded flags gate
 * further requests, and mFetch marks which request's pages still count. A long press opens the
 * icon's detail dialog and plays its sound when it has one.
 */
package com.valravex.app.icons.app;

import android.app.Activity;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.valravex.app.adapters.GalleryIconsAdapter;
import com.valravex.app.icons.interactors.GetIconsInteractor;
import com.valravex.app.model.Icon;
import com.valravex.app.ui.gallery.DetailIconMainFragmentDialog;

import java.util.ArrayList;
import java.util.List;

public class IconsGridHandler implements KeyboardIconsView, AdapterView.OnItemLongClickListener {

    private final Activity mActivity;
    private final GridView mGrid;
    private KeyboardIconsPresenter mPresenter;
    private List<Icon> mIcons;
    private BaseAdapter mAdapter;
    private boolean everythingLoaded = false;
    private boolean loading = false;
    /**
     * The thread of the latest fetch. A page from an earlier one, still pending when a refresh
     * started another, is dropped: it was counted against the list the refresh cleared.
     */
    private volatile Thread mFetch;


    public IconsGridHandler(Activity activity, GridView gridView, GetIconsInteractor interactor) {

        this.mPresenter = new KeyboardIconsPresenter(this, interactor);
        this.mIcons = new ArrayList<>();
        this.mActivity = activity;
        // mIcons and mActivity must already be set here, since createGridAdapter clears the list
        // and hands both to the adapter; the returned adapter wraps that same list object.
        this.mAdapter = this.createGridAdapter();
        this.mGrid = gridView;
        mGrid.setOnScrollListener(createOnScrollListener());
        gridView.setAdapter(mAdapter);
        gridView.setOnItemLongClickListener(this);


        requestMoreIcons();
    }

    private AbsListView.OnScrollListener createOnScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Fires once the last item is visible, e.g. 20 items with first visible 12 and 8
                // shown gives 20 >= 20; the count check skips the empty grid, whose first page the
                // constructor already requested.
                if ((totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount) && (!loading) && !everythingLoaded) {
                    requestMoreIcons();
                }

            }
        };
    }

    private GalleryIconsAdapter createGridAdapter() {
        this.mIcons.clear();
        return new GalleryIconsAdapter(this.mActivity, this.mIcons, false);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        mGrid.setOnItemClickListener(onItemClickListener);

    }


    @Override
    public void displayIcons(final List<Icon> icons) {
        // Icons are appended, the adapter notified and loading cleared on the UI thread.
        // An empty page therefore leaves loading set to true. The presenter delivers the page
        // on the thread of the fetch that asked for it.
        final Thread fetch = Thread.currentThread();
        if (icons.size() > 0) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (fetch != mFetch) {
                        return;
                    }
                    for (Icon icon : icons) {
                        mIcons.add(icon);
                    }
                    mAdapter.notifyDataSetChanged();
                    loading = false;
                }
            });

        }
        // A short page, e.g. 7 of 20, means no more icons exist, which stops the scroll listener;
        // a stale fetch cannot set this after a refresh.
        if (icons.size() < KeyboardIconsPresenter.PAGE_SIZE && fetch == mFetch) {
            everythingLoaded = true;
        }
    }

    private void requestMoreIcons() {
        // Set before the thread starts, so scroll events arriving during the fetch do not launch a
        // second request.
        loading = true;
        mFetch = new Thread(new Runnable() {
            @Override
            public void run() {
                mPresenter.getIcons(mIcons.size());
            }
        });
        mFetch.start();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The activity must be an ActionBarActivity or this cast throws; returning true consumes
        // the press so no click follows.
        DetailIconMainFragmentDialog.showDetailIconDialog((ActionBarActivity) mActivity, mIcons.get(position), null);

        if (mIcons.get(position).hasSound()) {
            mIcons.get(position).playAudio(mActivity);
        }

        return true;

    }

    public void refresh() {
        // Called for its side effect of clearing mIcons; the old adapter keeps showing that same
        // list, now empty.
        createGridAdapter();
        everythingLoaded = false;
        mAdapter.notifyDataSetChanged();
        // Replaces mFetch, so pages still coming from the previous request are dropped on arrival.
        requestMoreIcons();
    }

}
