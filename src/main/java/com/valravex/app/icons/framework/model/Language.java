/*
 * Languages with fixed integer codes. get maps a code back to its constant through a map filled
 * once when the enum loads, and returns null for an unknown code such as 6.
 */
package com.valravex.app.icons.framework.model;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum Language {

    UNDEFINED(0),
    EN(1),
    ES(2),
    PT(3),
    IT(4),
    FR(5);

    private static final Map<Integer, Language> lookup = new HashMap<>();

    static {
        for (Language s : EnumSet.allOf(Language.class)) {
            lookup.put(s.getCode(), s);
        }
    }

    private int code;


    Language(int code) {
        this.code = code;
    }


    public int getCode() {
        return code;
    }


    public static Language get(int code) {
        return lookup.get(code);
    }

}
