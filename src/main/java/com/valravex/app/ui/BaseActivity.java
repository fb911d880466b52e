/*
 * Common base for activities. onCreate enables the action bar Up button and locks the screen to
 * portrait unless a subclass overrides shouldLockOrientationInPortrait. onResume and onPause
 * report foreground and background to ForegroundCheckManager. onResume also registers this
 * activity as App's current activity; onPause and onDestroy clear it.
 */
package com.valravex.app.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;

import com.valravex.app.R;
import com.valravex.app.managers.ChatManager;
import com.valravex.app.managers.ForegroundCheckManager;
import com.torravio.android.utils.logging.LogD;
import com.torravio.android.utils.ui.ViewUtils;

public abstract class BaseActivity extends ActionBarActivity {

  public static final String TAG = BaseActivity.class.getSimpleName();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Exceptions from the superclass onCreate are swallowed, so the setup below still runs.
    try {
      super.onCreate(savedInstanceState);
    } catch (Exception e) {
      // ignored
    }

    // customize actionbar
    try {
      // getSupportActionBar returns null when the theme has no action bar; the catch logs that
      // case instead of crashing.
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    } catch (Exception ex) {
      LogD.d("BASEACTIVITY", ex.getMessage());
    }

    if (shouldLockOrientationInPortrait()) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
  }

  /**
   * You can override this function in the activity you don't want to lock in
   * portrait
   */
  protected boolean shouldLockOrientationInPortrait() {
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // Up behaves like Back, then hides the soft keyboard.
      case android.R.id.home:
        onBackPressed();
        ViewUtils.hideKeyboard(getWindow().getDecorView().getWindowToken());

        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  /**
   * true hides the content and shows the progress view, and false does the reverse; INVISIBLE
   * keeps the layout space, and a view missing from the layout is skipped.
   */
  public void setProgressVisible(boolean visible) {
    View contentView = findViewById(R.id.content);
    View progressView = findViewById(R.id.progress);
    if (contentView != null) {
      contentView.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
    }
    if (progressView != null) {
      progressView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
  }

  @Override
  protected void onResume() {

    super.onResume();

    // Re-initialized on every resume, not only at app start.
    ChatManager.get().init();

    ForegroundCheckManager.get().notifyForegound();
    ((App) this.getApplication()).setCurrentActivity(this);
  }

  @Override
  protected void onPause() {

    super.onPause();

    ForegroundCheckManager.get().notifyBackground();
    clearReferences();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    clearReferences();
  }

  /**
   * Clears only when App still points to this activity, so a late onPause or onDestroy does not
   * erase a newer activity that has already registered in its onResume.
   */
  private void clearReferences() {
    Activity currActivity = ((App) this.getApplication()).getCurrentActivity();
    if (currActivity != null && currActivity.equals(this)) {
      ((App) this.getApplication()).setCurrentActivity(null);
    }
  }
}
