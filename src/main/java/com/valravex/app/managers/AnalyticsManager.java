package com.valravex.app.managers;

import com.valravex.app.persistence.AnalyticsDataSource;
import com.flurry.android.FlurryAgent;
import com.torravio.android.utils.state.ContextManager;

import java.util.Map;

/**
 * Enum singleton: Instance is the one object, created once by the JVM on first use, so session
 * calls need no locking.
 */
public enum AnalyticsManager {
    Instance;

    /**
     * Created when the enum class loads, before any session starts.
     */
    private static final AnalyticsDataSource db = new AnalyticsDataSource();


    private static final String TAG = AnalyticsManager.class.getSimpleName();


    /////Flurry Variables


    public static final String KEY_EVENT_GAMMA_LOGIN = "login";
    public static final String KEY_EVENT_GAMMA_LOGIN_OK="login_ok";
    public static final String KEY_EVENT_GAMMA_LOGIN_HELP="login_help";
    public static final String KEY_EVENT_GAMMA_LOGIN_RESTORE_PASSWORD="login_restore_password";

    public static final String KEY_EVENT_GAMMA_REGISTER = "register";
    public static final String KEY_EVENT_GAMMA_REGISTER_OK="register_ok";
    public static final String KEY_EVENT_GAMMA_REGISTER_HELP="register_help";
    public static final String KEY_EVENT_ABOUT_ME="register_about_me";
    public static final String KEY_EVENT_ABOUT_ME_OK="register_about_me_ok";

    public static final String KEY_EVENT_GAMMA_CHECK_PHONE = "check_phone";
    public static final String KEY_EVENT_GAMMA_CHECK_PHONE_OK = "check_phone_ok";

    public static final String KEY_EVENT_PROFILE_MENU="profile_menu";
    public static final String KEY_EVENT_SETTING_MENU="setting_menu";
    public static final String KEY_EVENT_GALLERY_MENU="gallery_menu";
    public static final String KEY_EVENT_CHAT_MENU="chat_menu";
    public static final String KEY_EVENT_SOCIAL_NOTIFICATIONS="social-notifications";
    public static final String KEY_EVENT_BLOG_MENU="blog_menu";
    public static final String KEY_EVENT_CONTACTS_MENU="contacts_menu";

    public static final String KEY_EVENT_SEARCH_IMAGE="search_image";
    public static final String KEY_EVENT_GALLERY_IMAGE="gallery_image";
    public static final String KEY_EVENT_CUT_IMAGE="cut_image";
    public static final String KEY_EVENT_CAMERA_IMAGE="camera_image";
    public static final String KEY_EVENT_END_CREATE_ICON="end_create_icon";
    public static final String KEY_EVENT_CREATE_ICON_GALLERY = "create_icon_gallery";
    public static final String KEY_EVENT_CREATE_ICON_KEYBOARD = "create_icon_keyboard";
    public static final String KEY_EVENT_CREATE_PHRASE_KEYBOARD = "create_phrase_keyboard";

    public static final String KEY_EVENT_PUBLIC_KEYBOARD="public_keyboard";
    public static final String KEY_EVENT_MY_ICONS_KEYBOARD="myicons_keyboard";
    public static final String KEY_EVENT_PHRASES_KEYBOARD="phrases_keyboard";
    public static final String KEY_EVENT_SOUND_KEYBOARD="sound_keyboard";
    public static final String KEY_EVENT_PLUS_KEYBOARD="plus_keyboard";
    public static final String KEY_EVENT_RECENT_KEYBOARD="recent_keyboard";
    public static final String KEY_EVENT_CHAT_FLOAT_BUTTON="chat_float_button";

    public static final String KEY_EVENT_SEARCH_TRENDING="search_trending";
    public static final String KEY_EVENT_SEARCH_PUBLIC="search_public";

    public static final String KEY_EVENT_TRENDING_KEYBOARD="trending_keyboard";
    public static final String KEY_EVENT_BASICS_KEYBOARD="basics_keyboard";

    public static final String KEY_EVENT_SHARE_ICONCREATED_FACEBOOK ="share_iconcreated_facebook";
    public static final String KEY_EVENT_SHARE_ICONCREATED_TWITTER ="share_iconcreated_twitter";

    public static final String KEY_PARAMETER = "keyword";

    public static final String KEY_EVENT_SHARE_CONTACTS_CUZZ ="share_contacts_cuzz";
    public static final String KEY_EVENT_SHARE_CONTACTS_NOCUZZ ="share_contacts_nocuzz";

    public static final String KEY_EVENT_ERROR ="error_aplication";

    /////Gamma Variables

    public static final String KEY_EVENT_REGISTER_INFO ="register_info";
    public static final String KEY_EVENT_REGISTER_INFO_OK ="register_info_ok";

    public static final String KEY_EVENT_REGISTER_ONE_MORE_STEP ="register_one_more_step";
    public static final String KEY_EVENT_REGISTER_ONE_MORE_STEP_OK ="register_one_more_step_ok";

    public static final String KEY_EVENT_REGISTER_VERIFICATION ="register_verification";
    public static final String KEY_EVENT_REGISTER_VERIFICATION_OK ="register_verification_ok";

    public static final String KEY_EVENT_REGISTER_CREATE ="register_create";

    public static final String KEY_EVENT_REGISTER_SUCCESS="register_success";

    /////Extra Variables

    public static final String KEY_EVENT_SOCIAL_PUBLIC_GALLERY="public_gallery";
    public static final String KEY_EVENT_SOCIAL_TRENDING_GALLERY="trending_gallery";

    public static final String KEY_EVENT_SOCIAL_SAVE_PHRASE_CHAT="save_phrase_chat";

    /**
     * Order matters: location reporting and crash capture are set before onStartSession, so they
     * hold for the session being opened.
     */
    public void startSession() {
        // Any exception from turning off location reporting is ignored, so the session still
        // starts.
        try {
            FlurryAgent.setReportLocation(false);
        } catch (Exception e) {}

        FlurryAgent.setCaptureUncaughtExceptions(true);
        // ContextManager.get() must already hold a context here; startSession is meant to be
        // called once that is set.
        FlurryAgent.onStartSession(ContextManager.get(), "YOUR_FLURRY_API_KEY");

        // Only called so the Google Analytics tracker exists before the first event is sent.
        GoogleAnalyticsManager.getTracker();
    }

    /**
     * Pair each startSession with one endSession, passing the same context source.
     */
    public void endSession() {
        FlurryAgent.onEndSession(ContextManager.get());
    }

    /**
     * Every event goes to both Flurry and Google Analytics, with "EVENT" as the Google Analytics
     * category.
     */
    public void event(String action) {
        FlurryAgent.logEvent(action);
        GoogleAnalyticsManager.event(action, "EVENT");
    }

    /**
     * Static, unlike event(String); the parameters go only to Flurry, and Google Analytics
     * receives only the action name.
     */
    public static void event(String action, Map<String, String> parameters) {
        FlurryAgent.logEvent(action, parameters);
        GoogleAnalyticsManager.event(action, "EVENT");
    }


    /**
     * throwable must not be null, since toString() is called on it. Its text is used as the Google
     * Analytics action under category "ERROR", and Flurry files it under KEY_EVENT_ERROR.
     */
    public static void eventError(Throwable throwable) {
        FlurryAgent.onError(KEY_EVENT_ERROR,throwable.toString() , throwable);
        GoogleAnalyticsManager.event(throwable.toString(), "ERROR");
    }
}
