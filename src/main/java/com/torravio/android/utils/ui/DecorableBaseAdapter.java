package com.torravio.android.utils.ui;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter to extend if you need to have the ability to be decorated later
 *
 */
public abstract class DecorableBaseAdapter extends BaseAdapter {

  /**
   * Items are passed as a raw List, so the element type is left to each subclass.
   */
  public abstract void addItems(List items);

  public abstract void clear();
}
