/*
 * Builds icon URI strings by prefixing a name: bundled basic icons get an asset-folder prefix, and
 * other icons get the fixed resource prefix followed by their id.
 */
package com.valravex.app.icons.framework.images;

public class ImagesUrlGenerator {

    private static final String REMOTE_URI_PATH = "resources://icon/";

    private static final String BASIC_ICONS_PATH = "basic_icons/";
    private static final String ASSETS_PATH = "assets://";


    public String getBasicIconUri(final String uri) {
        return ASSETS_PATH + BASIC_ICONS_PATH + uri;
    }

    public String getStandardIconUri(final String iconId) {
        return REMOTE_URI_PATH + iconId;
    }

}
