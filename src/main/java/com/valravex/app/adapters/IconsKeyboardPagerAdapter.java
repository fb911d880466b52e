/*
 * Supplies the tabbed pages of an icon keyboard. A factory, given this adapter and the item click
 * listener, builds each page fragment and decides the page count. The tab icons and titles come
 * from two parallel resource arrays indexed by position, so each array needs at least as many
 * entries as the factory reports. notifyDataSetChanged raises a dirty flag. getItemPosition then
 * reports the next more-icons section fragment it sees as gone, so the pager rebuilds that page
 * through the factory.
 */
package com.valravex.app.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.widget.AdapterView;

import com.valravex.app.R;
import com.valravex.app.ui.chats.keyboard.IconsKeyboardFragmentFactory;
import com.valravex.app.ui.chats.keyboard.MoreIconsPageFragment;
import com.valravex.app.ui.chats.keyboard.PublicIconsPageFragment;
import com.valravex.app.ui.chats.keyboard.SetPhrasesPageFragment;
import com.torravio.android.utils.resources.TypedArrayUtils;
import com.torravio.android.utils.state.ContextManager;
import com.viewpagerindicator.IconPagerAdapter;

public class IconsKeyboardPagerAdapter extends FragmentStatePagerAdapter implements
        IconPagerAdapter {

    private IconsKeyboardFragmentFactory mFactory;
    /**
     * Set by notifyDataSetChanged and cleared by the first getItemPosition call that meets a
     * more-icons section fragment, so at most one such fragment is replaced per notification.
     */
    private boolean isDirty = false;

    private int[] mIcons;
    private String[] mTitle;

    public IconsKeyboardPagerAdapter(FragmentManager fm, AdapterView.OnItemClickListener listener) {
        super(fm);

        mFactory = new IconsKeyboardFragmentFactory(this, listener);

        mIcons = TypedArrayUtils.getResourcesArray(R.array.keyboard_icons);
        mTitle = ContextManager.get().getResources().getStringArray(R.array.keyboard_titles);
    }

    @Override
    public int getIconResId(int index) {
        return mIcons[index];
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitle[position];
    }

    @Override
    public Fragment getItem(int i) {
        return mFactory.buildFragment(i);
    }

    @Override
    public int getCount() {
        return mFactory.getTypeCount();
    }

    @Override
    public int getItemPosition(Object object) {
        // The pager asks this for each live fragment; POSITION_NONE makes it destroy the fragment
        // and call getItem again for that position, while POSITION_UNCHANGED keeps it.
        if (isDirty && isMoreIconsSectionFragment(object)) {
            isDirty = false;
            return POSITION_NONE;
        }

        return POSITION_UNCHANGED;
    }

    private boolean isMoreIconsSectionFragment(Object object) {
        return object instanceof PublicIconsPageFragment ||
                object instanceof SetPhrasesPageFragment || object instanceof MoreIconsPageFragment;
    }

    @Override
    public void notifyDataSetChanged() {
        // The flag is set before the super call because the pager's data-change handling calls
        // getItemPosition from inside it.
        isDirty = true;
        super.notifyDataSetChanged();
    }

    public void notifyPageChanged() {
        // Resets the factory's more-icons type to MAIN without calling notifyDataSetChanged, so
        // visible pages are not rebuilt by this call alone.
        mFactory.setMoreIconsType(IconsKeyboardFragmentFactory.MoreIconsType.MAIN);
    }

    public void setPhrasesEnabled(boolean enableAddPhrase) {
        mFactory.setPhrasesCreationEnabled(enableAddPhrase);
    }
}
