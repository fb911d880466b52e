/*
 * Every image change goes through setImageDrawable, including the clearing done on detach. So each
 * drawable gets one displayed call when set and one not-displayed call when replaced. Drawables
 * nested in a LayerDrawable are reached by recursion.
 */
package com.valravex.app.utils.carrillo.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that tells a RecyclingBitmapDrawable when it is shown and when it stops being shown
 * (a new drawable, or the view leaving the window), and remembers the URL of the image it waits
 * for, so a late result for an older request can be dropped.
 */
public class RecyclingImageView extends ImageView {

    private String mWaitingFor;

    public RecyclingImageView(Context context) {
        super(context);
    }

    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getWaitingFor() {
        return mWaitingFor;
    }

    public void setWaitingFor(String url) {
        mWaitingFor = url;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing through setImageDrawable(null) counts the current drawable out, so a detached
        // view no longer holds its bitmap back from recycling.
        setImageDrawable(null);
        super.onDetachedFromWindow();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        final Drawable previousDrawable = getDrawable();

        super.setImageDrawable(drawable);

        // The new drawable is counted in before the old one is counted out. Setting the same
        // drawable again moves its count 1, 2, 1, so it never touches zero and is never recycled
        // in between.
        notifyDrawable(drawable, true);
        notifyDrawable(previousDrawable, false);
    }

    /**
     * Also reaches the layers of a TransitionDrawable used to fade an image in.
     */
    private static void notifyDrawable(Drawable drawable, final boolean isDisplayed) {
        // null and plain drawables match neither branch and are skipped, so a view with no
        // previous image adds nothing.
        if (drawable instanceof RecyclingBitmapDrawable) {
            ((RecyclingBitmapDrawable) drawable).setIsDisplayed(isDisplayed);
        } else if (drawable instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) drawable;
            for (int i = 0, z = layerDrawable.getNumberOfLayers(); i < z; i++) {
                notifyDrawable(layerDrawable.getDrawable(i), isDisplayed);
            }
        }
    }
}
