/*
 * Parses a suggestion reply read directly off the icon socket, with no length prefix. It starts
 * with one byte each for the business and normal counts. Each icon then has six fixed bytes (a
 * four-byte id, a type and a keyword length) followed by the keyword. Icons are sorted into
 * business or normal lists by type, and the filled model is sent to the handler as SUGGEST.
 */
package com.valravex.app.icons.framework.server.responses;

import android.os.Handler;

import com.valravex.app.icons.framework.server.IconSocket;
import com.valravex.app.icons.framework.server.model.IconsServerOperation;
import com.valravex.app.icons.framework.server.model.SuggestedIcon;
import com.valravex.app.icons.framework.server.model.SuggestedResponseModel;
import com.valravex.app.icons.framework.server.utils.LittleEndianFormatter;
import com.torravio.android.utils.logging.LogD;

public class SuggestIconsServerResponse extends IconServerResponse {

    private SuggestedResponseModel response;

    private LittleEndianFormatter formatter = new LittleEndianFormatter();

    public SuggestIconsServerResponse(IconSocket socket) {
        super(socket);
    }

    @Override
    public boolean process(Handler handler) {
        // A fresh model on each call, so reusing an instance never mixes icons from earlier
        // replies.
        response = new SuggestedResponseModel();

        int number = findNumberOfIconsFromResponse();
        LogD.d("SUGGESTICONSSERVERRESPONSE", "Recibidos " + number);
        processIconsFromResponse(number);

        sendMessageToHandler(handler, IconsServerOperation.SUGGEST, response);

        return true;
    }

    /**
     * Returns the number of suggested icons
     *
     * @return The number of suggested icons
     */
    private int findNumberOfIconsFromResponse() {
        byte[] iconsCount = iconSocket.readResponse(2);
        // Both counts are signed bytes; a negative total runs the loop zero times and sends an
        // empty model.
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
        for (int i = 0; i < number; i++) {

            processIcon();
        }
    }

    /**
     * Process one single icon
     */
    private void processIcon() {
        SuggestedIcon icon;

        // The id sits at offset 0, the type at 4 and the keyword length at 5 of these six bytes.
        formatter.setBuffer(iconSocket.readResponse(6));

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
        // size includes one trailing byte after the keyword, which is read and dropped; size 5
        // yields four keyword bytes, decoded with the platform default charset.
        byte[] buffer = iconSocket.readResponse(size - 1);
        String keyword = new String(buffer);
        iconSocket.readResponse(1);
        return keyword;
    }

    private void saveInCorrespondingList(SuggestedIcon icon) {
        // Unknown types fall through to the normal list.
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
