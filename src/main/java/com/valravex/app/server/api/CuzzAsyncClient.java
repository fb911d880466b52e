/*
 * Sends one HTTP request per instance through a static AsyncHttpClient and turns the reply into a
 * callback on an AsyncHandler. A subclass supplies the method type, relative path and params, then
 * execute prefixes the current base URL and the library calls one of the onSuccess or onFailure
 * overloads. A JSON object reply is wrapped in ApiResponse: on success, doWork's result goes to
 * the handler; otherwise the message becomes an ErrorCode, and USER_NOT_LOGGED_IN logs in again
 * and re-sends the same request with a new token. The base URL and the failure counter are static,
 * so all instances share them.
 */
package com.valravex.app.server.api;

import com.valravex.app.bus.BusProvider;
import com.valravex.app.bus.ServerLoginEvent;
import com.valravex.app.managers.AuthenticationManager;
import com.valravex.app.managers.PreferencesManager;
import com.valravex.app.server.api.ApiConstants.ErrorCode;
import com.valravex.app.utils.NetworkUtils;
import com.torravio.android.utils.logging.LogD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"UnusedDeclaration", "EmptyMethod"})
public abstract class CuzzAsyncClient extends JsonHttpResponseHandler {

    // Read on every execute and createGetUrl call, so changing it through the setters below
    // affects every later request.
    private static String BASE_URL = ApiConstants.BASE_URL;
    private static int BAD_REQUEST_MAX = 5;
    // Consecutive HTTP failures counted across all instances; any JSON object reply resets it to
    // zero.
    private static int BAD_REQUEST_COUNT = 0;

    private static final String TAG = CuzzAsyncClient.class.getSimpleName();

    // Replaced by each constructor call, so every instance uses the client made most recently.
    private static AsyncHttpClient client;

    public static final int HTTP_GET = 0;
    public static final int HTTP_POST = 1;
    public static final int HTTP_PUT = 2;
    private int type;
    private String url;
    private RequestParams params;
    // Login retries made after a USER_NOT_LOGGED_IN error; handleError sets it back to zero.
    private int reloginCount;

    private AsyncHandler handler;

    protected CuzzAsyncClient(int type, String url, RequestParams params,
                              AsyncHandler handler) {
        this.handler = handler;
        this.type = type;
        this.url = url;
        this.params = params;

        // The toUpperCase makes the check case-insensitive, so both "https:" and "HTTPS:" take the
        // first branch.
        if (BASE_URL.toUpperCase().startsWith("HTTPS")) {
            // ssl on the standard ports, with normal certificate validation.
            client = new AsyncHttpClient(false, 80, 443);
        } else {
            client = new AsyncHttpClient();
        }

        // 2 * 60 * 1000 = 120000 ms.
        client.setTimeout(2 * 60 * 1000); // 2 Min
    }

    @Override
    public boolean getUseSynchronousMode() {
        return false;
    }

    public static void setPrimeryBaseUrl() {
        BASE_URL = ApiConstants.BASE_URL;
    }

    public static void setSecondaryBaseUrl() {
        BASE_URL = NetworkUtils.lookup(ApiConstants.BACKUP_BASE_URL);
    }

    public static void switchBaseUrl() {
        // Only an exact match with the primary moves to the secondary; any other value, including
        // the secondary, goes back to the primary.
        if (BASE_URL.equals(ApiConstants.BASE_URL)) {
            setSecondaryBaseUrl();
        } else {
            setPrimeryBaseUrl();
        }
    }

    private static String getAbsoluteUrl(String relativeUrl) {
        // No separator is inserted between the base and the relative path.
        return BASE_URL + relativeUrl;
    }

    public void execute() {
        String absoluteUrl = getAbsoluteUrl(url);
        LogD.d(TAG, "Excuting request: " + absoluteUrl);

        // Any type other than HTTP_POST or HTTP_PUT, including unknown values, is sent as a GET.
        switch (type) {
            case HTTP_POST:
                client.post(absoluteUrl, params, this);
                break;
            case HTTP_PUT:
                client.put(absoluteUrl, params, this);
                break;
            case HTTP_GET:
            default:
                client.get(absoluteUrl, params, this);
                break;
        }
    }

