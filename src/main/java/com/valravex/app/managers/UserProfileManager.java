package com.valravex.app.managers;

import android.widget.ImageView;

import com.valravex.app.server.api.CuzzAsyncClient;
import com.valravex.app.server.api.calls.ApiProfile;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.FileNotFoundException;

/**
 * This class provide access to all functions related to user profile etc..
 */
public final class UserProfileManager {

    /**
     * Download small user avatar to imageview.
     *
     * @param userId       the user id
     * @param sizeInPixels the size in pixels to retrive
     * @param image        the image
     */
    public static void downloadSmallUserAvatar(long userId, int sizeInPixels, ImageView image, SimpleImageLoadingListener simpleImageLoadingListener) {
        ApiProfile.downloadSmallUserAvatar(userId, sizeInPixels, image, simpleImageLoadingListener);
    }

    public static void downloadSmallUserAvatar(long userId, int sizeInPixels, ImageView image, SimpleImageLoadingListener simpleImageLoadingListener, boolean isGroup) {
        ApiProfile.downloadSmallUserAvatar(userId, sizeInPixels, image, simpleImageLoadingListener, isGroup);
    }

    public static void downloadSmallUserAvatar(long userId, int sizeInPixels, ImageView image, SimpleImageLoadingListener simpleImageLoadingListener, boolean isGroup, boolean cleanImageFromCache) {
        ApiProfile.downloadSmallUserAvatar(userId, sizeInPixels, image, simpleImageLoadingListener, isGroup, cleanImageFromCache);
    }

    public static String generateAvatarUrl(long userId, int sizeInPixels, boolean isGroup) {
        return ApiProfile.generateAvatarUrl(userId, sizeInPixels, isGroup);
    }

    /**
     * Download big user avatar.
     *
     * @param userId       the user id
     * @param sizeInPixels the size in pixels
     * @param image        the image
     */
    public static void downloadBigUserAvatar(long userId, int sizeInPixels, ImageView image, SimpleImageLoadingListener simpleImageLoadingListener) {
        ApiProfile.downloadBigUserAvatar(userId, sizeInPixels, image, simpleImageLoadingListener);
    }

    /**
     * Download big company avatar.
     *
     * @param companyId    the company id
     * @param sizeInPixels the size in pixels
     * @param image        the image
     */
    public static void downloadBigCompanyAvatar(long companyId, int sizeInPixels, ImageView image, SimpleImageLoadingListener simpleImageLoadingListener) {
        ApiProfile.downloadBigCompanyAvatar(companyId, sizeInPixels, image, simpleImageLoadingListener);
    }

    /**
     * Generate user avatar.
     *
     * @param userId       the user id
     * @param sizeInPixels the size in pixels
     */
    public static String generateUserAvatar(long userId, int sizeInPixels) {
        return ApiProfile.generateUserAvatar(userId, sizeInPixels);
    }

    /**
     * Download profile information from my icons section.
     *
     * @param handler the handler
     */
    public static void downloadProfileInformationFromMyIconsSection(CuzzAsyncClient.AsyncHandler handler) {
        ApiProfile.downloadProfileInformationFromMyIconsSection(handler);
    }

    /**
     * Download logged user yourocks icons list.
     *
     * @param count   the count
     * @param offset  the offset
     * @param handler the handler
     */
    public static void downloadLoggedUserYourockIcons(int count, int offset, CuzzAsyncClient.AsyncHandler handler) {
        ApiProfile.downloadLoggedUserYourockIcons(count, offset, handler);
    }

    /**
     * Download logged user trending icons list.
     *
     * @param count   the count
     * @param offset  the offset
     * @param handler the handler
     */
    public static void downloadLoggedUserTrendingIcons(int count, int offset, CuzzAsyncClient.AsyncHandler handler) {
        ApiProfile.downloadLoggedUserTrendingIcons(count, offset, handler);
    }

    /**
     * Download users icon you rocks.
     *
     * @param idIcon  the id icon
     * @param count   the count
     * @param offset  the offset
     * @param handler the handler
     */
    public static void downloadUsersIconYouRocks(String idIcon, int count, int offset, CuzzAsyncClient.AsyncHandler handler) {
        ApiProfile.downloadUsersIconYouRocks(idIcon, count, offset, handler);
    }

    /**
     * Download another company profile info.
     *
     * @param companyId the company id
     * @param handler   the handler
     */
    public static void downloadAnotherCompanyProfileInfo(long companyId, CuzzAsyncClient.AsyncHandler handler) {
        ApiProfile.downloadAnotherCompanyProfileInfo(companyId, handler);
    }

    /**
     * Download another user profile info.
     *
     * @param userId  the user id
     * @param handler the handler
     */
    public static void downloadAnotherUserProfileInfo(long userId, CuzzAsyncClient.AsyncHandler handler) {
        ApiProfile.downloadAnotherUserProfileInfo(userId, handler);
    }

    /**
     * Download logged user profile info.
     *
     * @param handler the handler
     */
    public static void downloadUserProfileInfo(CuzzAsyncClient.AsyncHandler handler) {
        ApiProfile.downloadUserProfileInfo(handler);
    }

    /**
     * Change user display name.
     *
     * @param username the username
     * @param handler  the handler
     */
    public static void changeUserDisplayName(String username, CuzzAsyncClient.AsyncHandler handler) {
        ApiProfile.changeUserDisplayName(username, handler);
    }

    /**
     * Change user avatar.
     *
     * @param filename the filename
     * @param handler  the handler
     * @throws FileNotFoundException the file not found exception
     */
    public static void changeUserAvatar(String filename, CuzzAsyncClient.AsyncHandler handler) throws FileNotFoundException {
        ApiProfile.changeUserAvatar(filename, handler);
    }

    /**
     * Change user status.
     *
     * @param status the status
     * @param handler  the handler
     */
    public static void changeUserStatus(String status, CuzzAsyncClient.AsyncHandler handler) {
        ApiProfile.changeUserStatus(status, handler);
    }
}
