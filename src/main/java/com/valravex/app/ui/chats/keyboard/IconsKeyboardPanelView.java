/*
 * Hosts a swipeable pager of icon pages with a tab strip, left and right arrows and a back button,
 * and passes icon taps and back presses on to listeners set by its owner. The constructor inflates
 * the layout, wires the views, then builds the pager adapter from the host activity's support
 * fragment manager. This view, which is an AdapterView.OnItemClickListener, is handed to that
 * adapter. A page-change listener keeps the tab strip in step with swipes. When a page comes to
 * rest, the listener sets the arrow visibility for that page, logs an analytics event and may show
 * a tutorial that appears only once.
 */
package com.valravex.app.ui.chats.keyboard;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valravex.app.R;
import com.valravex.app.adapters.IconsKeyboardPagerAdapter;
import com.valravex.app.bus.BusProvider;
import com.valravex.app.bus.LoadTutorialEvent;
import com.valravex.app.managers.AnalyticsManager;
import com.valravex.app.managers.PreferencesTutorialManager;
import com.valravex.app.model.Icon;
import com.valravex.app.ui.gallery.RotatingView;
import com.valravex.app.views.KeyboardCustomTabHostView;

/**
 * Presents a keyboard-like view that displays pages of icons the user can
 * pick from. App's components can use this to present a keyboard for
 * everything that needs the user to input an icon.
 */
