/*
 * Converts chat messages between three forms: an editable text where single marker characters
 * stand for icons, the server's JSON array of text and icon objects, and plain text for copying.
 * The writer builds the JSON from string pieces by hand. The two parsers read it with org.json,
 * and after a parse failure they log it and return null.
 */
package com.valravex.app.ui.chats;

import android.text.TextUtils;

import com.valravex.app.model.Icon;
import com.torravio.android.utils.logging.LogD;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageTransformer {

    /**
     * JSON keys used by both the writer and the parsers. An icon object carries both TYPE_ICON and
     * TYPE_KEYWORD.
     */
    private static final String TYPE_TEXT = "text";
    private static final String TYPE_ICON = "icon";
    private static final String TYPE_KEYWORD = "keyword";

    private static final String TAG = MessageTransformer.class.getSimpleName();

    /**
     * Each run of text between mapped characters becomes a text object, and each mapped character
     * becomes an icon object; every piece ends with a comma. Example: "hi" followed by a mapped
     * character whose icon has id 7 and first keyword smile gives
     * [{"text":"hi"},{"icon":"7","keyword":"smile"}].
     */
    public String convertFromVisualToServerText(VisualMessage message) {
        String res = "";
        String accumulatedText = "";

        for (char c : message.getText().toCharArray()) {
            if ((message.getmMappedIcons() != null) && message.getmMappedIcons().containsKey(c)) {
                res += generateText(accumulatedText);
                res += generateIcon(message.getmMappedIcons().get(c));
                accumulatedText = "";
            } else {
                accumulatedText += c;
            }
        }
        // Flushes the text after the last icon. An empty run adds nothing, so a message ending in
        // an icon ends with that icon's comma.
        res += generateText(accumulatedText);

        if (res.endsWith(",")) {
            res = res.substring(0, res.length() - 1);
        }
        return String.format("[%s]", res);
    }

    /**
     * Empty text passes through unchanged, so no empty text objects are written. Backslashes are
     * doubled before quotes are escaped, because the other order would also double the backslash
     * just added in front of each quote.
     */
    private String generateText(String text) {
        String result = text;

        if (!TextUtils.isEmpty(text)) {
            result = result.replace("\\", "\\\\");
            result = result.replace("\"", "\\\"");
            result = String.format("{\"" + TYPE_TEXT + "\":\"%s\"},", result);
        }
        return result;
    }

    private String generateIcon(Icon icon) {
        String iconId = icon.getIconId();
        // Only the icon's first keyword is written.
        String keyword = icon.getKeyword(0);
        return String.format("{\"" + TYPE_ICON + "\":\"%s\",\"" + TYPE_KEYWORD + "\":\"%s\"},", iconId, keyword);
    }

    public VisualMessage convertFromServerToVisualText(String message) {
        return convertFromServerToVisualText(message, 0);
    }

    /**
     * Each icon takes marker index iconMap.size() + currentIconMarker, so with an offset of 3 the
     * first two icons get IconAsciiMarker.get(3) and get(4). An icon object without a keyword
     * makes the whole call return null.
     */
    public VisualMessage convertFromServerToVisualText(String message, int currentIconMarker) {

        VisualMessage visualMessage;
        try {
            String sequence = "";
            Map<Character, Icon> iconMap = new HashMap<>();

            JSONArray array = new JSONArray(message);
            for (int i = 0; i < array.length(); i++) {
                if (array.isNull(i)) {
                    continue;
                }
                JSONObject o = array.getJSONObject(i);
                if (o.has(TYPE_TEXT)) {
                    sequence += o.getString(TYPE_TEXT);
                } else if (o.has(TYPE_ICON)) {
                    String id = o.getString(TYPE_ICON);
                    String keyword = o.getString(TYPE_KEYWORD);

                    Character key = IconAsciiMarker.get(iconMap.size() + currentIconMarker);
                    iconMap.put(key, new Icon(id, keyword));
                    sequence += key;
                }
            }
            visualMessage = new VisualMessage(iconMap, sequence);
        } catch (JSONException e) {
            LogD.e(TAG, "Error convertFromServerToVisualText", e);
            visualMessage = null;
        }

        return visualMessage;
    }

    /**
     * Icons become their keyword in brackets. For example, [{"text":"hi
     * "},{"icon":"7","keyword":"smile"}] gives "hi [smile]".
     */
    public String convertToPlainText(String message) {

        String s;

        try {
            s = "";
            JSONArray array = new JSONArray(message);
            for (int i = 0; i < array.length(); i++) {
                if (array.isNull(i)) {
                    continue;
                }
                JSONObject o = array.getJSONObject(i);
                if (o.has(TYPE_TEXT)) {
                    s += o.getString(TYPE_TEXT);
                }

                if (o.has(TYPE_KEYWORD)) {
                    s += "[" + o.getString(TYPE_KEYWORD) + "]";
                }

            }
        } catch (JSONException e) {
            LogD.e(TAG, "Error convertToPlainText", e);
            s = null;
        }

        return s;
    }

    /**
     * Writes a one-element array with unquoted keys i, t and s, and all three values in quotes.
     * Example: 5, image/png and 200 give [{i:"5", t:"image/png", s:"200"}].
     */
    public static String convertMediaFileInfoToString(long idMedia, String mimetypeMedia, long lenghtMedia) throws JSONException {
        return String.format("[{i:\"%1$d\", t:\"%2$s\", s:\"%3$d\"}]", idMedia, mimetypeMedia, lenghtMedia);

    }
}
