/*
 * Callback for image loads: onSuccess must be implemented, while onFail defaults to doing nothing.
 */
package com.valravex.app.utils.carrillo.helpers;

import com.valravex.app.utils.carrillo.widgets.RecyclingBitmapDrawable;

public abstract class AbstractImageRequest {
    public static final int ERROR_LOADING_IMAGE = 0;

    public abstract void onSuccess(String url, RecyclingBitmapDrawable drawable);

    public void onFail(String url, int error) {
    }

}
