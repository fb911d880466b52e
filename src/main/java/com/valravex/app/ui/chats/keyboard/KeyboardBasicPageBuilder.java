/*
 * Builds one keyboard page: it inflates a grid layout and fills the grid with the icons given to
 * setIcons. Call setIcons before build; each build creates a new adapter over that list.
 */
package com.valravex.app.ui.chats.keyboard;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.valravex.app.R;
import com.valravex.app.adapters.GalleryIconsAdapter;
import com.valravex.app.model.Icon;

import java.util.List;

/**
 * Configured by chaining setIcons and then calling build.
 */
public class KeyboardBasicPageBuilder {

    private Activity mActivity;
    private LayoutInflater mInflater;
    private ViewGroup mContainer;

    private List<Icon> mIcons;

    public KeyboardBasicPageBuilder(FragmentActivity activity, ViewGroup container,
                                    LayoutInflater inflater) {
        mActivity = activity;
        mInflater = inflater;
        mContainer = container;
    }

    public KeyboardBasicPageBuilder setIcons(List<Icon> icons) {
        mIcons = icons;
        return this;
    }

    public View build() {
        // attachToRoot is false, so the container only supplies layout parameters and the caller
        // adds the returned view itself.
        View view = mInflater.inflate(R.layout.keyboard_icons_page, mContainer, false);
        if (view != null) {
            GridView grid = (GridView) view.findViewById(R.id.gridview);
            // If either the layout or its grid is missing, the view is returned without an
            // adapter.
            if (grid != null) {
                GalleryIconsAdapter adapter = new GalleryIconsAdapter(mActivity, mIcons, false);
                grid.setAdapter(adapter);
            }
        }


        return view;
    }


}
