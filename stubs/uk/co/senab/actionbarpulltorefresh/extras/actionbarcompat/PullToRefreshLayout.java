// Stand-in for ActionBar-PullToRefresh uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout:
// a layout that calls its OnRefreshListener when a child scrolled to its top is pulled down, and
// keeps the refreshing state (no progress bar is shown).
package uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class PullToRefreshLayout extends FrameLayout {

    private final int mTouchSlop;
    private OnRefreshListener mOnRefreshListener;
    private boolean mAllChildrenArePullable;
    private boolean mRefreshing;
    private View mPulledView;
    private float mDownY;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Called from ActionBarPullToRefresh with what was chosen there. */
    public void setup(OnRefreshListener listener, boolean allChildrenArePullable) {
        mOnRefreshListener = listener;
        mAllChildrenArePullable = allChildrenArePullable;
    }

    /** While refreshing, a new pull starts nothing. */
    public void setRefreshing(boolean refreshing) {
        // Only a flag is stored in this stub, whereas the library's layout also shows or hides its
        // refresh header and progress bar over the action bar.
        mRefreshing = refreshing;
    }

    public void setRefreshComplete() {
        setRefreshing(false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mPulledView = mOnRefreshListener != null && mAllChildrenArePullable && !mRefreshing
                    ? findChildAt(ev.getX(), ev.getY()) : null;
            return false;
        }
        // A downward move is taken from a child that cannot scroll further up.
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && mPulledView != null && !mRefreshing
                && ev.getY() - mDownY > mTouchSlop && !ViewCompat.canScrollVertically(mPulledView, -1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mPulledView == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The refresh starts once the pull reaches a quarter of this layout's height.
                if (!mRefreshing && ev.getY() - mDownY > getHeight() / 4f) {
                    setRefreshing(true);
                    mOnRefreshListener.onRefreshStarted(mPulledView);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mPulledView = null;
                break;
        }
        return true;
    }

    private View findChildAt(float x, float y) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child.getVisibility() == VISIBLE && x >= child.getLeft() && x < child.getRight()
                    && y >= child.getTop() && y < child.getBottom()) {
                return child;
            }
        }
        return null;
    }
}
