/*
 * Builds a suggestion request from a query, a mode and a number of suggestions, and decides
 * through jumpLevel whether a queued request can be skipped. The static LAST_QUERY_SENT is shared
 * by all instances and set whenever a body is built, so jumpLevel results depend on which requests
 * were serialized before.
 */
package com.valravex.app.icons.framework.server.requests;

import com.valravex.app.icons.framework.server.model.SuggestMode;
import com.valravex.app.icons.framework.server.responses.SuggestIcon2ServerResponse;
import com.valravex.app.icons.framework.server.utils.LittleEndianFormatter;
import com.torravio.android.utils.logging.LogD;

public class SuggestIcons2Request extends IconServerRequest {

    private static final int ICONS_TO_RETURN_SIZE = 1;
    private static final int MODE_SIZE = 1;
    private static final int OFFSET_SIZE = 1;
    private static String LAST_QUERY_SENT = null;
    public static String LAST_QUERY = null;
    public int numberOfSuggestions;
    public String query;
    public SuggestMode suggestMode;
    private boolean zeroData = false;

    public SuggestIcons2Request(int number, String query, SuggestMode suggestMode) {
        this.numberOfSuggestions = number;
        this.query = query;
        this.suggestMode = suggestMode;
        LogD.d("SUGGESTICON2", "PIDO: " + number);
    }

    public int jumpLevel() {
        // 1 when a newer query replaced this one, 2 when it extends the last sent
        // query and the last response was not at its maximum, 0 otherwise
        int jumpLevel = 0;
        // For example, with LAST_QUERY "cat" a request for "ca" gets 1; with LAST_QUERY null or
        // "cat", LAST_QUERY_SENT "ca", query "cat" and a last response that was not at its
        // maximum, it gets 2.
        if ((LAST_QUERY != null) && (LAST_QUERY.equals(query) == false))
            jumpLevel = 1;
        else if ((LAST_QUERY_SENT != null) && (query.length() > LAST_QUERY_SENT.length()) && query.startsWith(LAST_QUERY_SENT) && (SuggestIcon2ServerResponse.LAST_RESPONSE_MAXIMUM == false))
            jumpLevel = 2;
        return jumpLevel;
    }

    @Override
    public byte getRequestOperation() {
        return GETSUGGEST2;
    }

    @Override
    protected void fillRequestData() {
        setData(generateIconsData());
    }

    private byte[] generateIconsData() {
        byte[] lastQueryBytes;
        if (zeroData) {
            return new byte[0];
        } else {
            try {
                LAST_QUERY_SENT = query;
                lastQueryBytes = (query + "\0").getBytes("UTF-8");
                // The count is the UTF-8 length of the query plus its NUL terminator, so "gato"
                // gives 5 and an 8-byte body.
                setCount((byte) lastQueryBytes.length);
                final int dataLength = 3 + lastQueryBytes.length;
                LittleEndianFormatter formatter = new LittleEndianFormatter(dataLength);
                // Layout: byte 0 is zero, byte 1 the mode code, byte 2 the suggestion count, and
                // the query starts at byte 3; the size constants are summed to get these offsets.
                formatter.setByte((byte) 0, 0);
                formatter.setByte((byte) this.suggestMode.getCode(), OFFSET_SIZE);
                formatter.setByte((byte) this.numberOfSuggestions, ICONS_TO_RETURN_SIZE + OFFSET_SIZE);
                formatter.setByteBuffer(lastQueryBytes, MODE_SIZE + ICONS_TO_RETURN_SIZE + OFFSET_SIZE);
                return formatter.getBuffer();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
