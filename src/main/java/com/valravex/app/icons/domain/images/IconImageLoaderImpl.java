/*
 * Makes sure an icon's image is available and answers through an AsyncHandler<Boolean>. Types 0
 * and 1 succeed at once. Other icons are checked in ImagesCache by icon path; on a miss the image
 * is requested from IconsServer by icon id and stored in the cache under that path, and the caller
 * gets the Boolean the cache's put reports. A null bitmap from the server yields false.
 */
package com.valravex.app.icons.domain.images;

import android.graphics.Bitmap;

import com.valravex.app.async.AsyncHandler;
import com.valravex.app.icons.domain.model.LocalizedIcon;
import com.valravex.app.icons.framework.cache.ImagesCache;
import com.valravex.app.icons.framework.server.IconsServer;
import com.torravio.android.utils.logging.LogD;

import javax.inject.Inject;

public class IconImageLoaderImpl implements IconImageLoader {
    private static final String TAG=IconImageLoaderImpl.class.getSimpleName();
    private IconsServer server;
    private ImagesCache cache;

    @Inject
    public IconImageLoaderImpl(IconsServer server, ImagesCache cache) {
        this.server = server;
        this.cache = cache;
    }

    @Override
    public void loadImage(LocalizedIcon icon, AsyncHandler<Boolean> handler) {
        // Types 0 and 1 need no image from the server
        switch (icon.getType()) {
            case 0:
            case 1:
                handler.onResult(true);
                break;
            default:
                loadImageFromServer(icon, handler);
                break;
        }
    }

    private void loadImageFromServer(final LocalizedIcon icon, final AsyncHandler<Boolean> handler) {
        // A hit answers true at once on the caller's thread, with no server call.
        if (cache.contains(icon.getIconPath())) {
            handler.onResult(true);
        } else {
            server.requestIcon(icon.getIconId(), new AsyncHandler<Bitmap>() {
                @Override
                public void onResult(Bitmap result) {
                    LogD.d(TAG,"IconImageLoadeImpl: recibida respuesta, intentado guardar");
                    // A null bitmap is not cached; the caller is told false.
                    if (result!=null) {
                        LogD.d(TAG,"IconImageLoadeImpl: Guardando en caché");

                        // The caller's answer is whatever Boolean the cache reports for the write,
                        // not simply true.
                        cacheImage(icon, result, new AsyncHandler<Boolean>() {
                            @Override
                            public void onResult(Boolean result) {
                                handler.onResult(result);
                            }
                        });
                    }
                    else
                        handler.onResult(result!=null);
                }
            });
        }
    }

    private void cacheImage(LocalizedIcon icon, Bitmap result, AsyncHandler<Boolean> handler) {
        cache.put(icon.getIconPath(),result,handler);
    }
}
