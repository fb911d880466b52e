/*
 * Hit-tests each ACTION_DOWN against the area of the TextView's right compound drawable, widened
 * by FUZZ on every side, and hands hits to the subclass. All other touches return false, so the
 * view handles them itself.
 */
package com.torravio.android.utils.listeners;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Touch listener for a TextView that reports touches on its right compound drawable to
 * {@link #onDrawableTouch(MotionEvent)}. Other touches get the normal handling.
 */
public abstract class RightDrawableOnTouchListener implements View.OnTouchListener {

  // Extra pixels around the drawable that still count as touching it
  private static final int FUZZ = 10;

  private final TextView mView;

  public RightDrawableOnTouchListener(TextView view) {
    mView = view;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // The drawable is read on each touch, so one set after this listener still counts.
    Drawable drawable = mView.getCompoundDrawables()[2];
    if (event.getAction() == MotionEvent.ACTION_DOWN && drawable != null) {
      int x = (int) event.getX();
      int y = (int) event.getY();
      int right = v.getWidth() - v.getPaddingRight();
      // E.g. width 300, right padding 20, drawable 40 wide: x from 280 - 40 - 10 = 230 to 280 + 10
      // = 290 counts as a hit.
      if (x >= right - drawable.getBounds().width() - FUZZ && x <= right + FUZZ
          && y >= v.getPaddingTop() - FUZZ && y <= v.getHeight() - v.getPaddingBottom() + FUZZ) {
        return onDrawableTouch(event);
      }
    }
    return false;
  }

  /**
   * @return true if the event was consumed
   */
  public abstract boolean onDrawableTouch(MotionEvent event);
}
