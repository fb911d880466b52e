/*
 * Response that makes the icon socket force a reauth, then reports success without reading further
 * or notifying the handler.
 */
package com.valravex.app.icons.framework.server.responses;

import android.os.Handler;

import com.valravex.app.icons.framework.server.IconSocket;

public class InvalidTokenResponse extends IconServerResponse {

    public InvalidTokenResponse(IconSocket is) {
        super(is);
    }

    @Override
    public boolean process(Handler handler) {
        iconSocket.forceReauth();
        return true;
    }
}
