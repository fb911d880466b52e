/*
 * Keeps the app's general per-user state in one private SharedPreferences file, reached only
 * through static methods that either read a key with a fixed default or write it and commit at
 * once. The file handle and a single editor are created lazily on first use and then shared by
 * every method, so edits staged by one call sit in the same editor as those of the next until a
 * commit flushes them. The user id and token are also cached in static fields; saveToken,
 * saveUserId and cleanUser keep those caches in step with storage, so these keys must be written
 * through those methods for later reads to match.
 */
package com.valravex.app.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.valravex.app.R;
import com.torravio.android.utils.state.ContextManager;

public class PreferencesManager {

    private static final String PREFERENCES_NAME = "GeneralPreferences";
    /**
     * Opened on first use by getSharedPrefs, which relies on ContextManager.get() returning a
     * context at that moment.
     */
    private static SharedPreferences sPreferences;
    /**
     * One editor for every setter; whichever commit runs next flushes all edits it holds, not only
     * the ones from its own method.
     */
    private static SharedPreferences.Editor sPrefsEditor;
    /**
     * -1 means "not loaded yet"; getUserId fills it from storage on first read and cleanUser sets
     * it back.
     */
    private static long sUserId = -1;
    /**
     * Null means "read from storage on the next getToken".
     */
    private static String sToken = null;

    private static SharedPreferences getSharedPrefs() {
        if (sPreferences == null)
            sPreferences = ContextManager.get().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return sPreferences;
    }

    private static SharedPreferences.Editor getPrefsEditor() {
        if (sPrefsEditor == null)
            sPrefsEditor = getSharedPrefs().edit();
        return sPrefsEditor;
    }

    private static final String KEY_USER = "Preferences:user";
    private static final String KEY_PASSWORD = "Preferences:password";
    private static final String KEY_TOKEN = "Preferences:token";
    private static final String KEY_REGISTRATION_TOKEN = "Preferences:registration_token";
    private static final String KEY_PERM_PASSWORD = "Preferences:perm_password";
    private static final String KEY_USER_ID = "Preferences:userId";
    private static final String KEY_APP_VERSION = "Preferences:appVersion";
    private static final String KEY_GCM_TOKEN = "Preferences:gcmToken";
    private static final String KEY_TUTORIAL_SHOWN = "Preferences:tutorialShown";
    private static final String KEY_PREFIX = "Preferences:prefix";
    private static final String KEY_EMAIL = "Preferences:email";
    private static final String KEY_TELEPHONE = "Preferences:telephone";
    private static final String KEY_BASIC_ICONS_LOADED = "Preferences:basicIconsLoaded";

    private static final String KEY_CURRENT_RINGTONE_MESSAGE_ID = "Preferences:currentRingToneMessageId";
    private static final String KEY_CURRENT_RINGTONE_MESSAGE_POSITION = "Preferences:currentRingToneMessagePosition";

    private static final String KEY_CURRENT_RINGTONE_SOCIAL_ID = "Preferences:currentRingToneSocialId";
    private static final String KEY_CURRENT_RINGTONE_SOCIAL_POSITION = "Preferences:currentRingToneSocialPosition";

    private static final String KEY_NUM_ATTEMPTS_PHRASE = "Preferences:numattemptsphrase";
    private static final String KEY_NUM_ATTEMPTS_FORWARD = "Preferences:numattepmtsforward";
    private static final String KEY_ACTUAL_CHAT_ID = "Preferences:actualChat";
    private static final String KEY_LOAD_PHRASE = "Preferences:loadphrase";

    private static final String KEY_LIMIT_OLD_MESSAGES_FOR_CHAT = "Preferences:limitoldmessagesforchat";
    private static final String KEY_SHOW_GALLERY_SECTION_REGISTER = "Preferences:showgallerysection";

    private static final String KEY_SYNC_CONTACTS_LOADING = "Preferences:syncContactsLoading";
    private static final String KEY_SYNC_CONTACTS_FIRST_TIME = "Preferences:syncContactsFirstTime";

    private static final String SETTING_APP_SOUND = "app_sound_setting";

    /**
     * Both values go into the shared editor and are written by one commit, so they reach storage
     * together.
     */
    public static void saveUser(String user, String password) {
        getPrefsEditor().putString(KEY_USER, user);
        getPrefsEditor().putString(KEY_PASSWORD, password);
        getPrefsEditor().commit();
    }

    public static String getUser() {
        return getSharedPrefs().getString(KEY_USER, null);
    }

    public static String getPassword() {
        return getSharedPrefs().getString(KEY_PASSWORD, null);
    }

    /**
     * Returns the cached token and reads storage only while the cache is null; if no token is
     * stored the result stays null and storage is read again on every call.
     */
    public static String getToken() {
        if (sToken == null)
            sToken = getSharedPrefs().getString(KEY_TOKEN, null);

        return sToken;
    }

