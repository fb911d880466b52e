/*
 * Builds the authentication request, whose body is the current user id as a 4-byte little-endian
 * int followed by the chat server auth string in US-ASCII.
 */
package com.valravex.app.icons.framework.server.requests;

import android.util.Log;

import com.valravex.app.icons.framework.server.utils.LittleEndianFormatter;
import com.valravex.app.managers.PreferencesManager;
import com.valravex.app.managers.SystemManager;
import com.valravex.app.utils.Utils;

import java.io.UnsupportedEncodingException;

public class AuthRequest extends IconServerRequest {

    private static final String TAG = AuthRequest.class.getSimpleName();

    @Override
    protected byte getRequestOperation() {
        return AUTH;
    }

    @Override
    protected void fillRequestData() {
        try {
            byte[] userID = formatUserIdToByteArray();
            byte[] chatAuth = SystemManager.get().getChatServerAuth().getBytes("US-ASCII");
            // The count covers only the auth string bytes, not the 4-byte user id that precedes
            // them.
            setCount((byte) chatAuth.length);
            setData(Utils.concatByteArrays(userID, chatAuth));
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    private byte[] formatUserIdToByteArray() {
        LittleEndianFormatter formatter = new LittleEndianFormatter(4);
        formatter.setInt((int) PreferencesManager.getUserId(), 0);
        return formatter.getBuffer();
    }
}
