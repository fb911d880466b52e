package com.torravio.android.utils.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Abstract class that lets you render the views of a ListView dynamically,
 * creating a renderer for each item
 */
public abstract class AbstractRendererBuilder<T> {

    protected Context mContext;

    public AbstractRendererBuilder(Context context) {
        this.mContext = context;
    }

    public int getViewTypeCount() {
        return 1;
    };
    
    public int getViewItemType(T item) {
        return 0;
    };

    /**
     * Called once per getView, so a new renderer is created for every row bind.
     */
    public AbstractRenderer<T> createRenderer(View convertView, T item, ViewGroup parent) {
        return generateRendererFromItem(mContext, item, convertView, parent);
    };

    protected abstract AbstractRenderer<T> generateRendererFromItem(Context context,
            T mItem, View convertView, ViewGroup parent);

    /**
     * -1 tells RendererAdapter to fall back to the row position as the id.
     */
    public long getItemId(T item) {
        return -1;
    };
}
