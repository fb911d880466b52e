/*
 * Feeds a list of items to a ListView and hands per-row work to a renderer builder. getView asks
 * the builder for a renderer for the item and returns its rendered view. View types and ids also
 * come from the builder.
 */
package com.torravio.android.utils.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Generic adapter for rendering ListView elements. This adapter lets you
 * build a ListView rendering your views with a renderer for each row
 */
public class RendererAdapter<T> extends BaseAdapter {

    private AbstractRendererBuilder<T> mRendererBuilder;
    private List<T> mItems;

    public RendererAdapter(AbstractRendererBuilder<T> _renderBuilder, List<T> _items) {
        this.mRendererBuilder = _renderBuilder;
        this.mItems = _items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return mItems != null ? mItems.size() : 0;
    }

    @Override
	public Object getItem(int position) {
        return mItems != null ? mItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        long id = mRendererBuilder.getItemId(mItems.get(position));
        // The builder's default id is -1, which means no id, so the position is used instead, e.g.
        // the item at position 3 gets id 3.
        if (id == -1) {
            id = (long) position;
        }
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AbstractRenderer<T> renderer = mRendererBuilder.createRenderer(convertView,
                mItems.get(position), parent);
        // A new renderer is created for every call; reuse comes only from the convertView it
        // receives.
        return renderer.render();
    }

    @Override
    public int getItemViewType(int position) {
        return mRendererBuilder.getViewItemType(mItems.get(position));
    }

    @Override
    public int getViewTypeCount() {
        return mRendererBuilder.getViewTypeCount();
    }

    public void updateItems(List<T> items) {
        // Only swaps the reference, so callers must call notifyDataSetChanged for the list to
        // redraw.
        mItems = items;
    }

}
