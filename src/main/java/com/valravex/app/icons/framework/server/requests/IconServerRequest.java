/*
 * Base for icon server requests: each subclass supplies an operation code and fills the body, and
 * generateBytes joins the 4-byte header with that body into the bytes to send, logging them in
 * hex. Subclasses may override the fail hooks, and sendMessageToHandler posts a result to an
 * Android Handler.
 */
package com.valravex.app.icons.framework.server.requests;

import android.os.Handler;
import android.os.Message;

import com.valravex.app.icons.framework.server.model.IconsServerOperation;
import com.valravex.app.utils.Utils;
import com.torravio.android.utils.logging.LogD;

public abstract class IconServerRequest {

    public static final byte DUMMY = (byte) 0x01;
    public static final byte ECHO = (byte) 0x02;

    public static final byte GETIMAGES = (byte) 0x10;
    public static final byte GETSUGGEST = (byte) 0x11;
    public static final byte GETSUGGEST2 = (byte) 0x12;
    public static final byte GETIMAGES2 = (byte) 0x13;
    public static final byte ALLOW_PRIVATE_ACCESS = (byte) 0x21;

    public static final byte AUTH = (byte) 0xFE;
    public static final byte INVALID_ACCESS = (byte) 0xFD;
    public static final byte INVALID_TOKEN = (byte) 0xFC;

    public static final byte HALT = (byte) 0xFF;

    private static final String TAG = IconServerRequest.class.getSimpleName();

    private IconServerHeader header;

    private byte[] data;

    public IconServerRequest() {
        header = new IconServerHeader();
        // This runs from the constructor before subclass fields are initialised, so
        // getRequestOperation must return a constant and must not read instance state.
        setOp(getRequestOperation());
    }

    protected abstract byte getRequestOperation();

    protected void setOp(int op) {
        this.header.setOp(op);
    }

    protected void setCount(byte count) {
        this.header.setCount(count);
    }

    protected void setData(byte[] data) {
        this.data = data;
    }

    protected abstract void fillRequestData();

    public byte[] generateBytes() {
        // Runs on every call, so the header count and data are refreshed from subclass state
        // before serializing.
        fillRequestData();

        byte[] result;
        // With no data set, the header alone is sent.
        if (data == null) {
            print(TAG, this.header.getBytes());
            result = this.header.getBytes();
        } else {
            result = Utils.concatByteArrays(this.header.getBytes(), this.data);
            print(TAG, result);
        }

        return result;
    }

    public void print(final String desc, final byte[] contentBytes) {
        StringBuilder builder = new StringBuilder();
        for (int x = 0; x < contentBytes.length; x++) {
            // Positions 2 and 3 are the header's op and count bytes.
            if (x == 2)
                builder.append(" OP:");
            else if (x == 3)
                builder.append(" COUNT:");
            builder.append(Integer.toHexString(unsignedToBytes(contentBytes[x])));
            builder.append(" ");
        }
        builder.append("\n");
        LogD.d(TAG, builder.toString());
    }


    private int unsignedToBytes(byte b) {
        // Masking avoids sign extension, so 0xFE prints as fe rather than fffffffe.
        return b & 0xFF;
    }


    public boolean isFailRemoveFromQueue() {
        return false;
    }

    public void onFailAction(final Handler mHandler) {
    }

    protected void sendMessageToHandler(Handler handler, IconsServerOperation operation, Object object) {
        Message message = handler.obtainMessage();
        // The message's what carries the operation code and obj the payload, such as the icon
        // list.
        message.what = operation.getCode();
        message.obj = object;
        handler.sendMessage(message);
    }
}
