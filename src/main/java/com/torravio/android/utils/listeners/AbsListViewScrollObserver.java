/*
 * Keeps a header in step with the list's scroll. On each scroll callback it measures how far the
 * first row has moved above the list's top padding. It then translates the header up by that
 * amount, clamped to the header's own height.
 */
package com.torravio.android.utils.listeners;

import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.AbsListView;

/**
 * Moves a header view that overlays the top of a list or grid together with its content: the
 * header scrolls up with the first rows and stays hidden until they come back. The list is expected
 * to have a top padding as tall as the header.
 */
public class AbsListViewScrollObserver implements AbsListView.OnScrollListener {

  private View mHeader;

  public AbsListViewScrollObserver(AbsListView listView) {
    // Takes the list's scroll listener slot.
    listView.setOnScrollListener(this);
  }

  public void setHeader(View header) {
    mHeader = header;
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
      int totalItemCount) {
    if (mHeader == null) {
      return;
    }
    int height = mHeader.getHeight();
    float translation;
    View first = view.getChildAt(0);
    // With no rows laid out, the header is shown in full.
    if (first == null) {
      translation = 0;
    } else if (firstVisibleItem > 0) {
      translation = -height;
    } else {
      // E.g. header height 100, top padding 100, first row top 60: max(-100, min(0, 60 - 100)) =
      // -40, so the header moves up 40 pixels.
      translation = Math.max(-height, Math.min(0, first.getTop() - view.getPaddingTop()));
    }
    ViewCompat.setTranslationY(mHeader, translation);
  }
}
