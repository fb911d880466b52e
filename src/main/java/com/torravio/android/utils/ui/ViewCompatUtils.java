package com.torravio.android.utils.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.view.Display;
import android.view.View;

import com.torravio.android.utils.resources.VersionUtils;

/**
 * Calls whose API changed between Android versions, picking the one the running version has
 */
public class ViewCompatUtils {

  /**
   * Puts text on the system clipboard
   *
   * @param label user-visible label of the clip (API 11+ only)
   */
  @SuppressWarnings("deprecation")
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public static void copyTextToClipboard(Context context, String label, String text) {
    if (VersionUtils.isPostHoneyComb()) {
      android.content.ClipboardManager clipboard =
          (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
      clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
    } else {
      android.text.ClipboardManager clipboard =
          (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
      clipboard.setText(text);
    }
  }

  /**
   * Fills size with the display's width and height in pixels
   */
  @SuppressWarnings("deprecation")
  @SuppressLint("NewApi")
  public static void getSize(Display display, Point size) {
    if (VersionUtils.isPostHoneyCombMR2()) {
      display.getSize(size);
    } else {
      size.set(display.getWidth(), display.getHeight());
    }
  }

  public static void setBackground(View view, Drawable background) {
    ViewCompat.setBackground(view, background);
  }
}
