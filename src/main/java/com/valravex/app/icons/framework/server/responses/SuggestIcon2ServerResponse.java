/*
 * Parses a suggestion reply whose records arrive in one length-prefixed payload. A two-byte pair
 * of counts comes first. fillBuffer then reads a response-code byte and a four-byte length, and
 * processIcon walks the payload record by record through readFromBuffer and the shared
 * mBufferOffset. Each record is a four-byte id, a type byte, a length byte and the keyword, and
 * icons are split into business and normal lists by type. The last successful result is kept in
 * static fields so that processFakeResponse can answer later queries by filtering it locally.
 */
package com.valravex.app.icons.framework.server.responses;

import android.os.Handler;

import com.valravex.app.icons.framework.server.IconSocket;
import com.valravex.app.icons.framework.server.model.IconsServerOperation;
import com.valravex.app.icons.framework.server.model.SuggestedIcon;
import com.valravex.app.icons.framework.server.model.SuggestedResponseModel;
import com.valravex.app.icons.framework.server.utils.LittleEndianFormatter;
import com.torravio.android.utils.logging.LogD;

import java.util.Arrays;

public class SuggestIcon2ServerResponse extends IconServerResponse {

    /**
     * process sets LAST_RESPONSE_MAXIMUM when either list reaches this size.
     */
    private static final int MAX_ICONS_PER_CATEGORY = 10;
    // Id (4) + tipo (1) + longitud (1) + keyword (hasta Byte.MAX_VALUE)
    private static final int MAX_ICON_LENGTH = 6 + Byte.MAX_VALUE;
    private SuggestedResponseModel response;

    private LittleEndianFormatter formatter = new LittleEndianFormatter();

    // Buffer
    private byte[] mBuffer;
    private int mBufferOffset;
    private long mMaxBufferLength;


    // Se guardará aqui el ultimo exito.
    private static SuggestedResponseModel LAST_RESPONSE = null;
    /**
     * Static and public, so every instance and any caller share it; it is rewritten on each
     * successful parse.
     */
    public static boolean LAST_RESPONSE_MAXIMUM = false;

    /**
     * Does nothing until a real response has been parsed. Keeps the icons in both lists whose
     * lower-cased keyword starts with query, and sends the filtered result as SUGGEST. query is
     * compared exactly as given.
     */
    public void processFakeResponse(Handler handler, String query) {
        if (LAST_RESPONSE != null) {
            response = new SuggestedResponseModel();
            for (SuggestedIcon ic : LAST_RESPONSE.getBusinessIcons()) {
                if (ic.getKeyword().toLowerCase().startsWith(query)) {
                    response.addBusinessIcon(ic);
                }
            }
            for (SuggestedIcon ic : LAST_RESPONSE.getNormalIcons()) {
                if (ic.getKeyword().toLowerCase().startsWith(query)) {
                    response.addNormalIcon(ic);
                }
            }
            sendMessageToHandler(handler, IconsServerOperation.SUGGEST, response);
        }
    }

    public SuggestIcon2ServerResponse(IconSocket socket) {
        super(socket);
    }

    @Override
    public boolean process(Handler handler) {
        response = new SuggestedResponseModel();

        // The counts are read before fillBuffer because the payload cap is derived from them.
        int number = findNumberOfIconsFromResponse();
        processIconsFromResponse(number);

        LogD.d("SUGGESTICON2SERVERRESPONSE", "Recibidos " + number
                + " (" + response.getBusinessIcons().size()
                + " & " + response.getNormalIcons().size() + ")");

        // Example: 10 business and 3 normal icons set the flag to true, while 9 and 9 leave it
        // false.
        LAST_RESPONSE_MAXIMUM = response.getBusinessIcons().size() >= MAX_ICONS_PER_CATEGORY
                || response.getNormalIcons().size() >= MAX_ICONS_PER_CATEGORY;
        // Replaced on every successful parse, so processFakeResponse filters only the latest
        // result.
        LAST_RESPONSE = response;


        sendMessageToHandler(handler, IconsServerOperation.SUGGEST, response);

        return true;
    }

    /**
     * Skips the response-code byte without checking it, then reads the length. A negative length
     * becomes zero, and a length above mMaxBufferLength throws IllegalStateException, which
     * process does not catch.
     */
    private void fillBuffer() {
        //ResponseCode
        iconSocket.readResponse(1);

        byte[] byteLen = iconSocket.readResponse(4);

        int len = byteToInteger(byteLen);
        if (len < 0) {
            len = 0;
        }
        if (len > mMaxBufferLength) {
            throw new IllegalStateException("Tamaño excesivo");
        }

        // read full packet
        mBuffer = iconSocket.readResponse(len);
        mBufferOffset = 0;
    }

    /**
     * Returns the number of suggested icons
     *
     * @return The number of suggested icons
     */
    private int findNumberOfIconsFromResponse() {
        byte[] iconsCount = iconSocket.readResponse(2);
        // Both counts are signed bytes. A negative total runs the loop zero times and clamps the
        // cap to zero, but fillBuffer still reads the length.
        int numOfBusinessIcons = iconsCount[0];
        int numOfNormalIcons = iconsCount[1];

        return numOfBusinessIcons + numOfNormalIcons;
    }

    /**
     * Process the icons from the response
     *
     * @param number The number of suggested icons
     */
    private void processIconsFromResponse(int number) {
        // Example: 4 icons allow at most 4 * 133 = 532 payload bytes.
        mMaxBufferLength = Math.max(number, 0) * (long) MAX_ICON_LENGTH;
        fillBuffer();
        for (int i = 0; i < number; i++) {

            processIcon();
        }
    }


    private byte[] readFromBuffer(int numBytes) {
        // copyOfRange pads with zeros past the end of mBuffer but throws once mBufferOffset is
        // beyond it.
        byte[] data = Arrays.copyOfRange(mBuffer, mBufferOffset, mBufferOffset + numBytes);
        mBufferOffset += numBytes;

        return data;
    }

    /**
     * Process one single icon
     */
    private void processIcon() {
        SuggestedIcon icon;

        // The six fixed bytes hold the id at offset 0, the type at 4 and the keyword length at 5.
        formatter.setBuffer(readFromBuffer(6));

        int iconId = formatter.getInt(0);
        byte type = formatter.getByte(4);
        String keyword = requestKeyword(formatter.getByte(5));

        icon = new SuggestedIcon(iconId, type, keyword);

        saveInCorrespondingList(icon);
    }

    /**
     * Request the keyword of one icon
     *
     * @param size length of the keyword
     * @return a String with the keyword
     */
    private String requestKeyword(byte size) {
        // size counts the keyword plus one trailing byte, which is read and discarded below; size
        // 5 gives a four-byte keyword, decoded with the platform default charset.
        byte[] buffer = readFromBuffer(size - 1);
        String keyword = new String(buffer);

        // Vano
        readFromBuffer(1);
        return keyword;
    }

    private void saveInCorrespondingList(SuggestedIcon icon) {
        // Any type other than BUSINESS, including unknown ones, goes to the normal list.
        switch (icon.getType()) {
            case BUSINESS:
                response.addBusinessIcon(icon);
                break;
            default:
                response.addNormalIcon(icon);
                break;
        }
    }

}
