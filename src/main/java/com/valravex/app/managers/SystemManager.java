/*
 * Holds the chat server credentials in one shared instance and fetches them from the system/auth
 * endpoint using the stored token. auth parses the response into mChatAuth. getChatServerAsync
 * reuses that cached value unless a refresh is forced or nothing is cached yet, then hands it to
 * the caller's handler. getChatServerAuth reads the key straight from the cache.
 */
package com.valravex.app.managers;

import com.valravex.app.server.api.ApiConstants;
import com.valravex.app.server.api.ApiResponse;
import com.valravex.app.server.api.ChatServerAuth;
import com.valravex.app.server.api.CuzzAsyncClient;
import com.torravio.android.utils.logging.LogD;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;

public class SystemManager {
    private ChatServerAuth mChatAuth;
    /**
     * Created eagerly when the class loads, so get() always returns this one instance.
     */
    private static final SystemManager sManager = new SystemManager();
    private static final String TAG = SystemManager.class.getSimpleName();
    private static final long DELAY = 40;
    /**
     * Time in milliseconds of the previous auth call. It starts at 0, so the first call never
     * waits.
     */
    private static long LAST_AUTH = 0;

    public void setmChatAuth(ChatServerAuth mChatAuth) {
        this.mChatAuth = mChatAuth;
    }

    public ChatServerAuth getmChatAuth() {
        return mChatAuth;
    }

    public static SystemManager get() {
        return sManager;
    }

    private SystemManager() {
    }

    public void auth(CuzzAsyncClient.AsyncHandler handler) {
        String token = PreferencesManager.getToken();

        // Without a stored token no request is sent and the handler is never called.
        if (token != null) {
            RequestParams params = new RequestParams("token", token);
            long current = System.currentTimeMillis();

            // Throttle auth requests fired in quick succession
            if (current > LAST_AUTH && current - LAST_AUTH < DELAY) {
                // Example: the previous call was at 1000 ms and this one is at 1025 ms. The gap is
                // 25, under 40, so the calling thread sleeps 40 ms. The current > LAST_AUTH test
                // skips the wait when the clock has not advanced or went back.
                try {
                    Thread.sleep(DELAY);
                } catch (InterruptedException e) {
                }
            }

            // Records the time read before any sleep, not the time after it.
            LAST_AUTH = current;

            new CuzzAsyncClient(CuzzAsyncClient.HTTP_GET, "system/auth", params, handler) {
                @Override
                public Object doWork(ApiResponse response) throws JSONException {
                    Gson gson = new Gson();
                    // Replaces the cached credentials with the parsed data payload. onSuccess in
                    // getChatServerAsync reads this field rather than its result argument.
                    mChatAuth = gson.fromJson(response.getData().toString(), ChatServerAuth.class);

                    return null;
                }
            }.execute();
        }
    }

    public void getChatServerAsync(boolean forceRequest, final com.valravex.app.async.AsyncHandler<ChatServerAuth> handler) {
        if (forceRequest || mChatAuth == null) {
            SystemManager.get().auth(new CuzzAsyncClient.AsyncHandler() {

                @Override
                public void onSuccess(Object result) {
                    handler.onResult(mChatAuth);
                }

                @Override
                public void onFailure(ApiConstants.ErrorCode error) {
                    LogD.e(TAG, "Error getting connection to server: " + error.toString());
                    // A failure reaches the caller as a null result, so callers must handle null.
                    handler.onResult(null);
                }
            });

        } else {
            handler.onResult(mChatAuth);
        }
    }

    /**
     * Needs mChatAuth to be set first, for example by a successful getChatServerAsync; before that
     * it throws NullPointerException.
     */
    public String getChatServerAuth() {
        return mChatAuth.getServerAuthKey();
    }
}
