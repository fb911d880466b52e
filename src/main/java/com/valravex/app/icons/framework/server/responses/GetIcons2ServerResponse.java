/*
 * Parses a batch of icons from either the icon socket or a plain InputStream. process reads a
 * one-byte icon count and a two-byte marker. fillBuffer then reads a four-byte length and pulls
 * the whole payload into mBuffer, and processImage walks that payload through readFromBuffer,
 * which advances the shared mBufferOffset. Each image record holds a type, a flag, a two-byte
 * marker, an id and a size, followed by the image bytes. The parsed list goes to the handler. When
 * setFromRequest supplied the originating request, the received icons are subtracted from it, and
 * success means nothing is still pending.
 */
package com.valravex.app.icons.framework.server.responses;

import android.os.Handler;

import com.valravex.app.icons.framework.server.IconSocket;
import com.valravex.app.icons.framework.server.model.IconsServerOperation;
import com.valravex.app.icons.framework.server.model.RequestedIcon;
import com.valravex.app.icons.framework.server.requests.GetIcons2Request;
import com.valravex.app.icons.framework.server.utils.LittleEndianFormatter;

import java.io.EOFException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GetIcons2ServerResponse extends IconServerResponse {

    /**
     * Fixed marker pair that must follow the count byte; any other pair makes process return false
     * before the payload is read.
     */
    private static final byte SYNC_GETIMAGES2_HEADER_B0 = (byte) 0xCA;
    private static final byte SYNC_GETIMAGES2_HEADER_B1 = 0x35;
    /**
     * Marker pair expected inside every image record; a mismatch makes processImage return null.
     */
    private static final byte SYNC_GETIMAGES2_IMG_B0 = 0x16;
    private static final byte SYNC_GETIMAGES2_IMG_B1 = (byte) 0xA9;
    // Tipo (1) + flag (1) + cabecera (2) + id (4) + tamaño (4)
    private static final int IMAGE_HEADER_LENGTH = 12;
    /**
     * Largest byte size allowed for one image, used both to reject a record and to cap the total
     * payload length.
     */
    private static final int MAX_IMAGE_SIZE = 4194304;
    /**
     * Chooses the source in readResponse; each constructor sets it to match what it was given.
     */
    private boolean mFromSocket = true;
    private InputStream mInputStream;
    private GetIcons2Request mOriginalRequest;

    // Buffer
    private byte[] mBuffer;
    private int mBufferOffset;
    /**
     * Largest payload fillBuffer accepts, computed in process from the image count before the
     * buffer is filled.
     */
    private long mMaxBufferLength;


    /**
     * From socket
     *
     * @param is
     */
    public GetIcons2ServerResponse(IconSocket is) {
        super(is);
        mFromSocket = true;
    }


    /**
     * From inputStream
     *
     * @param is
     */
    public GetIcons2ServerResponse(InputStream is) {
        super(null);
        mFromSocket = false;
        mInputStream = is;
    }

    public void setFromRequest(GetIcons2Request request) {
        mOriginalRequest = request;
    }

    /**
     * Returns exactly length bytes. Socket mode delegates to iconSocket. Stream mode loops because
     * InputStream.read may return fewer bytes than asked, and end of stream (a negative result)
     * before length bytes arrive throws EOFException.
     */
    private byte[] readResponse(int length) throws Exception {

        byte[] buffer;

        if (mFromSocket) {
            // Socket
            buffer = iconSocket.readResponse(length);

        } else {
            // Stream
            buffer = new byte[length];
            int bufferOffset = 0;
            long numReaded = 0;
            while (length > 0) {
                numReaded = mInputStream.read(buffer, bufferOffset, buffer.length - bufferOffset);
                if (numReaded < 0) {
                    throw new EOFException();
                }
                bufferOffset += numReaded;
                length -= numReaded;
            }
        }

        return buffer;
    }

    @Override
    public boolean process(Handler handler) {
        boolean result = true;

        List<RequestedIcon> list = new ArrayList();

        byte images = 0;
        try {
            // The count byte is read before the marker, so the wire order is count, marker,
            // length, payload.
            byte[] byteImages = readResponse(1);
            // TODO Comprobar que pasa con 0 imagenes...

            byte[] header = readResponse(2);

            if (header.length != 2 ||
                    header[0] != SYNC_GETIMAGES2_HEADER_B0 ||
                    header[1] != SYNC_GETIMAGES2_HEADER_B1) {
                return false;
            }

            images = byteImages[0];
            // The count is a signed byte, so a negative count is clamped to zero here and also
            // runs the loop zero times. With zero images the cap is zero, so any positive length
            // fails. Example: 3 images allow at most 3 * (12 + 4194304) = 12582948 bytes.
            mMaxBufferLength = Math.max(images, 0) * (long) (IMAGE_HEADER_LENGTH + MAX_IMAGE_SIZE);
            // Llenamos el buffer con el tamaño de la respuesta
            fillBuffer();

            LittleEndianFormatter formatter = new LittleEndianFormatter();
            RequestedIcon i = null;
            for (int j = 0; j < images; j++) {
                i = processImage(formatter);

                if (i != null) {
                    list.add(i);

                } else {
                    // A malformed record abandons the whole batch; nothing is sent to the handler.
                    return false;
                }
            }

            // Si todo esta bien...
            sendMessageToHandler(handler, IconsServerOperation.GET_IMAGES, list);

            // substractResponse receives the parsed list; the result is true only when countIcons
            // reports no icons left on the request. Without a request, any complete batch counts
            // as success.
            if (mOriginalRequest != null) {
                mOriginalRequest.substractResponse(list);
                return mOriginalRequest.countIcons() == 0;

            } else {
                // Saldremos sin importarnos lo que falte
                return true;
            }


        } catch (Exception e) {
            // Any read or size failure, including EOFException from stream mode and the oversize
            // exception from fillBuffer, becomes a false result instead of propagating.
            result = false;
        }

        return result;
    }


    /**
     * Must run after mMaxBufferLength is set. A negative length is treated as empty, and a length
     * above the cap throws, which process catches as a failure.
     */
    private void fillBuffer() throws Exception {
        byte[] byteLen = readResponse(4);

        int len = byteToInteger(byteLen);
        if (len < 0) {
            len = 0;
        }
        if (len > mMaxBufferLength) {
            throw new Exception("Tamaño excesivo");
        }

        // read full packet
        mBuffer = readResponse(len);
        mBufferOffset = 0;
    }

    /**
     * Arrays.copyOfRange pads with zeros when the range ends past mBuffer, but it throws once
     * mBufferOffset itself passes the end. Either way, the offset advances by numBytes.
     */
    private byte[] readFromBuffer(int numBytes) {
        byte[] data = Arrays.copyOfRange(mBuffer, mBufferOffset, mBufferOffset + numBytes);
        mBufferOffset += numBytes;

        return data;
    }


    /**
     * Reads one record in order: a type through the formatter, a raw flag byte, the marker pair,
     * then the id and size decoded by the formatter, then size image bytes. Returns null on a
     * wrong marker or a size outside 0 to MAX_IMAGE_SIZE.
     */
    private RequestedIcon processImage(LittleEndianFormatter formatter) {
        RequestedIcon icon = new RequestedIcon();
        formatter.setBuffer(readFromBuffer(1));
        icon.setType(formatter.getByte(0));
        icon.setFlag(readFromBuffer(1)[0]);

        byte[] header = readFromBuffer(2);

        if (header.length != 2 ||
                header[0] != SYNC_GETIMAGES2_IMG_B0 ||
                header[1] != SYNC_GETIMAGES2_IMG_B1) {
            return null;
        }

        formatter.setBuffer(readFromBuffer(4));
        icon.setId(formatter.getInt(0));

        formatter.setBuffer(readFromBuffer(4));
        int size = formatter.getInt(0);
        if (size < 0 || size > MAX_IMAGE_SIZE) {
            return null;
        }

        icon.setImage(readFromBuffer(size));

        return icon;
    }
}
