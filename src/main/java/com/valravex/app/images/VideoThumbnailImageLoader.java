/*
 * Lazily created process-wide instance, made with double-checked locking on a volatile field. It
 * is kept apart from the main ImageLoader, so its own configuration and caches apply only to video
 * thumbnails.
 */
package com.valravex.app.images;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * ImageLoader for the thumbnails of video messages. App configures it with SmartUriDecoder, so
 * the "file://" path of a video is shown as a frame of that video.
 */
public class VideoThumbnailImageLoader extends ImageLoader {

    private volatile static VideoThumbnailImageLoader instance;

    public static VideoThumbnailImageLoader getInstance() {
        if (instance == null) {
            synchronized (VideoThumbnailImageLoader.class) {
                if (instance == null) {
                    instance = new VideoThumbnailImageLoader();
                }
            }
        }
        return instance;
    }

    protected VideoThumbnailImageLoader() {
    }
}
