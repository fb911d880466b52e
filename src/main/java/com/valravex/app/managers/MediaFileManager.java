package com.valravex.app.managers;

/**
 * Keys for media files with message and mimetype
 * 
 */
public class MediaFileManager {
    
    /**
     * Key under which a media file's path is stored; the three keys here must stay distinct.
     */
    public static final String PATH_MEDIA_FILE = "path";

    public static final String MESSAGE_MEDIA_FILE = "message";

    public static final String MIMETYPE_MEDIA_FILE = "mimetype";

}
