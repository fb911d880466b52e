/*
 * Sends gallery requests to the server and turns their JSON replies into icon and contact objects.
 * The two paged icon downloads each start a minimum-priority worker thread. That thread sends a
 * GET with the stored token, count, offset and an optional keyword, then parses the reply in the
 * client's doWork hook into a paginator. The parsed icons are saved through the shared DAO under a
 * numeric type, and the outcome is reposted to the caller's handler on the main looper. The user
 * search and created-icons calls start the client from the calling thread and pass the caller's
 * handler straight through.
 */
package com.valravex.app.server.api.calls;

import android.os.Handler;
import android.os.Looper;

import com.valravex.app.icons.IconsModule;
import com.valravex.app.icons.domain.model.DomainIcon;
import com.valravex.app.icons.domain.persistence.DomainIconToIconMapper;
import com.valravex.app.icons.domain.persistence.IconsDAO;
import com.valravex.app.icons.domain.persistence.IconsDAOImpl;
import com.valravex.app.managers.PreferencesManager;
import com.valravex.app.model.Icon;
import com.valravex.app.model.IconsListPaginator;
import com.valravex.app.model.SimpleContact;
import com.valravex.app.server.api.ApiConstants;
import com.valravex.app.server.api.ApiResponse;
import com.valravex.app.server.api.CuzzAsyncClient;
import com.torravio.android.utils.logging.LogD;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so callers use the class without an instance.
 */
public class ApiGallery {
    private static final String TAG = ApiGallery.class.getSimpleName();

    /**
     * Built once when the class loads, from the icons module's icon and keyword data sources.
     * Every save in this class goes through this one instance, both from the download callbacks
     * and from updateIconFromDetailIcon.
     */
    private static final IconsDAO iconsDAO = new IconsDAOImpl(
            IconsModule.newIconDataSource(),
            IconsModule.newKeywordsDataSource());


    /**
     * Converts model icons to domain icons, one at a time through createDomainIcon or as a list
     * through mapIconToDomainIcon, before they reach the DAO.
     */
    private static final DomainIconToIconMapper iconsMapper =  new DomainIconToIconMapper();
    /**
     * Downloads the trending icons on a background thread and stores them locally.
     * Results are delivered to the handler on the main thread.
     */
    public static void downloadTrendingIconList(final String keyword , final int pageSize, final int offset, final CuzzAsyncClient.AsyncHandler handler) {
        // Callbacks are posted back through the main looper, so the caller's handler runs on the
        // main thread and not on the worker thread; the keyboard pages call this from a thread
        // without a looper.
        final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
        // The whole request setup, including reading the token, runs on this new thread, and the
        // method returns right after start, before any network work.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // The token is read when the thread runs, so whatever token is stored at that
                // moment is the one sent.
                String token = PreferencesManager.getToken();
                LogD.d(TAG, "keyword " + keyword);
                LogD.d(TAG, "count " + pageSize);
                LogD.d(TAG, "offset " + offset);

                // Count and offset are sent as decimal strings, for example pageSize 20 and offset
                // 40 become count=20 and offset=40.
                RequestParams paramsList = new RequestParams();
                paramsList.put("token", token);
                paramsList.put("count", String.valueOf(pageSize));
                paramsList.put("offset", String.valueOf(offset));
                // solo se sube keywords si no es vacio
                if (keyword != null && !keyword.isEmpty()) {
                    paramsList.put("keyword", keyword);
                }

                // The anonymous handler wraps the caller's handler and reposts each success or
                // failure callback to the main looper. The caller's handler is dereferenced there,
                // so it must not be null.
                new CuzzAsyncClient(CuzzAsyncClient.HTTP_GET,
                        "gallery/trending",
                        paramsList,
                        new CuzzAsyncClient.AsyncHandler() {
                            @Override
                            public void onSuccess(final Object result) {
                                mainThreadHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        handler.onSuccess(result);
                                    }
                                });
                            }

