package com.torravio.android.utils.state;

import android.content.Context;

/**
 * Class to store the current Context in application time for global access.
 * Quite useful to be same that have to use a context but not in an activity
 *
 * Remember to call {@link #init(android.content.Context)} in {@link android.app.Application#onCreate()}
 * with the Applications' context to use it.
 */
public class ContextManager {

  /**
   * Holds a single Context for the whole process. Every get() returns null until init runs, so an
   * activity Context stored here would be kept alive.
   */
  private static Context CONTEXT;

  /**
   * Saves the current context in CONTEXT property
   * @param context Context to save in the application
   */
  public static void init(Context context) {
    // A later call replaces the stored Context for every caller.
    CONTEXT = context;
  }

  /**
   * Returns the Context saved in the Application.
   * @return The context saved in the Application.
   */
  public static Context get() {
    return CONTEXT;
  }
}
