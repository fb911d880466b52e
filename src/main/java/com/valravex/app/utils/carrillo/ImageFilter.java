/*
 * Applies one configured transformation to a bitmap through ImageUtils: rounded corners or a blur,
 * both given mValue, or a circle crop that ignores mValue.
 */
package com.valravex.app.utils.carrillo;

import android.graphics.Bitmap;

import com.torravio.android.utils.state.ContextManager;

public class ImageFilter {

    public static final int TYPE_ROUND = 1;
    public static final int TYPE_BLUR = 2;
    public static final int TYPE_CIRCLE = 3;

    private int mType;
    private float mValue;

    public ImageFilter(int type, float value) {
        mType = type;
        mValue = value;
    }

    /**
     * Any type other than the three constants skips the switch and returns bmp unchanged. The blur
     * takes the global context from ContextManager.
     */
    public Bitmap filter(Bitmap bmp) {
        switch (mType) {
            case TYPE_ROUND:
                bmp = ImageUtils.getRoundedCornerBitmap(bmp, mValue);
                break;
            case TYPE_BLUR:
                bmp = ImageUtils.createBlurredBitmap(ContextManager.get(), bmp, mValue);
                break;
            case TYPE_CIRCLE:
                bmp = ImageUtils.getBitmapInCircle(bmp);
                break;
        }
        return bmp;
    }
}
