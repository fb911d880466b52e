// Stand-in for ActionBar-PullToRefresh uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh:
// sets up a PullToRefreshLayout with the pullable children and the listener chosen here.
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public final class ActionBarPullToRefresh {

    private ActionBarPullToRefresh() {
    }

    /**
     * The activity is ignored in this stub, while the library uses it to place the refresh header
     * over the action bar.
     */
    public static SetupWizard from(Activity activity) {
        return new SetupWizard();
    }

    public static final class SetupWizard {

        private boolean mAllChildrenArePullable;
        private OnRefreshListener mOnRefreshListener;

        private SetupWizard() {
        }

        public SetupWizard allChildrenArePullable() {
            mAllChildrenArePullable = true;
            return this;
        }

        public SetupWizard listener(OnRefreshListener listener) {
            mOnRefreshListener = listener;
            return this;
        }

        public void setup(PullToRefreshLayout layout) {
            layout.setup(mOnRefreshListener, mAllChildrenArePullable);
        }
    }
}
