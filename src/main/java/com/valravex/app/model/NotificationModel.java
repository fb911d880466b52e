/*
 * Immutable value object. Every field is set once in the constructor and only read through
 * getters. The list and the bitmap are kept by reference, as passed in.
 */
package com.valravex.app.model;

import android.graphics.Bitmap;

import java.util.List;

/**
 * What one system notification shows: title, text (footer), one line per pending item, icons, and
 * the newest pending item, which decides where a tap leads
 */
public class NotificationModel {
  private final CharSequence title;
  private final CharSequence footer;
  private final List<String> content;
  private final int smallIconRes;
  private final Bitmap mainIcon;
  private final PendingNotification singlePending;

  /**
   * Nothing is checked, so null or empty values are stored as they come.
   */
  public NotificationModel(CharSequence title, CharSequence footer, List<String> content,
      int smallIconRes, Bitmap mainIcon, PendingNotification singlePending) {
    this.title = title;
    this.footer = footer;
    this.content = content;
    this.smallIconRes = smallIconRes;
    this.mainIcon = mainIcon;
    this.singlePending = singlePending;
  }

  public CharSequence getTitle() {
    return title;
  }

  public CharSequence getFooter() {
    return footer;
  }

  /**
   * @return the lines of the expanded notification, or null for none
   */
  public List<String> getContent() {
    return content;
  }

  public int getSmallIconRes() {
    return smallIconRes;
  }

  /**
   * @return the large icon, or null for none
   */
  public Bitmap getMainIcon() {
    return mainIcon;
  }

  public PendingNotification getSinglePending() {
    return singlePending;
  }
}
