/*
 * Maps icon indexes to consecutive private-use characters, and recognizes any character in that
 * range.
 */
package com.valravex.app.ui.chats;

/**
 * Marker characters that stand for icons inside the text of a message being written or shown.
 * They are taken in order from the Unicode private use area, which keyboards don't type, so a
 * marker is never mistaken for text.
 */
public class IconAsciiMarker {

    private static final char FIRST_MARKER = '\uE000';
    private static final char LAST_MARKER = '\uF8FF';

    /**
     * The marker for the index-th icon: 0 is the first marker, 1 the next one, and so on.
     */
    public static Character get(int index) {
        // Example: index 2 gives U+E002. The range holds 6400 markers, for indexes 0 to 6399, and
        // contains accepts all of them.
        return (char) (FIRST_MARKER + index);
    }

    public static boolean contains(char c) {
        return c >= FIRST_MARKER && c <= LAST_MARKER;
    }
}