public class IconsKeyboardPanelView extends LinearLayout
        implements AdapterView.OnItemClickListener, View.OnClickListener {

    private static final int TOAST_MORE_LONG = 10000;
    /**
     * Page index the pager opens on while the keyboard-icon tutorial has not been shown; settling
     * on this page fires that tutorial once.
     */
    private static final int PAGE_INIT_VIEWPAGER = 2;

    private ActionBarActivity mActivity;

    private ImageView mBackButton;
    private ViewPager mIconsPager;
    private IconsKeyboardPagerAdapter mPagerAdapter;

    private OnIconClickListener mOnIconClickListener;
    private OnIconsBackPressedListener mOnIconsBackPressedListener;
    private OnClickListener mOnIconViewClickListener;

    private KeyboardCustomTabHostView customTabHostView;

    private ImageView arrowLeft;
    private ImageView arrowRight;

    /**
     * Last scroll state reported by the pager; it is only compared with SCROLL_STATE_IDLE to clear
     * the tab-click flag.
     */
    private int stateScrollViewPager;

    private FragmentManager mFragmentManager;
    /**
     * Offscreen page limit: up to this many pages on each side of the current one stay alive
     * instead of being destroyed.
     */
    private static final int NUM_PAGE_CHARGED = 7;

    public IconsKeyboardPanelView(Context context) {
        this(context, null);
    }

    public IconsKeyboardPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Skipped in the layout editor, so in edit mode no views are wired and mPagerAdapter stays
        // null.
        if (!isInEditMode()) {
            // The context must be an ActionBarActivity, because its support fragment manager is
            // what the pager adapter is built from.
            mActivity = (ActionBarActivity) getContext();
            final View v = inflateView();
            if (v != null) {
                initViews(v);
                initIconTabs();
            }
        }
    }

    private View inflateView() {
        LayoutInflater inflater =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the layout's views become children of this panel and the
        // returned view is the panel itself.
        return inflater.inflate(R.layout.view_icons_keyboard, this, true);
    }

    private void initViews(View v) {
        mIconsPager = (ViewPager) v.findViewById(R.id.icons_pager);
        mIconsPager.setOffscreenPageLimit(NUM_PAGE_CHARGED);
        mBackButton = (ImageView) v.findViewById(R.id.icons_back);
        mBackButton.setOnClickListener(this);
        customTabHostView = (KeyboardCustomTabHostView) v.findViewById(R.id.customTabHost);
        arrowLeft = (ImageView) v.findViewById(R.id.arrowLeft);
        arrowRight = (ImageView) v.findViewById(R.id.arrowRight);
    }

    /**
     * Smooth-scrolls to page pos and updates the tab backgrounds straight away, rather than
     * waiting for onPageSelected.
     */
    public void setTab(int pos) {
        mIconsPager.setCurrentItem(pos, true);
        customTabHostView.chageBackgroundTabs(pos);
    }

    private void initIconTabs() {

        mFragmentManager = mActivity.getSupportFragmentManager();
        // The adapter receives this panel along with the fragment manager.
        mPagerAdapter = new IconsKeyboardPagerAdapter(mFragmentManager, this);
        mIconsPager.setAdapter(mPagerAdapter);
        customTabHostView.setViewPager(mIconsPager);

        mIconsPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
                // When a tab click started the scroll, the strip is not dragged along with the
                // pager; the flag is cleared once scrolling goes idle.
                if (!customTabHostView.isFlagOnClickTab()) {
                    customTabHostView.scrollTab(position, positionOffset);
                }
                // A non-zero offset means the pager sits between two pages, so the adapter is
                // notified. The per-page work below runs only when a page is fully settled, for
                // example offset 0.0 at position 3.
                if (positionOffset != 0) {
                    mPagerAdapter.notifyPageChanged();
                } else {
                    switch (position) {
                        // First page: there is nothing to its left, so only the right arrow shows.
                        case 0:
                            arrowRight.setVisibility(View.VISIBLE);
                            arrowLeft.setVisibility(View.INVISIBLE);

                            break;
                        case 1: {
                            AnalyticsManager.Instance.event("recent_keyboard");
                            arrowRight.setVisibility(View.VISIBLE);
                            arrowLeft.setVisibility(View.VISIBLE);
                            break;
                        }
                        case PAGE_INIT_VIEWPAGER: {
                            // A persisted flag makes this fire only the first time page 2 settles;
                            // the event goes out on the app bus under the keyboard-tutorial key.
                            if (!PreferencesTutorialManager.getShowKeyboardIconTutorial()) {
                                PreferencesTutorialManager.saveShowKeyboardIconTutorial(true);
                                BusProvider.getInstance()
                                        .post(new LoadTutorialEvent("navigation:showKeyboardTutorial"));
                            }
                            arrowRight.setVisibility(View.VISIBLE);
                            arrowLeft.setVisibility(View.VISIBLE);
                            AnalyticsManager.Instance.event("basics_keyboard");
                            break;
                        }
                        case 3: {
                            AnalyticsManager.Instance.event("sound_keyboard");
                            // Shown once: the preference is saved after the toasts, so later
                            // visits to page 3 skip them.
                            if (!PreferencesTutorialManager.getShowSoundTutorialPopup()) {
                                // Hack to show the toast for more time
                                for (int i = 0; i < 2; i++) {
                                    Toast.makeText(mActivity,
                                            mActivity.getString(R.string.popup_tutorial_sound_keyboard),
                                            Toast.LENGTH_LONG).show();
                                }
                                PreferencesTutorialManager.saveShowSoundTutorialPopup(true);
                            }
                            arrowLeft.setVisibility(View.VISIBLE);
                            arrowRight.setVisibility(View.VISIBLE);
                            break;
                        }
                        case 4: {
                            arrowLeft.setVisibility(View.VISIBLE);
                            arrowRight.setVisibility(View.VISIBLE);
                            AnalyticsManager.Instance.event("myicons_keyboard");
                            break;
                        }
                        case 5: {
                            arrowLeft.setVisibility(View.VISIBLE);
                            arrowRight.setVisibility(View.VISIBLE);
                            break;
                        }
                        case 6: {
                            arrowLeft.setVisibility(View.VISIBLE);
                            arrowRight.setVisibility(View.VISIBLE);
                            AnalyticsManager.Instance.event("trending_keyboard");

                        }
                        case 7: {
                            arrowLeft.setVisibility(View.VISIBLE);
                            arrowRight.setVisibility(View.INVISIBLE);

                        }
                        default: {
                            break;
                        }
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Tab backgrounds follow the selected page whether the change came from a swipe or
                // from setTab.
                customTabHostView.chageBackgroundTabs(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Idle marks the end of any scroll, including one started by a tab click, so the
                // strip may follow swipes again.
                stateScrollViewPager = state;
                if (stateScrollViewPager == ViewPager.SCROLL_STATE_IDLE) {
                    customTabHostView.setFlagOnClickTab(false);
                }
            }
        });

        // An initial notification, sent before any scroll has happened.
        mPagerAdapter.notifyPageChanged();

        // Until the keyboard tutorial has been shown, the pager opens on PAGE_INIT_VIEWPAGER, and
        // settling there fires that tutorial from onPageScrolled.
        if (!PreferencesTutorialManager.getShowKeyboardIconTutorial()) {
            mIconsPager.setCurrentItem(PAGE_INIT_VIEWPAGER);
        }
    }

    public void setOnIconClickListener(OnIconClickListener listener) {
        mOnIconClickListener = listener;
    }

    public void setOnIconViewClickListener(OnClickListener listener) {
        mOnIconViewClickListener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        if (mOnIconClickListener != null) {
            mOnIconClickListener.onIconClicked(((RotatingView) view).getIcon());
        }
        if (mOnIconViewClickListener != null) {
            mOnIconViewClickListener.onClick(view);
        }
        ((RotatingView) view).animateView();
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled, and it does nothing until setOnBackPressed has supplied
        // a listener.
        switch (v.getId()) {
            case R.id.icons_back:
                if (mOnIconsBackPressedListener != null) {
                    mOnIconsBackPressedListener.onIconsBackPressed();
                }
                break;

            default:
                break;
        }
    }

    public void setOnBackPressed(OnIconsBackPressedListener onIconsBackPressedListener) {
        mOnIconsBackPressedListener = onIconsBackPressedListener;
    }

    public void setPhrasesEnabled(boolean enabled) {
        // Forwarded to the pager adapter, which is created only outside edit mode.
        mPagerAdapter.setPhrasesEnabled(enabled);
    }

    /**
     * Notified when the panel's back button is pressed.
     */
    public interface OnIconsBackPressedListener {
        void onIconsBackPressed();
    }

    /**
     * Receives the Icon behind a tapped grid item.
     */
    public interface OnIconClickListener {
        void onIconClicked(Icon icon);
    }
}
