/*
 * Response that asks the icon socket to reauth and then reports success, without reading anything
 * else or messaging the handler.
 */
package com.valravex.app.icons.framework.server.responses;

import android.os.Handler;

import com.valravex.app.icons.framework.server.IconSocket;

public class HaltResponse extends IconServerResponse {

    public HaltResponse(IconSocket is) {
        super(is);
    }

    @Override
    public boolean process(Handler handler) {
        iconSocket.reauth();
        return true;
    }
}
