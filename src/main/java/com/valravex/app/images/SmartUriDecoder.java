/*
 * Takes over decoding for file Uris whose extension maps to a video MIME type and returns the
 * platform's mini video thumbnail instead. Everything else, including a video that is not given as
 * a file Uri, goes to BaseImageDecoder.
 */
package com.valravex.app.images;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;
import com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme;

import java.io.IOException;

/**
 * Decodes images as usual, but a file Uri that points to a video is decoded as a thumbnail of
 * the video.
 */
public class SmartUriDecoder extends BaseImageDecoder {

    public SmartUriDecoder() {
        // false turns off the base decoder's logging.
        super(false);
    }

    @Override
    public Bitmap decode(ImageDecodingInfo decodingInfo) throws IOException {
        // The loader may hand over its disk-cache copy, so the original Uri tells what the file is.
        String uri = decodingInfo.getOriginalImageUri();
        if (Scheme.ofUri(uri) == Scheme.FILE) {
            String path = Scheme.FILE.crop(uri);
            if (isVideo(path)) {
                // The thumbnail skips the base decoder, so it is not scaled to the requested
                // target size. It is null when the video can't be read.
                return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
            }
        }
        return super.decode(decodingInfo);
    }

    private boolean isVideo(String path) {
        int dot = path.lastIndexOf('.');
        // E.g. "/x/clip.MP4" gives "mp4", which is looked up as video/mp4.
        String extension = dot >= 0 ? path.substring(dot + 1).toLowerCase() : "";
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return mimeType != null && mimeType.startsWith("video/");
    }
}
