/*
 * Response that reads nothing more from the socket, hands the handler an ALLOW_PRIVATE operation
 * carrying true, and then reports success.
 */
package com.valravex.app.icons.framework.server.responses;

import android.os.Handler;

import com.valravex.app.icons.framework.server.IconSocket;
import com.valravex.app.icons.framework.server.model.IconsServerOperation;

public class AllowPrivateAccessResponse extends IconServerResponse {

    public AllowPrivateAccessResponse(IconSocket is) {
        super(is);
    }

    @Override
    public boolean process(Handler handler) {
        sendMessageToHandler(handler, IconsServerOperation.ALLOW_PRIVATE, true);
        return true;
    }

}