    public static void saveToken(String token) {
        // Clears the cache instead of setting it, so the next getToken reads back the value just
        // committed.
        sToken = null;
        getPrefsEditor().putString(KEY_TOKEN, token);
        getPrefsEditor().commit();
    }

    /**
     * A null argument removes the key rather than storing null, so getKeyPermPassword then falls
     * back to its null default.
     */
    public static void savePermPassword(String perm) {
        if(perm==null) {
            getPrefsEditor().remove(KEY_PERM_PASSWORD);
        }
        else {
            getPrefsEditor().putString(KEY_PERM_PASSWORD, perm);
        }
        getPrefsEditor().commit();
    }

    public static String getKeyPermPassword() {
        return getSharedPrefs().getString(KEY_PERM_PASSWORD, null);
    }

    /**
     * Removes every login key and resets both caches before the single commit, so afterwards
     * getToken returns null and getUserId reloads from storage and returns 0.
     */
    public static void cleanUser() {
        getPrefsEditor().remove(KEY_USER);
        getPrefsEditor().remove(KEY_PASSWORD);
        getPrefsEditor().remove(KEY_TOKEN);
        getPrefsEditor().remove(KEY_USER_ID);
        getPrefsEditor().remove(KEY_PERM_PASSWORD);
        sUserId = -1;
        sToken = null;
        getPrefsEditor().commit();
    }

    public static String getRegistrationToken() {
        return getSharedPrefs().getString(KEY_REGISTRATION_TOKEN, null);
    }

    public static void saveRegistrationToken(String token) {
        getPrefsEditor().putString(KEY_REGISTRATION_TOKEN, token);
        getPrefsEditor().commit();
    }

    public static void cleanRegistrationToken() {
        getPrefsEditor().remove(KEY_REGISTRATION_TOKEN);
        getPrefsEditor().commit();
    }

    public static void savePhonePrefix(String prefix) {
        getPrefsEditor().putString(KEY_PREFIX, prefix);
        getPrefsEditor().commit();
    }

    public static void saveEmailUser(String email) {
        getPrefsEditor().putString(KEY_EMAIL, email);
        getPrefsEditor().commit();
    }

    public static void savePhoneNumber(String telephone) {
        getPrefsEditor().putString(KEY_TELEPHONE, telephone);
        getPrefsEditor().commit();
    }

    public static String getPhonePrefix() {
        return getSharedPrefs().getString(KEY_PREFIX, null);
    }

    public static String getEmailUser() {
        return getSharedPrefs().getString(KEY_EMAIL, null);
    }

    public static String getPhoneNumber() {
        return getSharedPrefs().getString(KEY_TELEPHONE, null);
    }

    public static boolean isTutorialShown() {
        return getSharedPrefs().getBoolean(KEY_TUTORIAL_SHOWN, false);
    }

    public static void setTutorialShown(boolean value) {
        getPrefsEditor().putBoolean(KEY_TUTORIAL_SHOWN, value);
        getPrefsEditor().commit();
    }

    /**
     * A missing key yields 0, which is then cached, so after cleanUser this returns 0, not -1; a
     * stored id of -1 matches the unloaded marker and is read from storage on every call.
     */
    public static long getUserId() {
        if (sUserId == -1)
            sUserId = getSharedPrefs().getLong(KEY_USER_ID, 0);

        return sUserId;
    }

    public static void saveUserId(long userId) {
        // The cache is set together with storage, so later getUserId calls need no lookup.
        sUserId = userId;
        getPrefsEditor().putLong(KEY_USER_ID, userId);
        getPrefsEditor().commit();
    }

    public static String getGcmToken() {
        // Defaults to an empty string, unlike the other string getters here, which default to
        // null.
        return getSharedPrefs().getString(KEY_GCM_TOKEN, "");
    }

    public static void saveGcmtoken(String token) {
        getPrefsEditor().putString(KEY_GCM_TOKEN, token).commit();
    }

    public static int getAppVersion() {
        // Returns -1 when no version has ever been saved.
        return getSharedPrefs().getInt(KEY_APP_VERSION, -1);
    }

    public static void saveAppVersion(int version) {
        getPrefsEditor().putInt(KEY_APP_VERSION, version).commit();
    }

    public static void setBasicIconsLoaded(boolean isLoaded){
        getPrefsEditor().putBoolean(KEY_BASIC_ICONS_LOADED, isLoaded).commit();
    }

    public static boolean areBasicIconsLoaded(){
        return getSharedPrefs().getBoolean(KEY_BASIC_ICONS_LOADED, false);
    }

