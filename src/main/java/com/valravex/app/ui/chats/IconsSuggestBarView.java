/*
 * Shows icons suggested for a piece of text as swipeable pages, with a circle indicator below, and
 * logs an analytics view event for each page the user settles on. The constructor inflates the
 * layout and injects the interactor through App. The first loadIcon looks up the pager and
 * indicator and creates the presenter, which later calls back displayIcons with the results. Each
 * time a page comes fully to rest, a DelayedTask is posted 250 ms later and replaces any still
 * pending, so a quick swipe across several pages logs only the last. Both listener setters must be
 * called before icons arrive, since displayIcons uses them directly.
 */
package com.valravex.app.ui.chats;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.valravex.app.R;
import com.valravex.app.adapters.IconsSuggestPagerAdapter;
import com.valravex.app.icons.app.SuggestIconsPresenter;
import com.valravex.app.icons.app.SuggestedIconsView;
import com.valravex.app.icons.framework.server.model.SuggestMode;
import com.valravex.app.icons.interactors.GetSuggestedIconsInteractor;
import com.valravex.app.managers.CuzzAnalyticsManager;
import com.valravex.app.model.Icon;
import com.valravex.app.ui.App;
import com.valravex.app.ui.chats.keyboard.SuggestPageFragment;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.util.List;

import javax.inject.Inject;

