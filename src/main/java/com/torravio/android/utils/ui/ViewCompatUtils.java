/*
 * Thin static wrappers, each forwarding to one platform or support-library call, so callers reach
 * these calls through one place.
 */
package com.torravio.android.utils.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.view.Display;
import android.view.View;

/**
 * Calls whose API changed between Android versions, in one place
 */
public class ViewCompatUtils {

  /**
   * Puts text on the system clipboard
   *
   * @param label user-visible label of the clip
   */
  public static void copyTextToClipboard(Context context, String label, String text) {
    ClipboardManager clipboard =
        (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    // newPlainText builds a clip with one text item; setting it replaces whatever clip was there.
    clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
  }

  /**
   * Fills size with the display's width and height in pixels
   */
  public static void getSize(Display display, Point size) {
    display.getSize(size);
  }

  public static void setBackground(View view, Drawable background) {
    // ViewCompat.setBackground picks setBackground or setBackgroundDrawable by SDK level.
    ViewCompat.setBackground(view, background);
  }
}
