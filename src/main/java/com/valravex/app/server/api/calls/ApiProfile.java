/*
 * Static helpers for the profile screens: one group builds token-bearing avatar URLs and hands
 * them to the shared LimitedAgeImageLoader, the other sends asynchronous requests through
 * CuzzAsyncClient. In each request, an anonymous subclass's doWork turns the JSON reply into a
 * model object, and that object reaches the caller's AsyncHandler. Every request reads the session
 * token from PreferencesManager when it is built, so a token change affects only later calls. The
 * my-icons request also stores both parsed icon lists through one shared static DAO and waits on
 * that DAO's saving flag, so its two saves run one after the other.
 */
package com.valravex.app.server.api.calls;

import android.widget.ImageView;

import com.valravex.app.icons.IconsModule;
import com.valravex.app.icons.domain.persistence.DomainIconToIconMapper;
import com.valravex.app.icons.domain.persistence.IconsDAO;
import com.valravex.app.icons.domain.persistence.IconsDAOImpl;
import com.valravex.app.images.LimitedAgeImageLoader;
import com.valravex.app.managers.PreferencesManager;
import com.valravex.app.model.CuzzContact;
import com.valravex.app.model.Icon;
import com.valravex.app.model.IconsListPaginator;
import com.valravex.app.model.UserListPaginator;
import com.valravex.app.model.UserProfileIcons;
import com.valravex.app.server.api.ApiResponse;
import com.valravex.app.server.api.CuzzAsyncClient;
import com.valravex.app.ui.App;
import com.valravex.app.utils.CustomCacheUtils;
import com.torravio.android.utils.logging.LogD;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiProfile {

    private static final String TAG = ApiProfile.class.getSimpleName();

    /**
     * Built once when the class loads and shared by every call; the waits in the my-icons request
     * only work because this is an IconsDAOImpl, which exposes isSavingIcons.
     */
    private static final IconsDAO ICONS_DAO = new IconsDAOImpl(IconsModule.newIconDataSource(), IconsModule.newKeywordsDataSource());
    /**
     * Turns the parsed Icon lists into the domain objects that ICONS_DAO.saveIcons accepts.
     */
    private static final DomainIconToIconMapper ICONS_MAPPER = new DomainIconToIconMapper();

    /**
     * Download a small avatar image
     *
     * @param idUser                     id of the user
     * @param px                         width and height of the image
     * @param image                      imageView where put the image
     * @param simpleImageLoadingListener listener that receives the image instead of the imageView
     */
    public static void downloadSmallUserAvatar(long idUser, int px, ImageView image, SimpleImageLoadingListener simpleImageLoadingListener) {

        // Shorthand for a user avatar with the cache left as is; it passes isGroup false and
        // cleanImageFromCache false.
        downloadSmallUserAvatar(idUser, px, image, simpleImageLoadingListener, false, false);
    }

    public static void downloadSmallUserAvatar(long idUser, int px, ImageView image, SimpleImageLoadingListener simpleImageLoadingListener, boolean isGroup) {

        // Same as the full overload with cleanImageFromCache false, so the cache is never cleared
        // on this path.
        downloadSmallUserAvatar(idUser, px, image, simpleImageLoadingListener, isGroup, false);
    }

    public static void downloadSmallUserAvatar(long idUser, int px, ImageView image, SimpleImageLoadingListener simpleImageLoadingListener, boolean isGroup, boolean cleanImageFromCache) {
        // The URL depends on isGroup, so a group id and a user id with the same number give
        // different URLs.
        String url = generateAvatarUrl(idUser, px, isGroup);

        // When asked, the loader is handed to CustomCacheUtils.clearCache before this load is
        // started, so the clearing happens ahead of the request.
        if (cleanImageFromCache) {
            CustomCacheUtils.clearCache(LimitedAgeImageLoader.getInstance());
        }

        DisplayImageOptions imageOptions;

        // The display options follow the same isGroup flag that chose the URL path, so group
        // images and contact images keep their own options.
        if (isGroup) {
            imageOptions = App.sSmallGroupOptions;
        } else {
            imageOptions = App.sSmallContactOptions;
        }

        // With no listener the loader puts the bitmap straight into image; with a listener it uses
        // loadImage, which never touches image, so image may be null on that path.
        if (simpleImageLoadingListener == null) {
            LimitedAgeImageLoader.getInstance().displayImage(url, image, imageOptions);
        } else {
            LimitedAgeImageLoader.getInstance().loadImage(url, imageOptions, simpleImageLoadingListener);
        }
    }

    /**
     * Builds a GET URL for a square image, with width and height both set to px. For example,
     * idUser 42, px 96 and isGroup false give path profile/avatar/user with idUser=42, width=96,
     * height=96 and the token. With isGroup true the path is groups/image and the key is idGroup.
     */
    public static String generateAvatarUrl(long idUser, int px, boolean isGroup) {
        List<NameValuePair> paramsList = new LinkedList<NameValuePair>();

        paramsList.add(new BasicNameValuePair((isGroup ? "idGroup" : "idUser"), String.valueOf(idUser)));
        paramsList.add(new BasicNameValuePair("width", String.valueOf(px)));
        paramsList.add(new BasicNameValuePair("height", String.valueOf(px)));
        // The token is read on every call, so the URL text changes whenever the stored token
        // changes.
        paramsList.add(new BasicNameValuePair("token", PreferencesManager.getToken()));

        return CuzzAsyncClient.createGetUrl((isGroup ? "groups/image" : "profile/avatar/user"), paramsList);
    }

    /**
     * Download a big avatar image of a user
     *
     * @param idUser                     id of the user
     * @param px                         width and height of the image
     * @param image                      imageView where put the image
     * @param simpleImageLoadingListener listener that receives the image instead of the imageView
     */
    public static void downloadBigUserAvatar(long idUser, int px, ImageView image, SimpleImageLoadingListener simpleImageLoadingListener) {
        // Only the id is logged; the URL itself carries the token and is not logged.
        LogD.d(TAG, "idUser " + idUser);

        // generateUserAvatar gives the same path and parameters as generateAvatarUrl with isGroup
        // false.
        String url = generateUserAvatar(idUser, px);

        if (simpleImageLoadingListener == null) {
            // Both branches use the big contact options, so unlike the small variant there is no
            // group case here.
            LimitedAgeImageLoader.getInstance().displayImage(url, image, App.sBigContactOptions);
        } else {
            LimitedAgeImageLoader.getInstance().loadImage(url, App.sBigContactOptions, simpleImageLoadingListener);
        }
    }

    /**
     * Download a big avatar image of a company
     *
     * @param idUser                     id of the company
     * @param px                         width and height of the image
     * @param image                      imageView where put the image
     * @param simpleImageLoadingListener listener that receives the image instead of the imageView
     */
    public static void downloadBigCompanyAvatar(long idUser, int px, ImageView image, SimpleImageLoadingListener simpleImageLoadingListener) {
        // Despite its name, idUser here holds the company id; it goes to the server as idCompany.
        LogD.d(TAG, "idUser " + idUser);

        List<NameValuePair> paramsList = new LinkedList<NameValuePair>();

        paramsList.add(new BasicNameValuePair("idCompany", String.valueOf(idUser)));
        paramsList.add(new BasicNameValuePair("width", String.valueOf(px)));
        paramsList.add(new BasicNameValuePair("height", String.valueOf(px)));
        paramsList.add(new BasicNameValuePair("token", PreferencesManager.getToken()));

        // The parameter order is the same as for user avatars; only the key idCompany and the path
        // company/image differ.
        String url = CuzzAsyncClient.createGetUrl("company/image", paramsList);

        if (simpleImageLoadingListener == null) {
            // Company images reuse the big contact display options; there are no separate company
            // options.
            LimitedAgeImageLoader.getInstance().displayImage(url, image, App.sBigContactOptions);
        } else {
            LimitedAgeImageLoader.getInstance().loadImage(url, App.sBigContactOptions, simpleImageLoadingListener);
        }
    }

    /**
     * Builds the big-avatar URL with the same keys and path as a non-group generateAvatarUrl.
     */
    public static String generateUserAvatar(long idUser, int px) {
        List<NameValuePair> paramsList = new LinkedList<NameValuePair>();
        paramsList.add(new BasicNameValuePair("idUser", String.valueOf(idUser)));
        paramsList.add(new BasicNameValuePair("width", String.valueOf(px)));
        paramsList.add(new BasicNameValuePair("height", String.valueOf(px)));
        paramsList.add(new BasicNameValuePair("token", PreferencesManager.getToken()));

        return CuzzAsyncClient.createGetUrl("profile/avatar/user", paramsList);
    }

    /**
     * Download the profile info of the logged user in display my icons
     *
     * @param handler Custom response handler
     */
    public static void downloadProfileInformationFromMyIconsSection(CuzzAsyncClient.AsyncHandler handler) {
        String token = PreferencesManager.getToken();

        RequestParams paramsList = new RequestParams();
        paramsList.put("token", token);

        // Runs a GET on profile/my_icons; what doWork returns is what the handler receives.
        new CuzzAsyncClient(CuzzAsyncClient.HTTP_GET, "profile/my_icons", paramsList, handler) {

            @Override
            public Object doWork(ApiResponse response) throws JSONException {
                // Uses the org.json getters, which throw JSONException on a missing key or wrong
                // type, so any absent field fails the whole parse.
                JSONObject data = (JSONObject) response.getData();
                UserProfileIcons userProfileIcons = new UserProfileIcons();
                userProfileIcons.setDisplayName(data.getString("display_name"));
                userProfileIcons.setUsername(data.getString("username"));
                userProfileIcons.setYourocks(data.getInt("yourocks"));
                userProfileIcons.setTimesTrending(data.getInt("times_trending"));
                JSONArray icons = data.getJSONArray("icons");

                // Every icon in icons is marked downloaded and mine. It counts as public only when
                // its public field is greater than zero, so 0 or a negative value means private.
                for (int i = 0; i < icons.length(); i++) {
                    JSONObject item = (JSONObject) icons.get(i);
                    Icon icon = new Icon();
                    icon.setIconId(item.getString("id"));
                    icon.setDownloaded(true);
                    icon.setPublic(item.getInt("public") > 0);
                    icon.setMine(true);
                    JSONArray keywords = item.getJSONArray("keywords");

                    for (int j = 0; j < keywords.length(); j++) {
                        icon.addKeyword(keywords.getString(j));
                    }

                    userProfileIcons.addIcons(icon);
                }

                // Reverses a copy, so userProfileIcons keeps the server order while the DAO gets
                // it backwards. For example, server order A, B, C is stored as C, B, A.
                ArrayList<Icon> myIcons = new ArrayList<Icon>(userProfileIcons.getIcons());
                Collections.reverse(myIcons);
                // The first save is started here and not awaited right away; the wait below covers
                // it before the second save begins.
                ICONS_DAO.saveIcons(ICONS_MAPPER.mapIconToDomainIcon(myIcons));

                // The icons variable is reused for the downloaded_icons array; the own-icons array
                // is no longer needed.
                icons = data.getJSONArray("downloaded_icons");

                for (int i = 0; i < icons.length(); i++) {
                    JSONObject item = (JSONObject) icons.get(i);
                    Icon icon = new Icon();
                    icon.setIconId(item.getString("id"));
                    icon.setDownloaded(true);


                    // A sponsored item must carry a url and never has its public field read. A
                    // non-sponsored item must carry public and never has its url read. getBoolean
                    // throws if sponsored is absent.
                    if (item.getBoolean("sponsored")) {
                        icon.setUrl(item.getString("url"));
                        icon.setSponsored(true);
                    } else {
                        icon.setPublic(item.getInt("public") > 0);
                    }

                    JSONArray keywords = item.getJSONArray("keywords");

                    for (int j = 0; j < keywords.length(); j++) {
                        icon.addKeyword(keywords.getString(j));
                    }
                    // Downloaded icons are not marked mine, which keeps them apart from the user's
                    // own icons.
                    userProfileIcons.addDownloadedIcons(icon);
                }


                // Reversed the same way as the own icons before saving; the returned object keeps
                // the server order.
                ArrayList<Icon> downloadedIcons = new ArrayList<Icon>(userProfileIcons.getDownloadedIcons());
                Collections.reverse(downloadedIcons);

                // wait until the previous save has finished
                if(ICONS_DAO instanceof IconsDAOImpl) {
                    IconsDAOImpl im = (IconsDAOImpl)ICONS_DAO;
                    while(im.isSavingIcons()) {
                        try {Thread.sleep(1);}catch(Exception e){}
                    }
                }

                // The second save is started and then awaited the same way, so doWork returns only
                // after both lists have been stored.
                ICONS_DAO.saveIcons(ICONS_MAPPER.mapIconToDomainIcon(downloadedIcons));
                if(ICONS_DAO instanceof IconsDAOImpl) {
                    IconsDAOImpl im = (IconsDAOImpl)ICONS_DAO;
                    while(im.isSavingIcons()) {
                        try {Thread.sleep(1);}catch(Exception e){}
                    }
                }

                // The result holds the profile fields and both icon lists in server order.
                return userProfileIcons;
            }
        }.execute();
    }

    /**
     * Download the profile yourocks icons of Logged User
     *
     * @param count   number of registries
     * @param offset  position of the first registry
     * @param handler Custom response handler
     */
    public static void downloadLoggedUserYourockIcons(int count, int offset, CuzzAsyncClient.AsyncHandler handler) {
        String token = PreferencesManager.getToken();

        LogD.d(TAG, "count " + count);
        LogD.d(TAG, "offset " + offset);

        RequestParams paramsList = new RequestParams();
        paramsList.put("token", token);
        // count and offset are sent as decimal strings; the server uses them to pick the page.
        paramsList.put("count", String.valueOf(count));
        paramsList.put("offset", String.valueOf(offset));

        new CuzzAsyncClient(CuzzAsyncClient.HTTP_GET, "profile/yourocks", paramsList, handler) {

            @Override
            public Object doWork(ApiResponse response) throws JSONException {

                // Shares its parser with the trending request, since both replies have the same
                // shape.
                return parseLoggedUserYourocksTrendingIcons((JSONObject) response.getData());
            }
        }.execute();
    }

    /**
     * Download the profile trending icons of Logged User
     *
     * @param count   number of registries
     * @param offset  position of the first registry
     * @param handler Custom response handler
     */
    public static void downloadLoggedUserTrendingIcons(int count, int offset, CuzzAsyncClient.AsyncHandler handler) {
        String token = PreferencesManager.getToken();

        LogD.d(TAG, "count " + count);
        LogD.d(TAG, "offset " + offset);

        RequestParams paramsList = new RequestParams();
        paramsList.put("token", token);
        paramsList.put("count", String.valueOf(count));
        paramsList.put("offset", String.valueOf(offset));

        new CuzzAsyncClient(CuzzAsyncClient.HTTP_GET, "profile/trending", paramsList, handler) {

            @Override
            public Object doWork(ApiResponse response) throws JSONException {

                // Only the path differs from the yourocks request; the parameters and parsing are
                // the same.
                return parseLoggedUserYourocksTrendingIcons((JSONObject) response.getData());
            }
        }.execute();
    }

    /**
     * Parse the JSON data of an iconListPaginator
     *
     * @param data JSONObject with the data
     * @throws JSONException
     */
    private static IconsListPaginator parseLoggedUserYourocksTrendingIcons(JSONObject data) throws JSONException {
        // Builds one page of icons. total is copied as the server sends it and can be larger than
        // the number of icons on this page.
        IconsListPaginator iconListPaginator = new IconsListPaginator();

        iconListPaginator.setTotal(data.getInt("total"));

        JSONArray iconsArray = data.getJSONArray("icons");
        Icon icon;
        JSONObject iconJson;

        for (int i = 0; i < iconsArray.length(); i++) {
            icon = new Icon();
            iconJson = (JSONObject) iconsArray.get(i);
            icon.setIconId(iconJson.getString("id"));
            JSONArray keywords = iconJson.getJSONArray("keywords");

            for (int j = 0; j < keywords.length(); j++) {
                // Each keyword is cast to String, so a non-string element throws
                // ClassCastException instead of JSONException.
                icon.addKeyword((String) keywords.get(j));
            }

            // yourocks is required on every icon here, unlike the my-icons parse, which never
            // reads it.
            icon.setYourocks(iconJson.getInt("yourocks"));
            JSONArray users = iconJson.getJSONArray("users");

            for (int j = 0; j < users.length(); j++) {
                // Each user id must be held as an Integer; any other number type fails the cast
                // with ClassCastException.
                icon.addUserId(((Integer) users.get(j)).intValue());
            }

            iconListPaginator.addIcon(icon);
        }
        return iconListPaginator;
    }

    /**
     * Download the users that give a yourock to an icon
     *
     * @param idIcon  id of the icon
     * @param count   number of registries
     * @param offset  position of the first registry
     * @param handler Custom response handler
     */
    public static void downloadUsersIconYouRocks(String idIcon, int count, int offset, CuzzAsyncClient.AsyncHandler handler) {
        String token = PreferencesManager.getToken();

        LogD.d(TAG, "count " + count);
        LogD.d(TAG, "offset " + offset);
        LogD.d(TAG, "idIcon " + idIcon);

        RequestParams paramsList = new RequestParams();

        paramsList.put("token", token);
        paramsList.put("count", String.valueOf(count));
        paramsList.put("offset", String.valueOf(offset));
        // idIcon is sent exactly as given; no check is made for null or empty.
        paramsList.put("idIcon", idIcon);

        new CuzzAsyncClient(CuzzAsyncClient.HTTP_GET, "profile/yourocks_icon", paramsList, handler) {

            @Override
            public Object doWork(ApiResponse response) throws JSONException {

                UserListPaginator userListPaginator = new UserListPaginator();

                JSONObject jsonObject = (JSONObject) response.getData();

                userListPaginator.setTotal(jsonObject.getInt("total"));

                // Each entry of the yourocks array is a user who gave a yourock. Only the id and
                // the username are read, and the username is stored as the display name.
                JSONArray arrayUserJson = jsonObject.getJSONArray("yourocks");
                JSONObject contactJson;
                CuzzContact contact;

                for (int i = 0; i < arrayUserJson.length(); i++) {
                    contactJson = (JSONObject) arrayUserJson.get(i);
                    contact = new CuzzContact();
                    contact.setId(contactJson.getLong("id"));
                    contact.setDisplayName(contactJson.getString("username"));
                    // Users are added in array order, so the page keeps the server's order.
                    userListPaginator.addUser(contact);
                }

                return userListPaginator;
            }
        }.execute();
    }

    /**
     * Download the icon gallery of a company
     *
     * @param idCompany id of the company
     * @param handler   Custom response handler
     */
    public static void downloadAnotherCompanyProfileInfo(long idCompany, CuzzAsyncClient.AsyncHandler handler) {
        String token = PreferencesManager.getToken();

        LogD.d(TAG, "idCompany " + idCompany);

        RequestParams paramsList = new RequestParams();
        // A company gallery is fetched from company/gallery by its id; no profile counters are
        // read.
        paramsList.put("idCompany", String.valueOf(idCompany));
        paramsList.put("token", token);

        new CuzzAsyncClient(CuzzAsyncClient.HTTP_GET, "company/gallery", paramsList, handler) {

            @Override
            public Object doWork(ApiResponse response) throws JSONException {
                JSONObject item = (JSONObject) response.getData();
                UserProfileIcons userProfileIcons = new UserProfileIcons();

                // Icons are collected and then added in the same order, with no reversal and no
                // DAO save, unlike the my-icons parse.
                List<Icon> orderIcon = new ArrayList<Icon>();

                JSONArray iconsArray = item.getJSONArray("icons");

                for (int i = 0; i < iconsArray.length(); i++) {
                    JSONObject iconJson = iconsArray.getJSONObject(i);
                    Icon icon = new Icon();

                    icon.setIconId(iconJson.getString("id"));
                    JSONArray keywordsArray = iconJson.getJSONArray("keywords");

                    for (int j = 0; j < keywordsArray.length(); j++) {
                        icon.addKeyword(keywordsArray.getString(j));
                    }

                    orderIcon.add(icon);
                }

                for (Icon icon : orderIcon) {
                    userProfileIcons.addIcons(icon);
                }

                return userProfileIcons;
            }
        }.execute();
    }

    /**
     * Download the profile of a user
     *
     * @param idUser  id of the user
     * @param handler Custom response handler
     */
    public static void downloadAnotherUserProfileInfo(long idUser, CuzzAsyncClient.AsyncHandler handler) {
        String token = PreferencesManager.getToken();

        LogD.d(TAG, "idUser " + idUser);

        RequestParams paramsList = new RequestParams();
        paramsList.put("idUser", String.valueOf(idUser));
        paramsList.put("token", token);

        new CuzzAsyncClient(CuzzAsyncClient.HTTP_GET, "profile/user", paramsList, handler) {

            @Override
            public Object doWork(ApiResponse response) throws JSONException {
                JSONObject item = (JSONObject) response.getData();
                UserProfileIcons userProfileIcons = new UserProfileIcons();

                List<Icon> orderIcon = new ArrayList<Icon>();

                // The display name is not set for another user, only the username and the two
                // counters.
                userProfileIcons.setUsername(item.getString("username"));
                userProfileIcons.setYourocks(item.getInt("yourocks"));
                userProfileIcons.setTimesTrending(item.getInt("times_trending"));

                JSONArray iconsArray = item.getJSONArray("icons");

                for (int i = 0; i < iconsArray.length(); i++) {
                    JSONObject iconJson = iconsArray.getJSONObject(i);
                    Icon icon = new Icon();

                    icon.setIconId(iconJson.getString("id"));
                    JSONArray keywordsArray = iconJson.getJSONArray("keywords");

                    for (int j = 0; j < keywordsArray.length(); j++) {
                        icon.addKeyword(keywordsArray.getString(j));
                    }

                    // The order is kept as sent; these icons are neither marked mine nor saved.
                    orderIcon.add(icon);
                }

                for (Icon icon : orderIcon) {
                    userProfileIcons.addIcons(icon);
                }

                return userProfileIcons;
            }
        }.execute();
    }

    /**
     * Download the profile of the logged user
     *
     * @param handler Custom response handler
     */
    public static void downloadUserProfileInfo(CuzzAsyncClient.AsyncHandler handler) {
        String token = PreferencesManager.getToken();

        RequestParams paramsList = new RequestParams();
        paramsList.put("token", token);

        new CuzzAsyncClient(CuzzAsyncClient.HTTP_GET, "profile", paramsList, handler) {

            @Override
            public Object doWork(ApiResponse response) throws JSONException {
                JSONObject item = (JSONObject) response.getData();

                // Only the display name and status are filled in; the id and other fields keep
                // their defaults.
                CuzzContact cuzzer = new CuzzContact();

                cuzzer.setDisplayName(item.getString("display_name"));
                cuzzer.setStatus(item.getString("status"));

                return cuzzer;
            }
        }.execute();
    }

    /**
     * Change the user displayName
     *
     * @param displayName new displayName of the user
     * @param handler     Custom response handler
     */
    public static void changeUserDisplayName(String displayName, CuzzAsyncClient.AsyncHandler handler) {
        String token = PreferencesManager.getToken();

        LogD.d(TAG, "display_name " + displayName);

        RequestParams paramsList = new RequestParams();
        paramsList.put("display_name", displayName);
        paramsList.put("token", token);

        // Sent as PUT; the result is just the response's success flag, with no data parsed.
        new CuzzAsyncClient(CuzzAsyncClient.HTTP_PUT, "profile/display_name", paramsList, handler) {

            @Override
            public Object doWork(ApiResponse response) throws JSONException {
                // Returns a Boolean, so the handler receives success or failure and no profile
                // data.
                return response.isSuccess();
            }
        }.execute();
    }

    /**
     * Change the user avatar
     *
     * @param iconPath path fo the icon to make it avatar
     * @param handler  Custom response handler
     * @throws FileNotFoundException if the icon file cannot be found
     */
    public static void changeUserAvatar(String iconPath, CuzzAsyncClient.AsyncHandler handler) throws FileNotFoundException {
        // The path is not checked here. RequestParams.put with a File throws FileNotFoundException
        // when the file is missing, before any request is made.
        File iconFile = new File(iconPath);
        String token = PreferencesManager.getToken();
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("user_avatar", iconFile);

        // Adding a File makes this POST a multipart upload, with the image in the user_avatar
        // field.
        new CuzzAsyncClient(CuzzAsyncClient.HTTP_POST, "profile/avatar", params, handler) {

            @Override
            public Object doWork(ApiResponse response) throws JSONException {
                // Success is reported as a Boolean; the new avatar URL is not returned, so callers
                // must fetch the image again.
                return response.isSuccess();
            }
        }.execute();
    }

    /**
     * Change the user status
     *
     * @param status  new status
     * @param handler handler where send the information
     */
    public static void changeUserStatus(String status, CuzzAsyncClient.AsyncHandler handler) {
        String token = PreferencesManager.getToken();

        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("status", status);

        // Sent as PUT on profile/status; the result is only the success flag, and the new status
        // is not echoed back.
        new CuzzAsyncClient(CuzzAsyncClient.HTTP_PUT, "profile/status", params, handler) {

            @Override
            public Object doWork(ApiResponse response) throws JSONException {
                return response.isSuccess();
            }
        }.execute();
    }
}
