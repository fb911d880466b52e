/*
 * Wraps the server's icon endpoints: building authenticated image URLs, loading icon images
 * through the shared Universal Image Loader singleton, and sending create, fetch, vote, save,
 * delete and report requests. Each request reads the session token from PreferencesManager at the
 * moment it is built. Request methods subclass CuzzAsyncClient inline, override doWork to turn the
 * ApiResponse into a result object, and start it with execute, passing the caller's AsyncHandler
 * to that client. Image methods use URLs from createGetUrl, so their cache entries are keyed by a
 * URL that includes the token.
 */
package com.valravex.app.server.api.calls;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.valravex.app.bus.BusProvider;
import com.valravex.app.bus.DeleteMyIconEvent;
import com.valravex.app.icons.IconsModule;
import com.valravex.app.icons.framework.persistence.IconsDataSource;
import com.valravex.app.managers.PreferencesManager;
import com.valravex.app.model.Icon;
import com.valravex.app.server.api.ApiResponse;
import com.valravex.app.server.api.CuzzAsyncClient;
import com.valravex.app.ui.App;
import com.valravex.app.utils.HttpClient;
import com.torravio.android.utils.logging.LogD;
import com.torravio.android.utils.state.ContextManager;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiIcon {
    /**
     * Simple class name, used as the log tag in getIcon and in saveIcon's doWork.
     */
    public static final String TAG = ApiIcon.class.getSimpleName();

    /**
     * Shared player, created lazily by getMediaPlayer and then handed to every caller as the same
     * instance.
     */
    private static MediaPlayer mediaPlayer;

    /**
     * Builds the icon/image GET URL with one size for both width and height, so the server is
     * asked for a square image; for example icon_id "x" and size 128 give idIcon=x, width=128,
     * height=128 plus the current token. Because the token is in the URL, the image cache key for
     * an icon changes whenever the token does.
     */
    public static String createGetUrl(String icon_id, int size) {
        String token = PreferencesManager.getToken();

        List<NameValuePair> paramsList = new LinkedList<NameValuePair>();
        paramsList.add(new BasicNameValuePair("idIcon", icon_id));
        paramsList.add(new BasicNameValuePair("width", String.valueOf(size)));
        paramsList.add(new BasicNameValuePair("height", String.valueOf(size)));
        paramsList.add(new BasicNameValuePair("token", token));

        return CuzzAsyncClient.createGetUrl("icon/image", paramsList);
    }

    /**
     * Creates the player on the first call and returns that same instance afterwards; nothing here
     * releases or resets it.
     */
    public static MediaPlayer getMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }

        return mediaPlayer;
    }

    /**
     * Loads the bitmap without a target view, so the result reaches the caller only through the
     * listener, and no display options are given, so the loader's defaults apply.
     */
    public static void getBitmapIcon(String icon_id, int size, ImageLoadingListener imageLoadingListener) {
        ImageLoader.getInstance().loadImage(createGetUrl(icon_id, size), imageLoadingListener);
    }

    public static void downloadIcon(Activity activity, String icon_id, int size, ImageView image) {
        downloadIcon(activity, icon_id, size, image, false);
    }

    /**
     * Clearing both caches forces a fresh download, because the loader looks in memory and then on
     * disk and would otherwise show the stored copy. removeFromCache drops every memory entry for
     * that URL, whatever size it was cached at, and both removals use the same URL string that
     * displayImage receives.
     */
    public static void downloadIcon(final Activity activity, final String icon_id, int size, final ImageView image, boolean removeCache) {
        final String url = createGetUrl(icon_id, size);

        if (removeCache) {
            ImageLoader.getInstance().getDiskCache().remove(url);
            MemoryCacheUtils.removeFromCache(url, ImageLoader.getInstance().getMemoryCache());
        }

        ImageLoader.getInstance().displayImage(url, image, App.sSmallIconOptions);
    }

    /**
     * Same URL as downloadIcon, shown with the big-icon options and with no cache removal.
     */
    public static void downloadBigIcon(Activity activity, String icon_id, int size, ImageView image) {
        String url = createGetUrl(icon_id, size);
        ImageLoader.getInstance().displayImage(url, image, App.sBigIconOptions);
    }

    /**
     * Basic icons already carry an image address and are loaded from it directly; any other icon
     * is requested from the server at 1024 pixels. The small-contact options apply and the bitmap
     * goes only to the listener.
     */
    public static void loadSmallIcon(Icon icon, ImageLoadingListener listener) {
        final String url;

        if (icon.isBasic()) {
            url = icon.getImage();
        } else {
            url = createGetUrl(icon.getIconId(), 1024);
        }

        ImageLoader.getInstance().loadImage(url, App.sSmallContactOptions, listener);
    }

    /**
     * Chooses the URL the same way as loadSmallIcon, then shows it in the given view with the
     * big-icon options.
     */
    public static void displayBigIcon(Icon icon, ImageView imageview) {
        final String url;

        if (icon.isBasic()) {
            url = icon.getImage();
        } else {
            url = createGetUrl(icon.getIconId(), 1024);
        }
        ImageLoader.getInstance().displayImage(url, imageview, App.sBigIconOptions);
    }

    /**
     * Uploads the file at iconPath as a multipart POST to icon/create with the keyword and a
     * public flag sent as "1" or "0". RequestParams.put with a File throws FileNotFoundException
     * when the file is missing, so that failure reaches the caller before any request starts.
     */
    public static void createNewIcon(Activity activity, String keyword, String iconPath, boolean isPublic, CuzzAsyncClient.AsyncHandler handler) throws FileNotFoundException {
        File iconFile = new File(iconPath);

        String token = PreferencesManager.getToken();

        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("keyword", keyword);
        params.put("icon_file", iconFile);
        params.put("public", isPublic ? "1" : "0");

        new CuzzAsyncClient(CuzzAsyncClient.HTTP_POST, "icon/create", params, handler) {
            @Override
            public Object doWork(ApiResponse response) throws JSONException {
                // A response without an id is caught here and becomes a null result rather than an
                // error.
                JSONObject data = (JSONObject) response.getData();

                String id;

                try {
                    id = data.getString("id");
                } catch (JSONException e) {
                    id = null;
                }

                return id;
            }
        }.execute();
    }

    /**
     * Same upload as createNewIcon but to icon/gamma/create; on success it also puts the decoded
     * local file into the shared image cache, so the new icon can be shown from the cache.
     * icon_size sets the size in the URL stored on the temporary Icon.
     */
    public static void createNewIconFast(Activity activity, final String keyword, String iconPath, boolean isPublic,
            final int icon_size, CuzzAsyncClient.AsyncHandler handler) throws FileNotFoundException {
        final File iconFile = new File(iconPath);

        String token = PreferencesManager.getToken();

        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("keyword", keyword);
        params.put("icon_file", iconFile);
        params.put("public", isPublic ? "1" : "0");

        new CuzzAsyncClient(CuzzAsyncClient.HTTP_POST, "icon/gamma/create", params, handler) {
            @Override
            public Object doWork(ApiResponse response) throws JSONException {
                JSONObject data = (JSONObject) response.getData();

                String iconId;

                try {
                    iconId = data.getString("id");
                    String url = ApiIcon.createGetUrl(iconId, icon_size);

                    // Temporary Icon used only to produce the cache key through getImage; it is
                    // neither returned nor stored.
                    Icon ic = new Icon();
                    ic.setUrl(url);
                    ic.setIconId(iconId);

                    // Cache the local bitmap under the new icon's URL
                    Bitmap bmp = BitmapFactory.decodeFile(iconFile.getAbsolutePath());
                    LogD.d("CUZZ URL IMAGEN CREADA!", ic.getImage());

                    // The cache is written only when IconsModule has one; otherwise the icon is
                    // just created on the server and its id returned.
                    if(IconsModule.getImagesCache() != null) {
                        IconsModule.getImagesCache().put(ic.getImage(), bmp);
                    }
                } catch (JSONException e) {
                    // With no id in the response, nothing is cached and the result is null.
                    iconId = null;
                }

                return iconId;
            }
        }.execute();
    }

    /**
     * Delegates with no keyword, so doWork reads the full keyword list from the response.
     */
    public static void getIcon(String idIcon, CuzzAsyncClient.AsyncHandler handler) {
        getIcon(idIcon, null, handler);
    }

    /**
     * Fetches one icon with a GET to icon and builds an Icon from the JSON data. id is required,
     * and so is keywords when used_keyword is null; if either is absent, getString or getJSONArray
     * throws JSONException out of doWork. Every later field is copied only when present, so absent
     * keys leave the Icon's defaults in place.
     */
    public static void getIcon(String idIcon, final String used_keyword, CuzzAsyncClient.AsyncHandler handler) {
        String token = PreferencesManager.getToken();

        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("idIcon", idIcon);

        // paramsList only builds the URL written to the log, which also carries used_kword; the
        // request itself is sent with params.
        List<NameValuePair> paramsList = new LinkedList<NameValuePair>();
        paramsList.add(new BasicNameValuePair("token", token));
        paramsList.add(new BasicNameValuePair("idIcon", idIcon));

        if (used_keyword != null) {
            paramsList.add(new BasicNameValuePair("used_kword", used_keyword));
        }

        LogD.i(TAG, CuzzAsyncClient.createGetUrl("icon", paramsList));

        new CuzzAsyncClient(CuzzAsyncClient.HTTP_GET, "icon", params, handler) {
            @Override
            public Object doWork(ApiResponse response) throws JSONException {
                JSONObject data = (JSONObject) response.getData();

                Icon icon = new Icon();
                icon.setIconId(data.getString("id"));

                // When a keyword is given, the icon is tagged with just that word instead of the
                // server's list.
                if (used_keyword == null) {
                    JSONArray keywords = data.getJSONArray("keywords");
                    for (int i = 0; i < keywords.length(); i++) {
                        // Each entry is cast to String, so a non-string value in the array throws
                        // ClassCastException.
                        icon.addKeyword((String) keywords.get(i));
                    }
                } else {
                    icon.addKeyword(used_keyword);
                }

                if (data.has("yourocks")) {
                    icon.setYourocks(data.getInt("yourocks"));
                }
                // is_downloaded, inappropriate and gave_yourock are read with getBoolean, which
                // takes a boolean or the strings true/false and throws JSONException for anything
                // else.
                if (data.has("is_downloaded")) {
                    icon.setDownloaded(data.getBoolean("is_downloaded"));
                }
                // is_trending, public and active arrive as integers: any non-zero value, such as
                // 2, becomes true, and 0 becomes false.
                if (data.has("is_trending")) {
                    icon.setTrending(data.getInt("is_trending") != 0);
                }
                if (data.has("public")) {
                    icon.setPublic(data.getInt("public") != 0);
                }
                if (data.has("inappropriate")) {
                    icon.setInappropriate(data.getBoolean("inappropriate"));
                }
                if (data.has("gave_yourock")) {
                    icon.setGaveYourock(data.getBoolean("gave_yourock"));
                }
                if (data.has("active")) {
                    icon.setActive(data.getInt("active") == 0 ? false : true);
                }
                if (data.has("author_id")) {
                    icon.setAuthorId(data.getLong("author_id"));
                }
                if (data.has("author_username")) {
                    icon.setAuthorName(data.getString("author_username"));
                }
                if (data.has("url")) {
                    icon.setUrl(data.getString("url"));
                }
                if (data.has("button_txt_id")) {
                    icon.setButton_txt_id(data.getInt("button_txt_id"));
                }
                if (data.has("company_id")) {
                    icon.setCompany_id(data.getInt("company_id"));
                }
                if (data.has("company_name")) {
                    icon.setCompany_name(data.getString("company_name"));
                }

                return icon;
            }
        }.execute();
    }

    /**
     * Adds the user's yourock to the icon with a PUT; doWork yields true only when success equals
     * 1, and any other value gives false.
     */
    public static void giveYouRockToIcon(String idIcon, CuzzAsyncClient.AsyncHandler handler) {
        String token = PreferencesManager.getToken();

        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("icon_id", idIcon);

        new CuzzAsyncClient(CuzzAsyncClient.HTTP_PUT, "icon/yourock", params, handler) {
            @Override
            public Object doWork(ApiResponse response) throws JSONException {
                return response.getSuccess() == 1;
            }
        }.execute();
    }

    /**
     * Reverse of giveYouRockToIcon, with the same success check.
     */
    public static void removeYouRockToIcon(String idIcon, CuzzAsyncClient.AsyncHandler handler) {
        String token = PreferencesManager.getToken();

        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("icon_id", idIcon);

        new CuzzAsyncClient(CuzzAsyncClient.HTTP_PUT, "icon/delete_yourock", params, handler) {
            @Override
            public Object doWork(ApiResponse response) throws JSONException {
                return response.getSuccess() == 1;
            }
        }.execute();
    }

    /**
     * Marks the icon as downloaded by the user on the server; the raw success value is logged
     * before being turned into a boolean.
     */
    public static void saveIcon(String idIcon, CuzzAsyncClient.AsyncHandler handler) {
        String token = PreferencesManager.getToken();

        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("icon_id", idIcon);

        new CuzzAsyncClient(CuzzAsyncClient.HTTP_PUT, "icon/download", params, handler) {
            @Override
            public Object doWork(ApiResponse response) throws JSONException {
                LogD.d(ApiIcon.TAG, "Se pudo guardar? " + response.getSuccess());
                return response.getSuccess() == 1;
            }
        }.execute();
    }

    /**
     * Reverse of saveIcon, with the same success-equals-1 check.
     */
    public static void removeDownloadedIcon(String idIcon, CuzzAsyncClient.AsyncHandler handler) {
        String token = PreferencesManager.getToken();

        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("icon_id", idIcon);

        new CuzzAsyncClient(CuzzAsyncClient.HTTP_PUT, "icon/delete_download", params, handler) {
            @Override
            public Object doWork(ApiResponse response) throws JSONException {
                return response.getSuccess() == 1;
            }
        }.execute();
    }

    /**
     * Sends the same token and icon_id pair as the other PUT calls, to icon/public.
     */
    @Deprecated
    public static void makeIconPublic(String idIcon, CuzzAsyncClient.AsyncHandler handler) {
        String token = PreferencesManager.getToken();

        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("icon_id", idIcon);

        new CuzzAsyncClient(CuzzAsyncClient.HTTP_PUT, "icon/public", params, handler) {
            @Override
            public Object doWork(ApiResponse response) throws JSONException {
                return response.getSuccess() == 1;
            }
        }.execute();
    }

    /**
     * Counterpart of makeIconPublic, sent to icon/private.
     */
    @Deprecated
    public static void makeIconPrivate(String idIcon, CuzzAsyncClient.AsyncHandler handler) {
        String token = PreferencesManager.getToken();

        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("icon_id", idIcon);

        new CuzzAsyncClient(CuzzAsyncClient.HTTP_PUT, "icon/private", params, handler) {
            @Override
            public Object doWork(ApiResponse response) throws JSONException {
                return response.getSuccess() == 1;
            }
        }.execute();
    }

    /**
     * Deletes the icon on the server; only when success is 1 does doWork also remove the local row
     * by icon id and post DeleteMyIconEvent, so the local store and bus listeners change only
     * after the server confirms.
     */
    public static void deleteIcon(String idIcon, CuzzAsyncClient.AsyncHandler handler) {
        String token = PreferencesManager.getToken();

        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("icon_id", idIcon);

        new CuzzAsyncClient(CuzzAsyncClient.HTTP_PUT, "icon/delete", params, handler) {
            @Override
            public Object doWork(ApiResponse response) throws JSONException {
                if (response.getSuccess() == 1) {
                    IconsDataSource ds = IconsModule.newIconDataSource();
                    ds.deleteIconByIconId(idIcon);

                    BusProvider.getInstance().post(new DeleteMyIconEvent());
                }

                return response.getSuccess() == 1;
            }

        }.execute();
    }

    /**
     * Reports the icon; as with the other PUT calls, success 1 maps to true.
     */
    public static void markIconAsInappropriate(String idIcon, CuzzAsyncClient.AsyncHandler handler) {
        String token = PreferencesManager.getToken();

        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("icon_id", idIcon);

        new CuzzAsyncClient(CuzzAsyncClient.HTTP_PUT, "icon/inappropriate", params, handler) {
            @Override
            public Object doWork(ApiResponse response) throws JSONException {
                return response.getSuccess() == 1;
            }

        }.execute();
    }

    /**
     * Downloads the images of the given icons in the background into the cache directory.
     *
     * @param list icon ids
     */
    @Deprecated
    public static synchronized void getIcons(String[] list) {
        String destination = ContextManager.get().getCacheDir().getAbsolutePath() + File.separator + "get_icons";

        String token = PreferencesManager.getToken();

        List<NameValuePair> paramsList = new ArrayList<NameValuePair>();

        paramsList.add(new BasicNameValuePair("token", token));
        // The ids travel as one JSON array string, so ids a and b become the single icon_ids value
        // ["a","b"].
        paramsList.add(new BasicNameValuePair("icon_ids", new JSONArray(Arrays.asList(list)).toString()));

        String url = CuzzAsyncClient.createGetUrl("icon/images", paramsList);

        // The download runs on an AsyncTask, keeping network I/O off the calling thread; the URL
        // arrives as the task's first argument.
        AsyncTask<String, Void, Void> task = new AsyncTask<String, Void, Void>() {
            @Override
            protected Void doInBackground(String... strings) {
                HttpClient client = new HttpClient(strings[0]);

                try {
                    // The response body goes to the file getIcons in the app's cache directory,
                    // replacing earlier contents because the stream is opened without append.
                    File f = new File(ContextManager.get().getCacheDir(), "getIcons");
                    FileOutputStream os = new FileOutputStream(f);

                    client.connectForGet();
                    client.getResponse(os);
                } catch (Exception e) {
                    // Any failure, from opening the file to reading the response, is only printed,
                    // and the caller gets no signal.
                    e.printStackTrace();
                }

                return null;
            }
        };

        // execute returns at once, so the synchronized lock is released while the download still
        // runs in the background.
        task.execute(url);
    }
}
