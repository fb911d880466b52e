/*
 * Every method checks the static DEBUG flag at call time and forwards to the matching Log level.
 * With DEBUG false, a call costs only that check plus whatever the caller spent building the
 * message.
 */
package com.torravio.android.utils.logging;

import android.util.Log;

/**
 * Debug logging on top of {@link Log}: nothing is written unless DEBUG is true
 */
public final class LogD {

  //change and set to false before build release version
  public static boolean DEBUG = false;

  private LogD() {
  }

  public static void d(String tag, String msg) {
    if (DEBUG) {
      // String.valueOf writes a null msg as the text "null".
      Log.d(tag, String.valueOf(msg));
    }
  }

  public static void d(String tag, String msg, Throwable tr) {
    if (DEBUG) {
      Log.d(tag, String.valueOf(msg), tr);
    }
  }

  public static void i(String tag, String msg) {
    if (DEBUG) {
      Log.i(tag, String.valueOf(msg));
    }
  }

  public static void e(String tag, String msg) {
    if (DEBUG) {
      Log.e(tag, String.valueOf(msg));
    }
  }

  public static void e(String tag, String msg, Throwable tr) {
    if (DEBUG) {
      Log.e(tag, String.valueOf(msg), tr);
    }
  }
}
