/*
 * Input filter that rejects any edit which would push the text past 40 icon markers or 2000 other
 * characters.
 */
package com.valravex.app.ui.chats;

import android.text.InputFilter;
import android.text.Spanned;

public class MessageLimiter implements InputFilter {

    public static final int MAX_ICONS = 40;
    private static final int MAX_TEXT = 2000;

    @Override
    public CharSequence filter(final CharSequence source, final int start, final int end, final Spanned dest, final int dstart, final int dend) {
        final String res = dest.toString() + source.toString();

        final int numIcons = getNumIcons(res);
        final int numCharacters = res.length() - numIcons;
        // Returning an empty string drops the whole insertion, while returning source accepts it
        // unchanged. Example: with 40 markers already present, one more gives 41 and the insert is
        // refused.
        return numIcons > MAX_ICONS || numCharacters > MAX_TEXT ? "" : source;
    }

    private int getNumIcons(final String text) {
        int numIcons = 0;
        for (int i = 0; i < text.length(); i++) {
            if (IconAsciiMarker.contains(text.charAt(i))) {
                numIcons++;
            }
        }
        return numIcons;
    }

}
