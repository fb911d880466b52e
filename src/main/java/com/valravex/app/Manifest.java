/*
 * Holds the app's custom message permission name as a compile-time string constant.
 */
package com.valravex.app;

public final class Manifest { 
    public static final class permission {
        public static final String C2D_MESSAGE="com.valravex.app.permission.C2D_MESSAGE";
    }
}
