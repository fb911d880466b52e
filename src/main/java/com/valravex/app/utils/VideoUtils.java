/*
 * Reads a video's duration through MediaMetadataRetriever and always releases the retriever,
 * whether reading succeeds or throws.
 */
package com.valravex.app.utils;

import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads information from video files
 */
public class VideoUtils {

    /**
     * Length of the video file in whole seconds
     */
    public static long getVideoDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String millis = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Division truncates, so 2999 ms gives 2 seconds. A missing duration makes parseLong
            // throw NumberFormatException.
            return Long.parseLong(millis) / 1000;
        } finally {
            try {
                retriever.release(); // throws IOException from API 29 on
            } catch (IOException e) {
            }
        }
    }
}