                            @Override
                            public void onFailure(final ApiConstants.ErrorCode error) {
                                mainThreadHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        handler.onFailure(error);
                                    }
                                });
                            }
                        }
                ) {
                    @Override
                    public Object doWork(ApiResponse response) throws JSONException {
                        IconsListPaginator publicIcons =
                                parseIconsListPaginatorReponse((JSONObject) response.getData());

                        // Guarda todos los iconos en BD
                        persistIcons(publicIcons, 2);
                        return publicIcons;
                    }
                }.execute();
            }
        });
        // Minimum priority lowers this worker's scheduling priority relative to the main thread.
        // The thread ends once run returns after execute.
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();

    }

    /**
     * Maps one icon to its domain form and sets the caller's type. It then saves the icon as a
     * one-element list through the same DAO the downloads use, synchronously on the calling
     * thread.
     */
    public static void updateIconFromDetailIcon(Icon icon, int iconType){
        DomainIcon iconDomain = iconsMapper.createDomainIcon(icon);
        iconDomain.setType(iconType);
        // Guarda el icono en BD
        List<DomainIcon> iconsList = new ArrayList<DomainIcon>();
        iconsList.add(iconDomain);
        iconsDAO.saveIcons(iconsList);
    }

    /**
     * Maps every parsed icon and overwrites each one's type with iconType, then saves the whole
     * list in a single saveIcons call. An empty page passes an empty list.
     */
    private static void persistIcons(IconsListPaginator publicIcons,final int iconType) {
        List<DomainIcon> mappedIcons = iconsMapper.mapIconToDomainIcon(publicIcons.getIcons());
        for(DomainIcon icon : mappedIcons){
            icon.setType(iconType);
        }
        iconsDAO.saveIcons(mappedIcons);
    }

    /**
     * Downloads the public icons on a background thread and stores them locally.
     * Results are delivered to the handler on the main thread.
     */
    public static void downloadPublicIcons(final String keyword ,final int count, final int offset, final CuzzAsyncClient.AsyncHandler handler) {
        // Same flow as downloadTrendingIconList, except that the endpoint is gallery/public and
        // the saved icons get type 3. The handler is created on the caller's thread but bound to
        // the main looper, so the callbacks still arrive on the main thread.
        final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                String token = PreferencesManager.getToken();
                LogD.d(TAG, "keyword " + keyword);
                LogD.d(TAG, "count " + count);
                LogD.d(TAG, "offset " + offset);

                RequestParams paramsList = new RequestParams();
                paramsList.put("token", token);
                paramsList.put("count", String.valueOf(count));
                paramsList.put("offset", String.valueOf(offset));
                // solo se sube keywords si no es vacio
                if (keyword != null && !keyword.isEmpty()) {
                    paramsList.put("keyword", keyword);
                }

                new CuzzAsyncClient(CuzzAsyncClient.HTTP_GET,
                        "gallery/public",
                        paramsList,
                        new CuzzAsyncClient.AsyncHandler() {
                            @Override
                            public void onSuccess(final Object result) {
                                mainThreadHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        handler.onSuccess(result);
                                    }
                                });
                            }

                            @Override
                            public void onFailure(final ApiConstants.ErrorCode error) {
                                mainThreadHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        handler.onFailure(error);
                                    }
                                });
                            }
                        }
                ) {
                    @Override
                    public Object doWork(ApiResponse response) throws JSONException {
                        // Icons from this endpoint are saved with type 3, which keeps them apart
                        // from the trending ones in the shared store.
                        IconsListPaginator publicIcons =
                                parseIconsListPaginatorReponse((JSONObject) response.getData());

                        // Guarda todos los iconos en BD
                        persistIcons(publicIcons, 3);
                        return publicIcons;
                    }
                }.execute();
            }
        });
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();

    }

    /**
     * With null data, the paginator comes back empty with its total left at its default. Otherwise
     * it reads total and each icon's id, sponsored flag and keywords. A missing key throws
     * JSONException, and an array element that is not an object, or a keyword that is not a
     * string, throws ClassCastException. For example,
     * {"total":1,"icons":[{"id":"a","sponsored":false,"keywords":["cat"]}]} yields total 1 and one
     * icon "a" with keyword "cat".
     */
    private static IconsListPaginator parseIconsListPaginatorReponse(JSONObject response) throws JSONException {
        IconsListPaginator iconsListPaginator = new IconsListPaginator();
        if (response != null) {
            iconsListPaginator.setTotal(response.getInt("total"));
            JSONArray arrayIcons = response.getJSONArray("icons");
            for (int i = 0; i < arrayIcons.length(); i++) {
                JSONObject iconObject = (JSONObject) arrayIcons.get(i);
                Icon icon = new Icon();
                icon.setIconId(iconObject.getString("id"));
                icon.setSponsored(iconObject.getBoolean("sponsored"));
                // Every icon parsed here is flagged public, the trending ones included, whatever
                // the reply says.
                icon.setPublic(true);
                JSONArray keywords = iconObject.getJSONArray("keywords");
                for (int j = 0; j < keywords.length(); j++) {
                    icon.addKeyword((String) keywords.get(j));
                }
                iconsListPaginator.addIcon(icon);
            }
        }
        return iconsListPaginator;
    }


    /**
     * Runs on the calling thread and hands the caller's handler straight to the client, so there
     * is no main-looper repost as in the icon downloads. The keyword is added without the empty
     * check the downloads use.
     */
    public static void findUsersByKeyword(String keyword, CuzzAsyncClient.AsyncHandler handler) {
        String token = PreferencesManager.getToken();
        LogD.d(TAG, "keyword " + keyword);
        RequestParams paramsList = new RequestParams();
        paramsList.put("token", token);
        paramsList.put("keyword", keyword);
        CuzzAsyncClient asyncClient = new CuzzAsyncClient(CuzzAsyncClient.HTTP_GET, "gallery/users", paramsList, handler) {
            @Override
            public Object doWork(ApiResponse response) throws JSONException {
                ArrayList<SimpleContact> contacts = new ArrayList<SimpleContact>();
                // A null data array yields an empty list. Each item supplies a numeric id, and its
                // username becomes the contact's display name.
                JSONArray items = (JSONArray) response.getData();
                if (items != null) {
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = (JSONObject) items.get(i);
                        SimpleContact contact = new SimpleContact();
                        contact.setId(item.getLong("id"));
                        contact.setDisplayName(item.getString("username"));
                        contacts.add(contact);
                    }
                }
                return contacts;
            }
        };
        asyncClient.execute();
    }

    /**
     * Sends only the token, with no paging or keyword. Unlike the gallery parser, the icons built
     * here are not flagged public and are not saved through the DAO.
     */
    public static void downloadCreatedUserIconList(CuzzAsyncClient.AsyncHandler handler) {
        String token = PreferencesManager.getToken();
        RequestParams paramsList = new RequestParams();
        paramsList.put("token", token);
        CuzzAsyncClient asyncClient = new CuzzAsyncClient(CuzzAsyncClient.HTTP_GET,
                "gallery/created",
                paramsList,
                handler) {
            @Override
            public Object doWork(ApiResponse response) throws JSONException {
                ArrayList<Icon> icons = new ArrayList<Icon>();
                JSONArray arrayIcons = (JSONArray) response.getData();
                for (int i = 0; i < arrayIcons.length(); i++) {
                    JSONObject iconObject = (JSONObject) arrayIcons.get(i);
                    Icon icon = new Icon();
                    icon.setIconId(iconObject.getString("id"));
                    icon.setSponsored(iconObject.getBoolean("sponsored"));
                    JSONArray keywords = iconObject.getJSONArray("keywords");
                    for (int j = 0; j < keywords.length(); j++) {
                        icon.addKeyword((String) keywords.get(j));
                    }
                    icons.add(icon);
                }
                return icons;
            }

        };
        asyncClient.execute();
    }
}
