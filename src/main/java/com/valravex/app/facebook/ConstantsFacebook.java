/*
 * Holds shared Facebook values: permission lists for publishing and for reading, two extra key
 * names, a callback tag, and integer codes telling login from publish requests.
 */
package com.valravex.app.facebook;

import java.util.Arrays;
import java.util.List;

public class ConstantsFacebook {

    public static final List<String> PERMISSIONS_PUBLISH = Arrays.asList("publish_actions");

    public static final List<String> PERMISSION_READ = Arrays.asList("email", "user_about_me", "basic_info");

    public static final String EXTRA_TYPE = "facebook_extra_type";
    public static final String FACEBOOK_SSO_DATA = "facebook_sso_data";

    public static final String TAG_CALLBACK = "CALLBACK_FACEBOOK";

    public static final int TYPE_LOGIN = 0;
    public static final int TYPE_PUBLISH = 1;
}