    /**
     * The id and the position are written by two separate commits, so a read between them can see
     * the new id paired with the old position.
     */
    public static void setCurrentMessageRingTone(int currentRingToneId, int position){
        getPrefsEditor().putInt(KEY_CURRENT_RINGTONE_MESSAGE_ID, currentRingToneId).commit();
        getPrefsEditor().putInt(KEY_CURRENT_RINGTONE_MESSAGE_POSITION, position).commit();
    }

    /**
     * Return the string resource ID from the selected ringtone
     */
    public static int getCurrentMessageRingToneId(){
        // With nothing saved, this default pairs with position 2 from
        // getCurrentRingMessageTonePosition; change the two defaults together.
        return getSharedPrefs().getInt(KEY_CURRENT_RINGTONE_MESSAGE_ID, R.string.ajustes_configuracion_ringtone_drops);
    }

    /**
     * Return the selected ringtone position in the ringtone list
     */
    public static int getCurrentRingMessageTonePosition(){
        // Default 2 matches the default message ringtone id above.
        return getSharedPrefs().getInt(KEY_CURRENT_RINGTONE_MESSAGE_POSITION, 2);
    }

    /**
     * Same two-commit write as the message ringtone, with the same window between id and position.
     */
    public static void setCurrentSocialRingTone(int currentRingToneId, int position){
        getPrefsEditor().putInt(KEY_CURRENT_RINGTONE_SOCIAL_ID, currentRingToneId).commit();
        getPrefsEditor().putInt(KEY_CURRENT_RINGTONE_SOCIAL_POSITION, position).commit();
    }

    /**
     * Return the string resource ID from the selected ringtone
     */
    public static int getCurrentSocialRingToneId(){
        // With nothing saved, this default pairs with position 3 from
        // getCurrentSocialRingTonePosition.
        return getSharedPrefs().getInt(KEY_CURRENT_RINGTONE_SOCIAL_ID, R.string.ajustes_configuracion_ringtone_woodstick);
    }

    /**
     * Return the selected ringtone position in the ringtone list
     */
    public static int getCurrentSocialRingTonePosition(){
        // Default 3 matches the default social ringtone id above.
        return getSharedPrefs().getInt(KEY_CURRENT_RINGTONE_SOCIAL_POSITION, 3);
    }

    public static void setNumAttemptsSavePhrasewithPrivateIcons(int numAttempts){
        getPrefsEditor().putInt(KEY_NUM_ATTEMPTS_PHRASE,numAttempts).commit();
    }

    public static int getNumAttemptsSavePhrasewithPrivateIcons() {
        // Returns 0 until a count has been saved.
        return getSharedPrefs().getInt(KEY_NUM_ATTEMPTS_PHRASE, 0);

    }
    public static void setNumAttemptsForwardwithPrivateIcons(int numAttempts) {
        getPrefsEditor().putInt(KEY_NUM_ATTEMPTS_FORWARD, numAttempts).commit();
    }

    public static int getNumAttemptsForwardwithPrivateIcons() {
        return getSharedPrefs().getInt(KEY_NUM_ATTEMPTS_FORWARD, 0);
    }

    public static long getActualChatId(){
        // Returns 0 when no chat id has been saved.
        return getSharedPrefs().getLong(KEY_ACTUAL_CHAT_ID, 0);
    }

    public static void saveActualChatId(long chatId) {
        getPrefsEditor().putLong(KEY_ACTUAL_CHAT_ID, chatId);
        getPrefsEditor().commit();
    }

    public static void setDownLoadPhraseFirsTime(boolean isload) {
        getPrefsEditor().putBoolean(KEY_LOAD_PHRASE,isload).commit();
    }

    public static boolean isDownloadPhrases() {
        return getSharedPrefs().getBoolean(KEY_LOAD_PHRASE, false);
    }

    public static void setLimitOldMessagesForChat(int limit) {
        getPrefsEditor().putInt(KEY_LIMIT_OLD_MESSAGES_FOR_CHAT,limit).commit();
    }

    public static int getLimitOldMessagesForChat() {
        // Returns 20 until a limit has been saved.
        return getSharedPrefs().getInt(KEY_LIMIT_OLD_MESSAGES_FOR_CHAT, 20);
    }

    public static void setLoadingSyncContacts(boolean isLoading) {
        getPrefsEditor().putBoolean(KEY_SYNC_CONTACTS_LOADING, isLoading).commit();
    }

    public static boolean isLoadingSyncContacts() {
        return getSharedPrefs().getBoolean(KEY_SYNC_CONTACTS_LOADING, false);
    }

    public static void setFirstSynchronizeContacts(boolean isSynchronize) {
        getPrefsEditor().putBoolean(KEY_SYNC_CONTACTS_FIRST_TIME, isSynchronize).commit();
    }

    public static boolean isFirstSynchronizeContacts() {
        // Returns false until a value has been saved.
        return getSharedPrefs().getBoolean(KEY_SYNC_CONTACTS_FIRST_TIME, false);
    }
}
