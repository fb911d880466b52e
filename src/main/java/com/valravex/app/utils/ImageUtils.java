/*
 * Hands the bitmap and radius unchanged to the shared library's ImageUtils, so the corners it
 * produces match that method's output exactly.
 */
package com.valravex.app.utils;

import android.graphics.Bitmap;

/**
 * Bitmap helpers of the app; the drawing itself is the one of the shared torravio ImageUtils
 */
public class ImageUtils {

    /**
     * Copy of the bitmap with its corners rounded to radius pixels
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radius) {
        return com.torravio.android.utils.images.ImageUtils.getRoundedCornerBitmap(bitmap, radius);
    }
}
