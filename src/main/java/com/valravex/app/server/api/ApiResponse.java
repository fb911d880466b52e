/*
 * Reads the three envelope fields once, in the constructor, and keeps them immutable. Only success
 * is required; message falls back to null when its key is absent.
 */
package com.valravex.app.server.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The envelope around every REST reply: success (1 or 0), message (the ErrorCode name when the
 * call fails) and the payload under data.
 */
public class ApiResponse {

    private final int success;
    private final String message;
    private final Object data;

    /**
     * @throws JSONException if the reply has no integer success flag
     */
    public ApiResponse(JSONObject response) throws JSONException {
        success = response.getInt(ApiConstants.RESPONSE_SUCCESS);
        message = response.optString(ApiConstants.RESPONSE_MESSAGE, null);
        // A JSON null (or a missing key) is handed on as null
        Object value = response.opt(ApiConstants.RESPONSE_DATA);
        data = value == JSONObject.NULL ? null : value;
    }

    public int getSuccess() {
        return success;
    }

    public boolean isSuccess() {
        // Only 1 counts as success; 0 and any other value mean failure, while getSuccess still
        // returns the raw number.
        return success == 1;
    }

    public String getMessage() {
        return message;
    }

    /**
     * @return a JSONObject, a JSONArray, a String/Number/Boolean or null
     */
    public Object getData() {
        return data;
    }
}
