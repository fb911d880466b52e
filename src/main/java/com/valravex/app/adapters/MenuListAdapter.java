/*
 * Feeds the navigation drawer list from three parallel resource arrays of labels, normal icons and
 * highlighted icons, all indexed by position, with the count taken from the label array.
 * setSelectedItem stores one selected position and refreshes the list. That row is then drawn with
 * the highlighted icon, bold font and cyan text; every other row gets the plain icon, regular font
 * and white text.
 */
package com.valravex.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valravex.app.R;
import com.torravio.android.utils.resources.TypedArrayUtils;
import com.torravio.android.utils.resources.TypefaceUtils;

public class MenuListAdapter extends BaseAdapter {

    private final int[] mItems;
    private final int[] mIcons;
    private final int[] mIconsOn;
    private Context mContext;
    /**
     * -1 means no row is selected, since no position equals it.
     */
    private int mSelected = -1;

    public MenuListAdapter(Context context) {
        mContext = context;

        mItems = TypedArrayUtils.getResourcesArray(R.array.menu_items);
        mIcons = TypedArrayUtils.getResourcesArray(R.array.menu_icons);
        mIconsOn = TypedArrayUtils.getResourcesArray(R.array.menu_icons_on);
    }

    @Override
    public int getCount() {
        return mItems.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the label's string resource id, boxed, not the text itself.
        return mItems[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call instead of reusing convertView, so no state carries
        // over from another position.
        TextView text = (TextView)LayoutInflater.from(mContext).
                inflate(R.layout.item_menu_drawer, parent, false);

        if (text != null) {
            boolean isSelected = (mSelected == position);
            text.setCompoundDrawablesWithIntrinsicBounds(
                    isSelected ? mIconsOn[position] : mIcons [position], 0, 0, 0);

            // The label is upper-cased with the default locale.
            text.setText(mContext.getString(mItems[position]).toUpperCase());
            TypefaceUtils.setTypeface(isSelected ? "fonts/Lato-Bold.ttf" : "fonts/Lato-Regular.ttf", text);
            text.setTextColor(
                    mContext.getResources().getColor(isSelected ? R.color.cyan : R.color.white));
        }
        return text;
    }

    public void setSelectedItem(int selected) {
        mSelected = selected;
        this.notifyDataSetChanged();
    }
}
