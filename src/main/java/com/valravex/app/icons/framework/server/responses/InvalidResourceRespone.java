/*
 * Response that reads nothing after its opcode, sends nothing to the handler and simply reports
 * success.
 */
package com.valravex.app.icons.framework.server.responses;

import android.os.Handler;

import com.valravex.app.icons.framework.server.IconSocket;

public class InvalidResourceRespone extends IconServerResponse {

    public InvalidResourceRespone(IconSocket is) {
        super(is);
    }

    @Override
    public boolean process(Handler handler) {
        return true;
    }
}
