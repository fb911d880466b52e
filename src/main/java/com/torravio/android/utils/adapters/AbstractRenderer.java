/*
 * Base for per-item renderers: holds the context, the item and the recycled view passed in, and
 * subclasses build or reuse a row view in render().
 */
package com.torravio.android.utils.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public abstract class AbstractRenderer<T> {
    protected Context mContext;
    protected View mView;
    private LayoutInflater mLayoutInflater;
    protected T mContent;

    protected AbstractRenderer(Context context, T content, View recycledView) {
        this.mContext = context;
        this.mContent = content;
        this.mView = recycledView;
    }

    public abstract View render();
}
