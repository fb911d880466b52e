/*
 * Holds two independent helpers. getRoundedCornerBitmap first paints a rounded mask and then draws
 * the source through it, so the order of its draw calls matters.
 */
package com.torravio.android.utils.images;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Bitmap helpers. Each returns a new bitmap and leaves the given one as it is.
 */
public class ImageUtils {

  /**
   * Scales the bitmap to exactly width x height pixels, with filtering
   */
  public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
    // The aspect ratio is not kept, so e.g. 200x100 to 50x50 squashes the image; filter true
    // smooths the scaling.
    return Bitmap.createScaledBitmap(bitmap, width, height, true);
  }

  /**
   * Copy of the bitmap with its corners rounded to radius pixels; outside them it is transparent
   */
  public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radius) {
    Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
        Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(output);

    Paint paint = new Paint();
    paint.setAntiAlias(true);
    Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    // Clears the new bitmap to fully transparent, so the corners outside the mask stay
    // transparent.
    canvas.drawARGB(0, 0, 0, 0);
    canvas.drawRoundRect(new RectF(rect), radius, radius, paint);

    // Only the pixels inside the rounded rectangle drawn above are kept
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    // With SRC_IN each source pixel takes the alpha already drawn, so the rounded mask must be
    // drawn first or nothing would show.
    canvas.drawBitmap(bitmap, rect, rect, paint);
    return output;
  }
}
