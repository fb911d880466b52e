package com.valravex.app.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Shows images with rounded corners and a border of the given width and colour around them
 */
public class CustomRoundedBitmapDisplayer extends RoundedBitmapDisplayer {

    private final int mBorderWidth;
    private final int mBorderColor;

    public CustomRoundedBitmapDisplayer(int cornerRadiusPixels, int borderWidth, int borderColor) {
        // The image is drawn inside a margin as wide as the border
        super(cornerRadiusPixels, borderWidth);
        mBorderWidth = borderWidth;
        mBorderColor = borderColor;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        imageAware.setImageDrawable(new BorderedDrawable(bitmap, cornerRadius, margin,
                mBorderWidth, mBorderColor));
    }

    protected static class BorderedDrawable extends RoundedDrawable {

        private final Paint mBorderPaint;

        public BorderedDrawable(Bitmap bitmap, int cornerRadius, int margin, int borderWidth,
                int borderColor) {
            super(bitmap, cornerRadius, margin);
            mBorderPaint = new Paint();
            mBorderPaint.setAntiAlias(true);
            mBorderPaint.setStyle(Paint.Style.STROKE);
            mBorderPaint.setStrokeWidth(borderWidth);
            mBorderPaint.setColor(borderColor);
        }

        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);
            canvas.drawRoundRect(mRect, cornerRadius, cornerRadius, mBorderPaint);
        }
    }
}
