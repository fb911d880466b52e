/*
 * Maps each confirm type to its integer code and back. get looks the code up in a map filled once
 * from all constants, and returns null for any code not listed.
 */
package com.valravex.app.icons.framework.server.model;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum AllowPrivateConfirmType {
    OP_ALLOW_PRIVATE_ACCESS(0x21),
    OP_INVALID_ACCESS(0xFD), //253
    OP_HALT(0xFF);

    private int code;
    private static final Map<Integer, AllowPrivateConfirmType> lookup = new HashMap<Integer, AllowPrivateConfirmType>();

    static {
        for (AllowPrivateConfirmType s : EnumSet.allOf(AllowPrivateConfirmType.class))
            lookup.put(s.getCode(), s);
    }

    AllowPrivateConfirmType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static AllowPrivateConfirmType get(int code) {
        return lookup.get(code);
    }
}
