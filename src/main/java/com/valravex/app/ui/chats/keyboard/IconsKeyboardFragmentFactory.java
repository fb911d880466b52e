/*
 * Builds the fragment for each of the icons keyboard's seven pager page types, chosen by index.
 * The public-icons slot holds the "more icons" menu, public icons or set phrases, whichever
 * moreIconsType selects. Taps in the menu switch that type and notify the pager adapter. Every
 * page that implements ClickableItemsAdapterView gets the same item click listener.
 */
package com.valravex.app.ui.chats.keyboard;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.widget.AdapterView;

public class IconsKeyboardFragmentFactory extends ViewPagerFragmentFactory implements MoreIconsPageFragment.Listener {
    /**
     * Page types are the index passed to buildFragment; getTypeCount's 7 must stay equal to their
     * number, covering 0 to 6.
     */
    private static final int CREATE_ICONS = 0;
    private static final int RECENT_ICONS = 1;
    private static final int BASIC_ICONS = 2;
    private static final int SOUND_ICONS = 3;
    private static final int MY_ICONS = 4;
    private static final int PUBLIC_ICONS = 5;
    private static final int TRENDING_ICONS = 6;
    private final AdapterView.OnItemClickListener mItemClickListener;
    private FragmentStatePagerAdapter mAdapter;
    /**
     * Starts at MAIN, the menu page.
     */
    private MoreIconsType moreIconsType;
    /**
     * Whether the "more icons" page offers the set phrases.
     */
    private boolean mSetPhrasesCreationEnabled = true;

    public IconsKeyboardFragmentFactory(FragmentStatePagerAdapter adapter, AdapterView.OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
        mAdapter = adapter;
        moreIconsType = MoreIconsType.MAIN;
    }

    /**
     * Notifies the adapter only on a real change, so repeated taps on the same choice cause no
     * refresh.
     */
    public void setMoreIconsType(MoreIconsType moreIconsType) {
        if (this.moreIconsType != moreIconsType) {
            this.moreIconsType = moreIconsType;
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Read only when a menu page is built, so a change applies from the next build.
     */
    public void setPhrasesCreationEnabled(boolean phrasesCreationEnabled) {
        this.mSetPhrasesCreationEnabled = phrasesCreationEnabled;
    }

    @Override
    public Fragment buildFragment(int type) {
        Fragment f = null;
        switch (type) {
            case CREATE_ICONS:
                f = KeyboardCreateIconFragment.newInstance();
                break;
            case RECENT_ICONS:
                f = RecentIconsPageFragment.newInstance();
                break;
            case BASIC_ICONS:
                f = BasicIconsPageFragment.newInstance();
                break;
            case SOUND_ICONS:
                f = SoundIconsPageFragment.newInstance();
                break;
            case MY_ICONS:
                f = MyIconsPageFragment.newInstance();
                break;
            case PUBLIC_ICONS:
                // The "more icons" page: its links first, then the public icons or the set phrases
                if (moreIconsType == MoreIconsType.MAIN) {
                    // The factory listens to the menu so its choices can swap this slot's content.
                    f = MoreIconsPageFragment.newInstance(mSetPhrasesCreationEnabled);
                    ((MoreIconsPageFragment) f).setListener(this);
                } else if (moreIconsType == MoreIconsType.SET_PHRASES) {
                    f = SetPhrasesPageFragment.newInstance();
                } else {
                    f = PublicIconsPageFragment.newInstance();
                }
                break;
            case TRENDING_ICONS:
                f = TrendingIconsPageFragment.newInstance();
                break;
            default:
                break;
        }
        // An unknown type falls through and returns null, which the instanceof check also skips.
        if (f instanceof ClickableItemsAdapterView) {
            ((ClickableItemsAdapterView) f).setOnItemClickListener(mItemClickListener);
        }
        return f;
    }

    @Override
    public int getTypeCount() {
        return 7;
    }

    /**
     * Menu choices switch the slot's content through setMoreIconsType.
     */
    @Override
    public void onPublicIconsClicked() {
        setMoreIconsType(MoreIconsType.PUBLIC);
    }

    @Override
    public void onSetPhrasesClicked() {
        setMoreIconsType(MoreIconsType.SET_PHRASES);
    }

    public enum MoreIconsType {
        MAIN,
        PUBLIC,
        SET_PHRASES,
    }
}
