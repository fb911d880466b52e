/*
 * Collects icon usage events and uploads them in batches. Each statisticsCuzz call starts a new
 * thread that builds an AnalyticIconModel, stores it in AnalyticsDataSource and then checks the
 * stored count. Once the count reaches MAX_STATISTICS and no upload is in flight, the whole stored
 * list is serialized with Gson and posted to the statistics endpoint. A static flag allows one
 * upload at a time, and rows are cleared only after a successful post, so after a failure the next
 * recorded event tries again.
 */
package com.valravex.app.managers;

import com.valravex.app.model.AnalyticIconModel;
import com.valravex.app.model.Icon;
import com.valravex.app.persistence.AnalyticsDataSource;
import com.valravex.app.server.api.ApiConstants;
import com.valravex.app.server.api.CuzzAsyncClient;
import com.valravex.app.server.api.SimpleCuzzClient;
import com.torravio.android.utils.logging.LogD;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class CuzzAnalyticsManager {

    public static final String STATE_STANDBY = "Standby";
    public static final String STATE_READY_TO_SEND = "Ready";
    private static final String TAG = FlurryAnalyticsManager.class.getSimpleName();

    @SuppressWarnings("SpellCheckingInspection")
    public static final String EVENT_FINDER_LANDING = "fil";
    public static final String EVENT_FINDER_VIEW = "fiv";
    public static final String EVENT_FINDER_SELECTED = "fis";
    public static final String EVENT_FINDER_DETAIL = "fid";
    public static final String EVENT_CHAT_LANDING = "cil";
    public static final String EVENT_GALLERY_LANDING = "gil";
    public static final String EVENT_CHAT_BACKSIDE = "cib";
    public static final String EVENT_GALLERY_BACKSIDE = "gib";
    public static final String EVENT_GALLERY_VIEW = "giv";
    public static final String EVENT_GALLERY_SELECTED = "gis";
    public static final String EVENT_GALLERY_DETAIL = "gid";
    public static final String EVENT_SUGGESTIONBAR_LANDING = "sil";
    public static final String EVENT_SUGGESTIONBAR_DETAIL = "sid";
    public static final String EVENT_SUGGESTIONBAR_SELECTED = "sis";
    public static final String EVENT_SUGGESTIONBAR_VIEW = "siv";
    public static final String EVENT_SUGGESTIONBAR_BACKSIDE = "sib";
    public static final String EVENT_CHAT_DETAIL = "cid";
    public static final String EVENT_SHARE_SOCIAL_NETWORK = "sh";

    public static final int KEY_SECTION_SUGGESTIONBAR = 0;
    public static final int KEY_SECTION_FINDER = 1;
    public static final int KEY_SECTION_CHAT = 2;
    public static final int KEY_SECTION_GALLERY = 3;

    /**
     * False while an upload is pending; both the success and failure callbacks set it back to
     * true.
     */
    private static boolean isFinishedSendStatistics = true;

    /**
     * Batch threshold: with 29 stored rows, the 30th event triggers an upload, and every later
     * event does too until the rows are cleared.
     */
    public static final int MAX_STATISTICS = 30;

    /**
     * Shared by every thread started from statisticsCuzz and by the upload callbacks.
     */
    private static final AnalyticsDataSource db = new AnalyticsDataSource();


    private static CuzzAnalyticsManager INSTANCE = new CuzzAnalyticsManager();

    private CuzzAnalyticsManager() {
    }

    /**
     * Return the unique instance of this class
     */
    public static CuzzAnalyticsManager get() {
        return INSTANCE;
    }

    private void cuzzIconStatistics(AnalyticIconModel IconStatistic) {
        db.saveAnalytic(IconStatistic);
        prepareStatisticsForSend();
    }

    /**
     * Reads every stored row on each event, not just the new one, and returns without sending
     * below the threshold. Events recorded while an upload is pending are still stored but start
     * no second upload.
     */
    private void prepareStatisticsForSend() {
        List<AnalyticIconModel> analyticToSendList = db.getAnalytics();
        if (analyticToSendList.size() >= MAX_STATISTICS) {
            try {
                Gson gson = new Gson();
                String json = gson.toJson(analyticToSendList);
                if (isFinishedSendStatistics) {
                    isFinishedSendStatistics = false;
                    sendStatisticsToApi(json);
                }
            } catch (Exception e) {
                // Serialization errors are logged and swallowed, and the rows stay stored for a
                // later attempt.
                LogD.d(TAG, "Error enviando estadísticas");
            }
        }
    }

    private void sendStatisticsToApi(String json) {
        CuzzAsyncClient.AsyncHandler handler = new CuzzAsyncClient.AsyncHandler() {
            // On success, the data source deletes and then updates stored analytics; which rows
            // are affected is left to the data source, since nothing is passed from here.
            @Override
            public void onSuccess(Object result) {
                isFinishedSendStatistics = true;
                LogD.d(CuzzAnalyticsManager.TAG, "Estadistica enviada con exito");
                db.deleteAnalytic();
                db.updateAnalytic();
            }

            // Failure keeps the stored rows and only logs three known codes; any other code is
            // ignored silently.
            @Override
            public void onFailure(ApiConstants.ErrorCode error) {
                isFinishedSendStatistics = true;
                switch (error) {
                    case USER_NOT_LOGGED_IN:
                        LogD.d(CuzzAnalyticsManager.TAG, "USER_NOT_LOGGED_IN");
                        break;
                    case UNABLE_TO_PARSE_JSON:
                        LogD.d(CuzzAnalyticsManager.TAG, "UNABLE_TO_PARSE_JSON");
                        break;
                    case INCORRECT_JSON:
                        LogD.d(CuzzAnalyticsManager.TAG, "INCORRECT_JSON");
                        break;
                }
            }
        };
        sendStatistics(json, handler);
    }

    /**
     * Sends the session token and the JSON batch as POST parameters.
     */
    private void sendStatistics(String json, CuzzAsyncClient.AsyncHandler handler) {
        RequestParams params = new RequestParams();
        params.put("token", PreferencesManager.getToken());
        params.put("stats", json);

        new SimpleCuzzClient(CuzzAsyncClient.HTTP_POST, "statistics", params, handler).execute();
    }

    /**
     * Runs off the calling thread. Any exception while building or storing is printed, and that
     * event is not recorded.
     */
    public void statisticsCuzz(final String event, final Icon icon, final String page, final String globalPosition) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    AnalyticIconModel iconModel = createIconStatistic(event, icon, page, globalPosition);
                    cuzzIconStatistics(iconModel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Follows the same path for an existing model, which is filled in place rather than copied.
     */
    public void statisticsCuzz(final String event, final AnalyticIconModel icon, final String page, final String globalPosition) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    AnalyticIconModel iconModel = createIconStatistic(event, icon, page, globalPosition);
                    cuzzIconStatistics(iconModel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private AnalyticIconModel createIconStatistic(String event, AnalyticIconModel iconModel, String page, String globalPosition) {
        iconModel.setIdEvent(event);
        iconModel.setPage(page);
        iconModel.setGlobalPosition(globalPosition);
        return iconModel;
    }

    /**
     * Builds a new model from the icon's id and its first keyword (index 0), plus the event, page
     * and position.
     */
    private AnalyticIconModel createIconStatistic(String event, Icon icon, String page, String globalPosition) {
        AnalyticIconModel iconModel = new AnalyticIconModel();
        iconModel.setIdIcon(icon.getIconId());
        iconModel.setKeyword(icon.getKeyword(0));
        iconModel.setIdEvent(event);
        iconModel.setPage(page);
        iconModel.setGlobalPosition(globalPosition);
        return iconModel;
    }

}
