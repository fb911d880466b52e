/*
 * Gives the rest of the app one static entry point for icon work: building image URLs, loading or
 * displaying icon bitmaps into views or listeners, uploading new icons, and server calls that
 * read, save, rate, share or delete icons. Each method passes its arguments unchanged to the
 * method of the same name on ApiIcon and returns what that returns, so behaviour, threading and
 * callbacks are all decided there. No state is kept here.
 */
package com.valravex.app.managers;

import android.app.Activity;
import android.media.MediaPlayer;
import android.widget.ImageView;

import com.valravex.app.model.Icon;
import com.valravex.app.server.api.CuzzAsyncClient;
import com.valravex.app.server.api.calls.ApiIcon;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.FileNotFoundException;

public class IconsManager {

	public static String createGetUrl(String icon_id, int size) {
		return ApiIcon.createGetUrl(icon_id, size);
	}

	public static MediaPlayer getMediaPlayer() {
		return ApiIcon.getMediaPlayer();
	}

	public static void getBitmapIcon(String icon_id, int size, ImageLoadingListener listsner) {
		ApiIcon.getBitmapIcon(icon_id, size, listsner);
	}

	/**
	 * This overload passes no removeCache flag, so whatever ApiIcon does without one applies.
	 */
	public static void downloadIcon(final Activity activity, String icon_id, int size, ImageView view) {
		ApiIcon.downloadIcon(activity, icon_id, size, view);
	}

	public static void downloadIcon(final Activity activity, String icon_id, int size, ImageView view, boolean removeCache) {
		ApiIcon.downloadIcon(activity, icon_id, size, view, removeCache);
	}

	public static void downloadBigIcon(Activity activity, String icon_id, int size, ImageView view) {
		ApiIcon.downloadBigIcon(activity, icon_id, size, view);
	}

	public static void loadSmallIcon(Icon icon, ImageLoadingListener cb) {
		ApiIcon.loadSmallIcon(icon, cb);
	}

	public static void displayBigIcon(Icon icon, final ImageView imageview) {
		ApiIcon.displayBigIcon(icon, imageview);
	}

	/**
	 * FileNotFoundException is declared by ApiIcon.createNewIcon and passes straight through to
	 * the caller, which must catch or declare it; createNewIconFast below works the same way.
	 */
	public static void createNewIcon(final Activity activity, String keyword, String iconPath, boolean isPublic, CuzzAsyncClient.AsyncHandler handler) throws FileNotFoundException {
		ApiIcon.createNewIcon(activity, keyword, iconPath, isPublic, handler);
	}

	public static void createNewIconFast(final Activity activity, String keyword, String iconPath, boolean isPublic, int icon_size, CuzzAsyncClient.AsyncHandler handler) throws FileNotFoundException {
		ApiIcon.createNewIconFast(activity, keyword, iconPath, isPublic, icon_size, handler);
	}

	public static void getIcon(String idIcon, CuzzAsyncClient.AsyncHandler handler) {
		ApiIcon.getIcon(idIcon, handler);
	}

	public static void getIcon(String idIcon, String used_keyword, CuzzAsyncClient.AsyncHandler handler) {
		ApiIcon.getIcon(idIcon, used_keyword, handler);
	}

	public static void giveYouRockToIcon(String idIcon, CuzzAsyncClient.AsyncHandler handler) {
		ApiIcon.giveYouRockToIcon(idIcon, handler);
	}

	public static void removeYouRockToIcon(String idIcon, CuzzAsyncClient.AsyncHandler handler) {
		ApiIcon.removeYouRockToIcon(idIcon, handler);
	}

	public static void saveIcon(String idIcon, CuzzAsyncClient.AsyncHandler handler) {
		ApiIcon.saveIcon(idIcon,handler);
	}

	public static void removeDownloadedIcon(String idIcon, CuzzAsyncClient.AsyncHandler handler) {
		ApiIcon.removeDownloadedIcon(idIcon, handler);
	} 

	public static void makeIconPublic(String idIcon, CuzzAsyncClient.AsyncHandler handler) {
		ApiIcon.makeIconPublic(idIcon, handler);
	}

	public static void makeIconPrivate(String idIcon, CuzzAsyncClient.AsyncHandler handler) {
		ApiIcon.makeIconPrivate(idIcon, handler);
	}

	public static void deleteIcon(String idIcon, CuzzAsyncClient.AsyncHandler handler) {
		ApiIcon.deleteIcon(idIcon, handler);
	}

	public static void markIconAsInappropriate(String idIcon, CuzzAsyncClient.AsyncHandler handler) {
		ApiIcon.markIconAsInappropriate(idIcon, handler);
	}

	/**
	 * The only synchronized member. Being static, it locks IconsManager.class, so two threads
	 * calling getIcons through this class send their batch requests one after the other. The other
	 * methods take no lock and may run at the same time as it.
	 */
	public synchronized static void getIcons(final String[] iconsId) {
		ApiIcon.getIcons(iconsId);
	}		

}
