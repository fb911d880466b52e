/*
 * Abstract factory that reports a page type count and builds each page's Fragment by position.
 */
package com.valravex.app.ui.chats.keyboard;

import android.support.v4.app.Fragment;

public abstract class ViewPagerFragmentFactory {

    public abstract int getTypeCount();

    public abstract Fragment buildFragment(int position);
}