public class IconsSuggestBarView extends LinearLayout implements View.OnClickListener, SuggestedIconsView,
        ViewPager.OnPageChangeListener {

    /**
     * Filled by the inject adapter during App.inject in the constructor, and handed to the
     * presenter on the first loadIcon.
     */
    @Inject
    GetSuggestedIconsInteractor mInteractor;

    /**
     * Runs once, from the first loadIcon, and needs mActivity already set by the constructor.
     */
    private void initViews(View rootView) {
        mFragmentManager = mActivity.getSupportFragmentManager();

        mIconsPager = (ViewPager) rootView.findViewById(R.id.icons_suggest_pager);
        // inflate with attachToRoot true returns this view itself, so this lookup and the one on
        // rootView search the same tree.
        mIndicator  = (CirclePageIndicator) findViewById(R.id.indicator);

        mViewsInit = true;
    }

    private boolean                 mViewsInit = false;
    private View                    mRootView;
    private ViewPager mIconsPager;
    private PageIndicator           mIndicator;
    private SuggestIconsPresenter   mPresenter;
    private IconsSuggestPagerAdapter mPagerAdapter;
    private FragmentManager         mFragmentManager;
    private OnIconClickListener     mOnIconClickListener;
    private ActionBarActivity       mActivity;
    /**
     * Set once on detach and never cleared, so any results delivered afterwards are dropped by
     * displayIcons.
     */
    private boolean                 isDetached       = false;

    private Handler                          mHandler;
    /**
     * The analytics task still waiting on mHandler, kept so a newer page settle can cancel it.
     */
    private DelayedTask                      mDelayedTask;
    private OnSuggestBarVisibleListener      mOnSuggestBarVisibleListener;
    /**
     * Mode of the latest loadIcon, copied into each DelayedTask to choose the analytics label.
     */
    private SuggestMode   suggestMode;

    public IconsSuggestBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view must be inflated with an ActionBarActivity as its context, or this cast throws.
        mActivity = (ActionBarActivity) getContext();
        ((App) mActivity.getApplication()).inject(this);

        mRootView = inflateSuggestBarView(context);

        // Handler() binds to the Looper of the thread that builds the view, so delayed analytics
        // run on that thread.
        mHandler = new Handler();
    }

    private View inflateSuggestBarView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService   (Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.view_suggest_icon, this, true);
    }

    public void loadIcon(String text, SuggestMode mode) {

        if (mRootView == null) return;

        if (!mViewsInit) {
            initViews(mRootView);
        }

        if (mPresenter == null) {
            mPresenter = new SuggestIconsPresenter(this, mInteractor);
        } else {
            mPresenter.cancelPreviousTask();
        }
        // Stored before the request starts, so pages shown for this request are logged under this
        // mode.
        suggestMode = mode;
        mPresenter.getIcons(text, mode);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isDetached = true;
    }

    @Override
    public void displayIcons(List<Icon> icons) {
        if (!isDetached) {
            // A fresh adapter is built on every result, and its fragments receive whatever icon
            // click listener is set at this moment.
            mPagerAdapter = new IconsSuggestPagerAdapter (mActivity, mFragmentManager, mPresenter.getListFragments(icons, mOnIconClickListener));
            mIconsPager.setAdapter(mPagerAdapter);
            mIndicator.setViewPager(mIconsPager);
            // Page changes reach this view through the indicator, which is attached to the pager
            // just above.
            mIndicator.setOnPageChangeListener(this);
            // Show the bar only if there are icons
            if (icons.size() > 0){
                setVisibility(VISIBLE);
            } else{
                setVisibility(GONE);
            }

            // Called whether the bar ended up VISIBLE or GONE.
            mOnSuggestBarVisibleListener.onSuggestBarVisible();
        }
    }

    public void setOnIconClickListener(OnIconClickListener onIconClickListener){
        mOnIconClickListener = onIconClickListener;
    }

    public void setOnSuggestBarVisibleListener(OnSuggestBarVisibleListener listener){
        mOnSuggestBarVisibleListener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // An offset of exactly 0 means the pager has come to rest with page position fully shown.
        if (positionOffset == 0){
            Fragment fragmentForPosition = mPagerAdapter.getItem(position);
           // Every page the adapter returns has to be a SuggestPageFragment for this cast to hold.
           List<Icon> listIcons = ((SuggestPageFragment)fragmentForPosition).getListIcons();
            // Cancelling the pending task means only the page that stays put for 250 ms gets
            // logged.
            if (mDelayedTask != null){
                mHandler.removeCallbacks(mDelayedTask);
            }
            mDelayedTask = new DelayedTask(suggestMode, listIcons, position);
            mHandler.postDelayed(mDelayedTask, 250);
        }
    }

    //Estadisticas para cuzz items montrados en cada página
    private void eventView(int numPage, List<Icon> listIcons){
        for (int i = 0; i < listIcons.size(); i++){
            int position = 1 + numPage * 4 + i;
            if (suggestMode == SuggestMode.REGULAR) {
                CuzzAnalyticsManager.get().statisticsCuzz("siv",
                        listIcons.get(i), String.valueOf(numPage + 1), String.valueOf(position));
            } else if(suggestMode == SuggestMode.FINDER){
                CuzzAnalyticsManager.get().statisticsCuzz("fiv",
                        listIcons.get(i), String.valueOf(numPage + 1), String.valueOf(position));
            }
        }
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public interface OnIconClickListener {
        public void onIconClicked(Icon icon);
    }

    public interface OnSuggestBarVisibleListener {
        public void onSuggestBarVisible();
    }

    /**
     * Static and holding its own copies of mode, list and page, so a later loadIcon changing
     * suggestMode does not alter a task already queued.
     */
    private static class DelayedTask implements Runnable {

        private SuggestMode mDelayedSuggestMode;
        private int mDelayedNumPage;
        private List<Icon> mDelayedList;

        public DelayedTask(SuggestMode suggestMode, List<Icon> listIcons, int numPage){
            mDelayedSuggestMode = suggestMode;
            mDelayedList = listIcons;
            mDelayedNumPage = numPage;
        }

        @Override
        public void run() {
            for (int i = 0; i < mDelayedList.size(); i++){
                // Positions count from 1 across pages of four; for page index 2 and i = 1 the
                // position is 1 + 8 + 1 = 10, logged with page label "3".
                int position = 1 + mDelayedNumPage * 4 + i;
                // Modes other than REGULAR and FINDER log nothing.
                if (mDelayedSuggestMode == SuggestMode.REGULAR) {
                    CuzzAnalyticsManager.get().statisticsCuzz("siv",
                            mDelayedList.get(i), String.valueOf(mDelayedNumPage + 1), String.valueOf(position));
                } else if(mDelayedSuggestMode == SuggestMode.FINDER){
                    CuzzAnalyticsManager.get().statisticsCuzz("fiv",
                            mDelayedList.get(i), String.valueOf(mDelayedNumPage + 1), String.valueOf(position));
                }
            }
        }
    }
}
