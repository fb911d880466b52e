/*
 * Both public methods share decodeScaled. It first reads only the bounds, to reject tiny images
 * and pick a power-of-two sample size. It then decodes for real and applies one matrix that holds
 * both the exact downscale and the rotation from getOrientation, through transform.
 * scaleFromMediaUri writes the result as a JPEG to a new path and recycles the bitmap;
 * getScaledBitmapFromMediaUri returns it to the caller, mirrored for the front camera.
 */
package com.valravex.app.images;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera.CameraInfo;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.valravex.app.model.MimeType;
import com.valravex.app.utils.Utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked or captured image into the image that is sent: at most MAX_SIZE pixels on its
 * longer side, turned upright and saved as a JPEG in the images folder.
 */
public class ImageScaler {

    /**
     * Limit on the longer side in pixels, e.g. 4000x3000 becomes 1280x960.
     */
    private static final int MAX_SIZE = 1280;
    /**
     * Images with a side shorter than this are refused as too small.
     */
    private static final int MIN_SIZE = 50;
    private static final int JPEG_QUALITY = 80;

    /**
     * Returns the path of the scaled copy, or null when the image is too small or can't be
     * decoded. A Uri that can't be opened throws.
     */
    public String scaleFromMediaUri(Context context, Uri uri) throws IOException {
        Bitmap bitmap = decodeScaled(context, uri);
        if (bitmap == null) {
            return null;
        }

        Utils.initImagesFolders();
        String path = Utils.getNameFileByMimeType(MimeType.IMAGE);
        OutputStream out = new FileOutputStream(path);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        } finally {
            // The finally closes the file and recycles the bitmap even if compress throws, so the
            // bitmap is never used after this method.
            out.close();
            bitmap.recycle();
        }
        return path;
    }

    /**
     * The bitmap for the preview before sending, scaled as the sent image will be. A front-camera
     * shot is shown mirrored, as the camera preview showed it. Returns null when the image can't
     * be read.
     */
    public Bitmap getScaledBitmapFromMediaUri(Context context, Uri uri, Integer camera) {
        Bitmap bitmap;
        try {
            bitmap = decodeScaled(context, uri);
        } catch (IOException e) {
            return null;
        }

        if (bitmap != null && camera != null && camera == CameraInfo.CAMERA_FACING_FRONT) {
            Matrix matrix = new Matrix();
            // preScale(-1, 1) flips the image horizontally about x = 0; createBitmap then shifts
            // the result back into view.
            matrix.preScale(-1, 1);
            bitmap = transform(bitmap, matrix);
        }
        return bitmap;
    }

    private Bitmap decodeScaled(Context context, Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only reads the header size and allocates no pixels. A stream that can't
        // be decoded leaves outWidth and outHeight at -1, which is below MIN_SIZE and also returns
        // null.
        options.inJustDecodeBounds = true;
        decode(context, uri, options);
        if (options.outWidth < MIN_SIZE || options.outHeight < MIN_SIZE) {
            return null;
        }

        // Power of two sampling first, down to no less than MAX_SIZE, then an exact scale.
        int longSide = Math.max(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        // Doubles while half of the current sampled side still reaches MAX_SIZE, so the sampled
        // long side stays at least MAX_SIZE. E.g. 4000: 4000 / 2 = 2000 >= 1280 gives 2; 4000 / 4
        // = 1000 < 1280 stops, so the decode is about 2000 wide.
        while (longSide / (options.inSampleSize * 2) >= MAX_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = decode(context, uri, options);
        if (bitmap == null) {
            return null;
        }

        Matrix matrix = new Matrix();
        // Read again from the decoded bitmap, since sampling can round the size.
        longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longSide > MAX_SIZE) {
            float scale = MAX_SIZE / (float) longSide;
            matrix.postScale(scale, scale);
        }
        // Rotating after scaling turns the image about the origin; createBitmap moves it back into
        // positive coordinates.
        matrix.postRotate(getOrientation(context, uri));
        return transform(bitmap, matrix);
    }

    private Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        // Opened afresh for each pass, because the bounds pass consumes the stream. A Uri that
        // can't be opened throws FileNotFoundException.
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    private Bitmap transform(Bitmap bitmap, Matrix matrix) {
        // An identity matrix means no scaling, mirroring or rotation, so the same bitmap is
        // returned and no copy is made.
        if (matrix.isIdentity()) {
            return bitmap;
        }
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap can return the source itself; recycling it in that case would destroy the
        // result.
        if (result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }

    /**
     * Degrees to turn the image upright: from the media store for a content Uri, from the EXIF
     * data for a file. 0 when neither says.
     */
    private int getOrientation(Context context, Uri uri) {
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri,
                        new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getInt(0);
                }
            } catch (Exception e) {
                // Providers outside the media store have no orientation column.
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return 0;
        }

        try {
            // For a Uri that is not a content Uri, the path is read as a file. EXIF codes other
            // than the three rotations, such as the mirrored ones, give 0.
            ExifInterface exif = new ExifInterface(uri.getPath());
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
