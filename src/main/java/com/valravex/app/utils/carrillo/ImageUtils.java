/*
 * Stateless bitmap operations: sampled decoding from a file, rounded-corner and circular crops,
 * and a blur method picked by platform version. Both crops draw through shaderPaint onto a new
 * ARGB_8888 canvas, so everything outside the drawn shape stays transparent.
 */
package com.valravex.app.utils.carrillo;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.TypedValue;

import com.torravio.android.utils.resources.VersionUtils;

/**
 * Bitmap helpers for the image loader and its filters. Every filter returns a new bitmap and
 * leaves the one it was given alone.
 */
public class ImageUtils {

    /**
     * The largest radius the RenderScript blur accepts.
     */
    private static final float MAX_BLUR_RADIUS = 25f;

    public static float getPx(int dp) {
        // Uses Resources.getSystem(), so it needs no Context.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                Resources.getSystem().getDisplayMetrics());
    }

    /**
     * Decodes the file sampled down by a power of two, to no less than reqWidth x reqHeight.
     */
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, decodeFile returns no bitmap and only fills in outWidth and
        // outHeight.
        BitmapFactory.decodeFile(path, options);

        options.inSampleSize = 1;
        // A zero or negative requested dimension leaves the sample size at 1, so the full-size
        // image is decoded.
        if (reqWidth > 0 && reqHeight > 0) {
            // Doubles the sample size while one more halving would still meet both minimums. For
            // example, a 4000x3000 image with a 1000x700 request stops at 4, giving 1000x750,
            // because 8 would give 500x375.
            while (options.outWidth / (options.inSampleSize * 2) >= reqWidth
                    && options.outHeight / (options.inSampleSize * 2) >= reqHeight) {
                options.inSampleSize *= 2;
            }
        }

        options.inJustDecodeBounds = false;
        // Returns null when the file cannot be decoded.
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float radius) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // The rounded rectangle covers the whole bitmap, so only the four corners are cut away.
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius,
                shaderPaint(bitmap));
        return output;
    }

    /**
     * The largest centred circle that fits in the bitmap, on a square transparent bitmap.
     */
    public static Bitmap getBitmapInCircle(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // Shifts the canvas so the source's centre lands on the square's centre. For example, a
        // 200x100 source gives a 100x100 square, and a horizontal shift of -50 moves the circle
        // around (100,50) to (50,50).
        canvas.translate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        canvas.drawCircle(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, size / 2f, shaderPaint(bitmap));
        return output;
    }

    /**
     * Blurs with RenderScript from Jelly Bean MR1 on; older versions get a coarser blur by scaling
     * the bitmap down by the radius and back up with filtering.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static Bitmap createBlurredBitmap(Context context, Bitmap bitmap, float radius) {
        if (!VersionUtils.isPostJellyBeanMR1()) {
            // The fallback scale factor is the radius rounded, with a minimum of 1. For example,
            // radius 8 on a 400x300 bitmap gives 50x37, which is then scaled back to 400x300.
            int factor = Math.max(1, Math.round(radius));
            Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / factor),
                    Math.max(1, bitmap.getHeight() / factor), true);
            Bitmap output = Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), true);
            // createScaledBitmap can return its own input when the size does not change, so small
            // is recycled only when a separate bitmap came back.
            if (small != output) {
                small.recycle();
            }
            return output;
        }

        // A mutable ARGB_8888 copy serves as both the blur's source and its destination, so the
        // caller's bitmap is never written to.
        Bitmap output = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        RenderScript rs = RenderScript.create(context);
        try {
            Allocation input = Allocation.createFromBitmap(rs, output);
            Allocation result = Allocation.createTyped(rs, input.getType());
            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            // A radius of zero or less becomes 0.1, keeping the value inside the range the
            // intrinsic accepts.
            script.setRadius(Math.max(0.1f, Math.min(radius, MAX_BLUR_RADIUS)));
            script.setInput(input);
            script.forEach(result);
            result.copyTo(output);
            script.destroy();
            result.destroy();
            input.destroy();
        } finally {
            // The RenderScript context is destroyed even when the script throws.
            rs.destroy();
        }
        return output;
    }

    private static Paint shaderPaint(Bitmap bitmap) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLAMP would repeat edge pixels outside the bitmap, though both shapes drawn stay within
        // its bounds.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        return paint;
    }
}
