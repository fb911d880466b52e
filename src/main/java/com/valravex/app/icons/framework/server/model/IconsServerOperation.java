/*
 * Operation codes carried in the EXTRA_OPERATION extra. get turns a received code back into its
 * constant through a map built at class load, and yields null for an unknown code such as 4.
 */
package com.valravex.app.icons.framework.server.model;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IconsServerOperation {
    GET_IMAGES(0x00),
    SUGGEST(0x01),
    ALLOW_PRIVATE(0x02),
    REAUTH(0x03);

    private int code;
    private static final Map<Integer, IconsServerOperation> lookup = new HashMap<Integer, IconsServerOperation>();

    static {
        for (IconsServerOperation s : EnumSet.allOf(IconsServerOperation.class))
            lookup.put(s.getCode(), s);
    }

    IconsServerOperation(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static IconsServerOperation get(int code) {
        return lookup.get(code);
    }
}
