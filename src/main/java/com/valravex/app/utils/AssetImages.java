/*
 * Decodes image files from the basic_icons folder of the app assets into drawables. It keeps a
 * weak reference to each decoded bitmap by file name, so recycleBitmaps can recycle those still
 * reachable.
 */
package com.valravex.app.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AssetImages {

    private HashMap<String, WeakReference<Bitmap>> mBitmaps;

    /**
     * Decodes the file afresh on every call, replacing any earlier map entry for that name. Any
     * failure, such as a missing asset, is printed and yields null, and the returned drawable is
     * held only weakly.
     */
    public WeakReference<Drawable> getAssetImage(Context context, String filename) {
        WeakReference<Bitmap> bitmap = null;
        try {
            if (mBitmaps == null) {
                mBitmaps = new HashMap<String, WeakReference<Bitmap>>();
            }

            AssetManager assetManager = context.getResources().getAssets();
            InputStream buf = new BufferedInputStream(assetManager.open("basic_icons/" + filename));

            bitmap = new WeakReference<>(BitmapFactory.decodeStream(buf));
            mBitmaps.put(filename, bitmap);

            buf.close();

            return new WeakReference<Drawable>(new BitmapDrawable(context.getResources(), bitmap.get()));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Needs a prior getAssetImage call, since that call creates the map. Bitmaps already collected
     * are skipped, and the map is emptied afterwards.
     */
    public void recycleBitmaps() {
        Iterator<?> itr = mBitmaps.entrySet().iterator();
        Bitmap bitmap = null;
        while (itr.hasNext()) {
            Map.Entry mEntry = (Map.Entry) itr.next();
            System.out.println("Eliminar:" + mEntry.getKey());
            if (mBitmaps.get(mEntry.getKey()).get() != null) {
                bitmap = mBitmaps.get(mEntry.getKey()).get();

                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
        }
        mBitmaps.clear();
    }

}
