package com.valravex.app.ui;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {

  protected void setProgressVisible(boolean visible) {
    // getActivity is null once the fragment is detached; the cast assumes the host extends
    // BaseActivity.
    if (this != null && this.getActivity() != null) {
      ((BaseActivity) this.getActivity()).setProgressVisible(visible);
    }
  }

  /**
   * Called when back is pressed.
   * @return true if the back press was handled, otherwise false.
   */
  public boolean onBackPressed() {
    return false;
  }
}
