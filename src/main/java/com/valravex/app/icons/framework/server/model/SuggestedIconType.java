/*
 * Icon types and their codes. IconsServerImpl prefixes ids of BUSINESS icons with 'b', and
 * RequestedIcon parses that prefix back. get returns null for any code other than 10 or 13.
 */
package com.valravex.app.icons.framework.server.model;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum SuggestedIconType {
    NORMAL(0x0A), //10
    BUSINESS(0x0D); //13

    private int code;
    private static final Map<Integer, SuggestedIconType> lookup = new HashMap<Integer, SuggestedIconType>();

    static {
        for (SuggestedIconType s : EnumSet.allOf(SuggestedIconType.class))
            lookup.put(s.getCode(), s);
    }

    SuggestedIconType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static SuggestedIconType get(int code) {
        return lookup.get(code);
    }
}