    private void printTrace() {
        StackTraceElement els[] = Thread.currentThread().getStackTrace();
        for (StackTraceElement el : els) {
            LogD.d("TMP", el.getFileName() + " @ " + el.getMethodName() + " ("
                    + el.getLineNumber() + ")");
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        LogD.d("TMP", getAbsoluteUrl(url));
        LogD.d("TMP", response.toString());
        try {
            BAD_REQUEST_COUNT = 0;
            ApiResponse jsonResponse = new ApiResponse(response);
            if (jsonResponse.isSuccess()) {
                // doWork may throw JSONException, which the outer catch reports as
                // ERROR_UNEXPECTED.
                Object o = doWork(jsonResponse);
                if (handler != null) {
                    handler.onSuccess(o);
                }
            } else {
                // The server's message should match an ErrorCode constant name; any other
                // message is reported as ERROR_UNEXPECTED.
                ErrorCode error;
                try {
                    error = ErrorCode.valueOf(jsonResponse.getMessage());
                } catch (IllegalArgumentException e) {
                    error = ErrorCode.ERROR_UNEXPECTED;
                }
                // A true result means a relogin has taken over, so the handler is not told now;
                // the re-sent request reports to it later.
                if (!handleError(error)) {
                    if (handler != null) {
                        handler.onFailure(error);
                    }
                }
            }
        } catch (JSONException e) {
            if (handler != null) {
                handler.onFailure(ErrorCode.ERROR_UNEXPECTED);
            }
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers,
                          JSONArray response) {
        // Array and plain-string replies go to the library's default handling; this class makes no
        // handler callback for them.
        super.onSuccess(statusCode, headers, response);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        super.onSuccess(statusCode, headers, responseString);
    }

    /**
     * handle the onError request by self
     *
     * @param error The error code.
     * @return true means that it has a solution on this error and don't need
     * pass this error to the next.
     */
    private boolean handleError(ErrorCode error) {
        boolean isSolved = false;
        switch (error) {
            case USER_NOT_LOGGED_IN:
                // For the permanent-login request itself, the stored permanent password is also
                // cleared.
                if (url.equals("user/permanent/login")) {
                    PreferencesManager.savePermPassword(null);
                }
                // Resetting here gives each new not-logged-in error its own three retries.
                reloginCount = 0;
                handleErrorAux();
                isSolved = true;
                break;
            default:
                break;
        }
        return isSolved;
    }

    private void handleErrorAux() {
        AuthenticationManager.logIn(new AsyncHandler() {

            @Override
            public void onSuccess(Object o) {
                // The old token is replaced with the one saved by the login, then the same request
                // is sent again, so the original handler gets its result.
                params.remove("token");
                params.put("token", PreferencesManager.getToken());
                execute();
                BusProvider.getInstance().post(new ServerLoginEvent());
            }

            @Override
            public void onFailure(ErrorCode error) {
                // Login is retried at most three times, whatever the error; then only bad
                // credentials ask for a new login, any other error is passed on.
                if (reloginCount < 3) {
                    reloginCount++;
                    try {
                        // Interruption during the 125 ms pause is ignored.
                        Thread.sleep(125);
                    } catch (Exception e) {
                    }
                    handleErrorAux();
                } else {
                    if (handler != null) {
                        // With reloginCount starting at 0, failures raise it to 1, 2 and 3 before
                        // this branch, so logIn is attempted four times in all.
                        handler.onFailure(error.equals(ErrorCode.INVALID_USERNAME_PASSWORD)
                                ? ErrorCode.NEED_RELOG : error);
                    }
                }
            }
        });
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
                          String responseString, Throwable throwable) {
        LogD.e(TAG, responseString, throwable);
        if (handler != null) {
            // Every HTTP-level failure reaches the handler as ERROR_UNEXPECTED, whatever the
            // status code.
            handler.onFailure(ErrorCode.ERROR_UNEXPECTED);
        }

        BAD_REQUEST_COUNT++;
        // With BAD_REQUEST_MAX at 5, the sixth consecutive failure makes the count 6, which is
        // logged and reset to zero.
        if (BAD_REQUEST_COUNT > BAD_REQUEST_MAX) {
            LogD.d(TAG, "Fails: " + BAD_REQUEST_COUNT + ", switching base url");
            BAD_REQUEST_COUNT = 0;
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
                          Throwable throwable, org.json.JSONArray errorResponse) {
        // JSON error bodies go to the library's default handling; the handler is not notified from
        // these two overloads.
        super.onFailure(statusCode, headers, throwable, errorResponse);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
                          Throwable throwable, org.json.JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
    }

    @Override
    public void onFinish() {
        super.onFinish();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    // Converts a successful ApiResponse into the object passed to handler.onSuccess; a thrown
    // JSONException becomes ERROR_UNEXPECTED.
    public abstract Object doWork(ApiResponse result) throws JSONException;

    // Each request ends in one of these calls: onSuccess with doWork's result, or onFailure with
    // an ErrorCode.
    public interface AsyncHandler {
        void onSuccess(Object o);

        void onFailure(ErrorCode error);
    }

    // Builds an absolute GET URL from the current base URL; params are form-encoded as UTF-8, a
    // null list adds no '?', and an empty list leaves a bare trailing '?'.
    public static String createGetUrl(String urlSuffix, List<NameValuePair> params) {
        String url;
        if (params == null) {
            url = BASE_URL + urlSuffix;
        } else {
            String query = URLEncodedUtils.format(params, "utf-8");
            url = BASE_URL + urlSuffix + '?' + query;
        }
        return url;
    }
}
