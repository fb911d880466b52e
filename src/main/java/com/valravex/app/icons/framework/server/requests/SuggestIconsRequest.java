/*
 * Builds a suggestion request whose body is a zero byte, the mode code, the number of suggestions
 * and the query as NUL-terminated UTF-8, with the header count set to the query's encoded length.
 */
package com.valravex.app.icons.framework.server.requests;

import com.valravex.app.icons.framework.server.model.SuggestMode;
import com.valravex.app.icons.framework.server.utils.LittleEndianFormatter;
import com.torravio.android.utils.logging.LogD;

public class SuggestIconsRequest extends IconServerRequest {

    private static final int ICONS_TO_RETURN_SIZE = 1;
    private static final int MODE_SIZE = 1;
    private static final int OFFSET_SIZE = 1;

    public static String LAST_QUERY = null;
    public int numberOfSuggestions;
    public String query;
    public SuggestMode suggestMode;

    public SuggestIconsRequest(int number, String query, SuggestMode suggestMode) {
        this.numberOfSuggestions = number;
        this.query = query;
        this.suggestMode = suggestMode;
        LogD.d("SUGGESTICON", "PIDO: " + number);
    }

    @Override
    public byte getRequestOperation() {
        return GETSUGGEST;
    }

    @Override
    protected void fillRequestData() {
        setData(generateIconsData());
    }

    private byte[] generateIconsData() {
        byte[] lastQueryBytes;
        try {
            lastQueryBytes = (query + "\0").getBytes("UTF-8");
            // Includes the trailing NUL, and as a byte it only holds lengths up to 255; "ñu"
            // encodes to 3 bytes plus the NUL, giving count 4 and a 7-byte body.
            setCount((byte) lastQueryBytes.length);
            final int dataLength = 3 + lastQueryBytes.length;
            LittleEndianFormatter formatter = new LittleEndianFormatter(dataLength);
            formatter.setByte((byte) 0, 0);
            formatter.setByte((byte) this.suggestMode.getCode(), OFFSET_SIZE);
            // The suggestion count is cut to one byte; the offsets come from the summed size
            // constants as 1, 2 and 3.
            formatter.setByte((byte) this.numberOfSuggestions, ICONS_TO_RETURN_SIZE + OFFSET_SIZE);
            formatter.setByteBuffer(lastQueryBytes, MODE_SIZE + ICONS_TO_RETURN_SIZE + OFFSET_SIZE);
            return formatter.getBuffer();
        } catch (Exception e) {
            // After a failure the method returns null, and the request goes out as the header
            // only.
            e.printStackTrace();
        }
        return null;
    }
}
