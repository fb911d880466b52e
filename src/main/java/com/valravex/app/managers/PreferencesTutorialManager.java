/*
 * Stores tutorial display flags and one press counter in a private SharedPreferences file of their
 * own, using the same lazy file handle and shared single editor as the general preferences, with
 * every setter committing at once. Most show-flag getters, when their key has never been written,
 * fall back to the current value of isDisableTutorial, which itself defaults to true; so until
 * saveDisableLoginTutorials stores false, each such unset flag reads true. The keyboard double-tap
 * flag and the icon tab highlight instead default to false on their own.
 */
package com.valravex.app.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.torravio.android.utils.state.ContextManager;

public class PreferencesTutorialManager {

    private static final String PREFERENCES_NAME = "TutorialPreferences";
    /**
     * Opened on first use with the context from ContextManager.
     */
    private static SharedPreferences preferences;
    /**
     * Shared by all setters; each commit flushes whatever edits it holds.
     */
    private static SharedPreferences.Editor prefsEditor;

    private static final String KEY_NUM_ICON_PRESS_BEFORE_SHOW = "Preferences:showTutorialPressIcon";
    private static final String KEY_SHOW_CREATE_ICON = "Preferences:showCreateIconTutorial";
    private static final String KEY_SHOW_TRENDING = "Preferences:showTrendingTutorial";
    private static final String KEY_SHOW_FIRST_TIME_CHAT = "Preferences:showFirstTimeChatTutorial";
    private static final String KEY_SHOW_FIRST_TIME_KEYBOARD_ICON = "Preferences:showFirstTimeKeyboardIconTutorial";
    /**
     * A key separate from the single-tap keyboard flag, read and written only by the double-tap
     * methods.
     */
    private static final String KEY_SHOW_FIRST_TIME_KEYBOARD_ICON_DOUBLE_TAP = "Preferences:showFirstTimeKeyboardIconDoubleTapTutorialv2";
    private static final String KEY_SHOW_FIRST_TIME_PHRASE = "Preferences:showFirstTimePhrase";
    private static final String KEY_SHOW_FIRST_TIME_SEARCH = "Preferences:showFirstTimeSearch";
    private static final String KEY_SHOW_FIRST_TIME_SOUND_POPUP = "Preferences:showFirstTimeSoundPopup";
    private static final String KEY_DISABLE_LOGIN_TUTORIAL = "Preferences:disableLoginTutorial";
    private static final String KEY_ICON_ADD_SHOWED = "Preferences:showIconTabHighlight";


    private static SharedPreferences getSharedPrefs() {
        if (preferences == null)
            preferences = ContextManager.get().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return preferences;
    }

    private static SharedPreferences.Editor getPrefsEditor() {
        if (prefsEditor == null)
            prefsEditor = getSharedPrefs().edit();
        return prefsEditor;
    }

    public static void saveNumPressIconBeforeShowTutorial(int numPress) {
        getPrefsEditor().putInt(KEY_NUM_ICON_PRESS_BEFORE_SHOW, numPress).commit();
    }

    public static int getNumPressIconBeforeShowTutorial() {
        // Returns 0 until a count has been saved.
        return getSharedPrefs().getInt(KEY_NUM_ICON_PRESS_BEFORE_SHOW, 0);
    }

    public static void saveCreateIconTutorial(boolean value) {
        getPrefsEditor().putBoolean(KEY_SHOW_CREATE_ICON, value).commit();
    }

    /**
     * Returns a boxed Boolean; the fallback comes from a fresh read of the disable flag on every
     * call, so changing that flag changes the answer for unset keys.
     */
    public static Boolean getCreateIconTutorial() {
        return getSharedPrefs().getBoolean(KEY_SHOW_CREATE_ICON, isDisableTutorial());
    }

    public static void saveShowTrendingTutorial(boolean value) {
        getPrefsEditor().putBoolean(KEY_SHOW_TRENDING, value).commit();
    }

    public static Boolean getShowTrendingTutorial() {
        return getSharedPrefs().getBoolean(KEY_SHOW_TRENDING, isDisableTutorial());
    }

    public static void saveShowChatTutorial(boolean value) {
        getPrefsEditor().putBoolean(KEY_SHOW_FIRST_TIME_CHAT, value).commit();
    }

    public static Boolean getShowChatTutorial() {
        return getSharedPrefs().getBoolean(KEY_SHOW_FIRST_TIME_CHAT, isDisableTutorial());
    }

    public static void saveShowKeyboardIconTutorial(boolean value) {
        getPrefsEditor().putBoolean(KEY_SHOW_FIRST_TIME_KEYBOARD_ICON, value).commit();
    }

    public static Boolean getShowKeyboardIconTutorial() {
        return getSharedPrefs().getBoolean(KEY_SHOW_FIRST_TIME_KEYBOARD_ICON, isDisableTutorial());
    }

    /**
     * Unlike the neighbouring show-flag getters, this defaults to false and ignores
     * isDisableTutorial.
     */
    public static Boolean getShowKeyboardIconDoubleTapTutorial() {
        return getSharedPrefs().getBoolean(KEY_SHOW_FIRST_TIME_KEYBOARD_ICON_DOUBLE_TAP, false);
    }

    public static void saveShowKeyboardIconDoubleTapTutorial(boolean value) {
        getPrefsEditor().putBoolean(KEY_SHOW_FIRST_TIME_KEYBOARD_ICON_DOUBLE_TAP, value).commit();
    }

    public static void saveShowPhraseTutorial(boolean value) {
        getPrefsEditor().putBoolean(KEY_SHOW_FIRST_TIME_PHRASE, value).commit();
    }

    public static Boolean getShowPhraseTutorial() {
        return getSharedPrefs().getBoolean(KEY_SHOW_FIRST_TIME_PHRASE, isDisableTutorial());
    }

    public static void saveShowSearchTutorial(boolean value) {
        getPrefsEditor().putBoolean(KEY_SHOW_FIRST_TIME_SEARCH, value).commit();
    }

    public static Boolean getShowSearchTutorial() {
        return getSharedPrefs().getBoolean(KEY_SHOW_FIRST_TIME_SEARCH, isDisableTutorial());
    }

    public static void saveShowSoundTutorialPopup(boolean value) {
        getPrefsEditor().putBoolean(KEY_SHOW_FIRST_TIME_SOUND_POPUP, value).commit();
    }

    public static Boolean getShowSoundTutorialPopup() {
        return getSharedPrefs().getBoolean(KEY_SHOW_FIRST_TIME_SOUND_POPUP, isDisableTutorial());
    }

    public static void saveDisableLoginTutorials(boolean value) {
        getPrefsEditor().putBoolean(KEY_DISABLE_LOGIN_TUTORIAL, value).commit();
    }

    /**
     * Defaults to true and serves as the fallback for unset show flags: with nothing saved,
     * getShowSearchTutorial returns true, and after saveDisableLoginTutorials(false) it returns
     * false.
     */
    public static boolean isDisableTutorial() {
        return getSharedPrefs().getBoolean(KEY_DISABLE_LOGIN_TUTORIAL, true);
    }

    public static void saveIconTabHighlight(boolean value) {
        getPrefsEditor().putBoolean(KEY_ICON_ADD_SHOWED, value).commit();
    }

    /**
     * Returns false until a value has been saved.
     */
    public static boolean getIconTabHighlight() {
        return getSharedPrefs().getBoolean(KEY_ICON_ADD_SHOWED, false);
    }

}
