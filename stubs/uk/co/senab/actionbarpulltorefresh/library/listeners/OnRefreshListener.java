// Stand-in for ActionBar-PullToRefresh uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener.
package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

public interface OnRefreshListener {
    /** Called once the given view has been pulled down far enough. */
    void onRefreshStarted(View view);
}
