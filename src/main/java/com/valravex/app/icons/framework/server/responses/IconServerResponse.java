/*
 * Base for reply parsers. A subclass reads its payload through the shared iconSocket inside
 * process, decodes ints with byteToInteger and reports its result with sendMessageToHandler. The
 * handler's thread, not the socket's, then handles the result.
 */
package com.valravex.app.icons.framework.server.responses;

import android.os.Handler;

import com.valravex.app.icons.framework.server.IconSocket;
import com.valravex.app.icons.framework.server.model.IconsServerOperation;
import com.valravex.app.icons.framework.server.utils.LittleEndianFormatter;

/**
 * One reply of the icons server. The factory creates it from the op byte; process reads the rest
 * of the reply from the socket and posts the result to the handler.
 */
public abstract class IconServerResponse {

    protected IconSocket iconSocket;

    public IconServerResponse(IconSocket iconSocket) {
        this.iconSocket = iconSocket;
    }

    /**
     * Returns false when the reply was not what the request expected, so the socket is reset.
     */
    public abstract boolean process(Handler handler);

    /**
     * The handler receives the operation code as what and the result as obj.
     */
    protected void sendMessageToHandler(Handler handler, IconsServerOperation operation, Object result) {
        // obtainMessage takes a Message from the pool; what carries the operation code, so the
        // handler can switch on it.
        handler.sendMessage(handler.obtainMessage(operation.getCode(), result));
    }

    /**
     * Reads the 4 bytes as a little-endian int, like every int of the icons protocol.
     */
    protected int byteToInteger(byte[] bytes) {
        // E.g. bytes 2A 00 00 00 read as 42.
        return new LittleEndianFormatter(bytes).getInt(0);
    }
}
