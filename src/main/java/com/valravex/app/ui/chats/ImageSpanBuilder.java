/*
 * Turns a bitmap into an ImageSpan for text: the image gets rounded corners, a transparent border
 * of mPadding on every side, an optional drawable resource drawn over its top-left corner, and is
 * finally resized to mPixelSize in both dimensions.
 */
package com.valravex.app.ui.chats;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.text.style.ImageSpan;

import com.valravex.app.R;
import com.torravio.android.utils.images.ImageUtils;

public class ImageSpanBuilder {

    private Context mContext;
    private final int mPixelSize;
    private final int mPixelRadius;
    private final int mPadding;

    public ImageSpanBuilder(Context context, int pixelSize) {
        mContext = context;
        mPixelRadius = mContext.getResources().getDimensionPixelSize(R.dimen.default_radius);
        mPixelSize = pixelSize;
        mPadding = mContext.getResources().getDimensionPixelOffset(R.dimen.special_icon_padding);
    }

    public ImageSpan build(Bitmap bitmap) {
        // -1 is the marker for no overlay, checked in getSpecialIconBitmap.
        return build(bitmap, -1);
    }

    public ImageSpan build(Bitmap bitmap, int specialIconImageIntRes) {

        Bitmap bitmapSpecial = getSpecialIconBitmap(specialIconImageIntRes);

        Bitmap roundedBitmap = getRoundedBitmap(bitmap);
        // A 100x80 rounded bitmap with mPadding 6 gives a 112x92 canvas; ARGB_8888 keeps the
        // border transparent.
        Bitmap paddingBitmap = Bitmap.createBitmap(roundedBitmap.getWidth() + (mPadding * 2),
                roundedBitmap.getHeight() + (mPadding * 2), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(paddingBitmap);
        canvas.drawBitmap(roundedBitmap, mPadding, mPadding, null);
        if (bitmapSpecial != null) {
            // Drawn after the image at the canvas origin, so the overlay sits on top of the border
            // and the image corner.
            canvas.drawBitmap(bitmapSpecial, 0, 0, null);
        }

        Bitmap imageBitmap = ImageUtils.resizeBitmap(paddingBitmap, mPixelSize, mPixelSize);

        return new ImageSpan(mContext, imageBitmap);
    }

    private Bitmap getSpecialIconBitmap(int specialIconImageIntRes) {

        Bitmap bitmapSpecial = null;
        if (specialIconImageIntRes != -1) {
            // The resource must resolve to a BitmapDrawable, or this cast throws.
            BitmapDrawable drawable = (BitmapDrawable) mContext.getResources().getDrawable(specialIconImageIntRes);
            if (drawable != null) {
                bitmapSpecial = drawable.getBitmap();
            }
        }

        return bitmapSpecial;
    }

    private Bitmap getRoundedBitmap(Bitmap bitmap) {
        return com.valravex.app.utils.ImageUtils.getRoundedCornerBitmap(bitmap, mPixelRadius);
    }
}
