/*
 * Passes gallery requests straight through to ApiGallery: trending and public icon lists with
 * paging values, user search by keyword, the user's created icons, and an icon update from the
 * detail view. Callers get results only through the AsyncHandler they pass.
 * updateIconFromDetailIcon takes no handler, so it returns nothing to its caller.
 */
package com.valravex.app.managers;

import com.valravex.app.model.Icon;
import com.valravex.app.server.api.CuzzAsyncClient;
import com.valravex.app.server.api.calls.ApiGallery;

public class GalleryManager {

    public static void downloadTrendingIconList(String keyword, int max, int offset, CuzzAsyncClient.AsyncHandler asyncHandler) {
        ApiGallery.downloadTrendingIconList(keyword, max, offset, asyncHandler);
    }

    public static void updateIconFromDetailIcon(Icon searchIcon, int option) {
        ApiGallery.updateIconFromDetailIcon(searchIcon, option);
    }

    public static void downloadPublicIcons(String type, int page, int offset, CuzzAsyncClient.AsyncHandler asyncHandler) {
        ApiGallery.downloadPublicIcons(type, page, offset, asyncHandler);
    }

    public static void findUsersByKeyword(String keyword, CuzzAsyncClient.AsyncHandler asyncHandler) {
        ApiGallery.findUsersByKeyword(keyword, asyncHandler);
    }

    public static void downloadCreatedUserIconList(CuzzAsyncClient.AsyncHandler asyncHandler) {
        ApiGallery.downloadCreatedUserIconList(asyncHandler);
    }
}
