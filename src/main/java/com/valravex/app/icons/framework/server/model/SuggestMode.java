/*
 * Suggestion modes and their integer codes, sent as EXTRA_SUGGEST_MODE. get maps a code back to
 * its constant, or to null when none matches.
 */
package com.valravex.app.icons.framework.server.model;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum SuggestMode {
    REGULAR(0x00),
    FINDER(0x01);


    private int code;
    private static final Map<Integer, SuggestMode> lookup = new HashMap<Integer, SuggestMode>();

    static {
        for (SuggestMode s : EnumSet.allOf(SuggestMode.class))
            lookup.put(s.getCode(), s);
    }

    SuggestMode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static SuggestMode get(int code) {
        return lookup.get(code);
    }
}
