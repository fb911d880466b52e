/*
 * Wraps the Flurry agent: a fixed set of event-name strings for registration steps, keyboard tabs,
 * icon creation, sharing, menus and galleries, plus static calls that open and close a session and
 * log plain, parameterised and error events. The context is taken from ContextManager once, when
 * the class is first loaded, and is reused by both session calls, so ContextManager must hold a
 * context before this class is first touched. The instance returned by get has no fields of its
 * own, since every method is static.
 */
package com.valravex.app.managers;

import android.content.Context;

import com.valravex.app.persistence.AnalyticsDataSource;
import com.flurry.android.FlurryAgent;
import com.torravio.android.utils.state.ContextManager;

import java.util.Map;

public class FlurryAnalyticsManager {

    private static final String TAG = FlurryAnalyticsManager.class.getSimpleName();
    private static final String API_KEY_FLURRY = "YOUR_FLURRY_API_KEY";
    private static final AnalyticsDataSource db = new AnalyticsDataSource();

    /**
     * Key for the parameter map passed to the two-argument eventFlurry.
     */
    public static final String KEY_PARAMETER = "keyword";

    public static final String KEY_EVENT_REGISTER_CREATE = "register_create";
    public static final String KEY_EVENT_REGISTER_VERIFICATION = "register_verification";
    public static final String KEY_EVENT_REGISTER_VERIFICATION_OK = "register_verification_ok";
    public static final String KEY_EVENT_REGISTER_ONE_MORE_STEP = "register_one_more_step";
    public static final String KEY_EVENT_REGISTER_ONE_MORE_STEP_OK = "register_one_more_step_ok";
    public static final String KEY_EVENT_REGISTER_INFO = "register_info";
    public static final String KEY_EVENT_REGISTER_INFO_OK = "register_info_ok";
    public static final String KEY_EVENT_ABOUT_ME = "register_about_me";
    public static final String KEY_EVENT_ABOUT_ME_OK = "register_about_me_ok";
    public static final String KEY_EVENT_REGISTER_SUCCESS = "register_success";

    public static final String KEY_EVENT_PHRASES_KEYBOARD = "phrases_keyboard";

    public static final String KEY_EVENT_RECENT_KEYBOARD = "recent_keyboard";

    public static final String KEY_EVENT_MY_ICONS_KEYBOARD = "myicons_keyboard";

    public static final String KEY_EVENT_SOUND_KEYBOARD = "sound_keyboard";

    public static final String KEY_EVENT_PUBLIC_KEYBOARD = "public_keyboard";

    public static final String KEY_EVENT_BASICS_KEYBOARD = "basics_keyboard";

    public static final String KEY_EVENT_PLUS_KEYBOARD = "plus_keyboard";

    public static final String KEY_EVENT_TRENDING_KEYBOARD = "trending_keyboard";

    public static final String KEY_EVENT_CREATE_PHRASE_KEYBOARD = "create_phrase_keyboard";

    public static final String KEY_EVENT_CREATE_ICON_KEYBOARD = "create_icon_keyboard";

    public static final String KEY_EVENT_SEARCH_PUBLIC = "search_public";

    public static final String KEY_EVENT_SEARCH_TRENDING = "search_trending";

    public static final String KEY_EVENT_SEARCH_IMAGE = "search_image";

    public static final String KEY_EVENT_CAMERA_IMAGE = "camera_image";

    public static final String KEY_EVENT_GALLERY_IMAGE = "gallery_image";

    public static final String KEY_EVENT_CUT_IMAGE = "cut_image";

    public static final String KEY_EVENT_CREATE_ICON_GALLERY = "create_icon_gallery";

    public static final String KEY_EVENT_SHARE_ICONCREATED_TWITTER = "share_iconcreated_twitter";

    public static final String KEY_EVENT_SHARE_ICONCREATED_FACEBOOK = "share_iconcreated_facebook";

    public static final String KEY_EVENT_END_CREATE_ICON = "end_create_icon";

    public static final String KEY_EVENT_PROFILE_MENU = "profile_menu";

    public static final String KEY_EVENT_CONTACTS_MENU = "contacts_menu";

    public static final String KEY_EVENT_BLOG_MENU = "blog_menu";

    public static final String KEY_EVENT_SETTING_MENU = "setting_menu";

    public static final String KEY_EVENT_CHAT_MENU = "chat_menu";

    public static final String KEY_EVENT_GALLERY_MENU = "gallery_menu";

    public static final String KEY_EVENT_CHAT_FLOAT_BUTTON = "chat_float_button";

    public static final String KEY_EVENT_SOCIAL_SAVE_PHRASE_CHAT = "save_phrase_chat";

    public static final String KEY_EVENT_SOCIAL_PUBLIC_GALLERY = "public_gallery";

    public static final String KEY_EVENT_SOCIAL_TRENDING_GALLERY = "trending_gallery";

    /**
     * Unlike the other names, this one uses a hyphen, so reports list it exactly as
     * "social-notifications".
     */
    public static final String KEY_EVENT_SOCIAL_NOTIFICATIONS = "social-notifications";

    public static final String KEY_EVENT_SHARE_CONTACTS_CUZZ = "share_contacts_cuzz";

    public static final String KEY_EVENT_SHARE_CONTACTS_NOCUZZ = "share_contacts_nocuzz";

    /**
     * Event name under which eventError reports every throwable.
     */
    public static final String KEY_EVENT_ERROR = "error_aplication";

	private static FlurryAnalyticsManager INSTANCE = new FlurryAnalyticsManager();
    /**
     * Resolved during class initialization; later changes in ContextManager do not affect this
     * field.
     */
    private static Context context = ContextManager.get();

    
    private FlurryAnalyticsManager(){
		
	}

	/**
	 * Returns the instance created eagerly at class load; since it holds no state, callers can use
	 * the static methods directly.
	 */
	public static FlurryAnalyticsManager get() {
		return INSTANCE;
	}

	/**
	 * Location reporting is turned off and uncaught-exception capture turned on before the session
	 * opens, so both settings apply to it.
	 */
	public static void startSession() {
        FlurryAgent.setReportLocation(false);
		FlurryAgent.setCaptureUncaughtExceptions(true);
		FlurryAgent.onStartSession(context, API_KEY_FLURRY);
	}

	public static void endSession() {
		FlurryAgent.onEndSession(context);
	}

	public static void eventFlurry(String event) {
		FlurryAgent.logEvent(event);
	}

	/**
	 * Parameters are sent as given, as string keys mapped to string values, such as KEY_PARAMETER
	 * mapped to a keyword.
	 */
	public static void eventFlurry(String event, Map<String, String> parameter) {
		FlurryAgent.logEvent(event, parameter);
	}

	/**
	 * The message sent is e.toString(), which holds the class name and, if present, the message
	 * text. A null e throws NullPointerException here.
	 */
	public static void eventError(Throwable e) {
		FlurryAgent.onError(KEY_EVENT_ERROR, e.toString(), e);
	}

}
