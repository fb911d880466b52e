/*
 * Request client for calls whose reply body is not used: doWork returns null, so the handler gets
 * null on success and an ErrorCode on failure.
 */
package com.valravex.app.server.api;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;

public class SimpleCuzzClient extends CuzzAsyncClient {

    public SimpleCuzzClient(int type, String url, RequestParams params,
                            AsyncHandler handler) {
        super(type, url, params, handler);
    }

    @Override
    public Object doWork(ApiResponse result) throws JSONException {
        return null;
    }

}
