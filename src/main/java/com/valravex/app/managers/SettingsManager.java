package com.valravex.app.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.valravex.app.server.api.CuzzAsyncClient;
import com.valravex.app.server.api.calls.ApiNotifications;
import com.torravio.android.utils.state.ContextManager;

/**
 * Static access to the "settingsPreferences" file, plus thin forwarding of notification settings
 * to ApiNotifications. Uses the same lazy shared-Editor pattern as the other managers.
 */
public class SettingsManager {
    private static final String PREFERENCES_NAME = "settingsPreferences";
    private static SharedPreferences sPreferences;
    private static SharedPreferences.Editor sPrefsEditor;

    /**
     * These public names are the stored keys. They can also be passed directly to
     * getBooleanSetting, getIntegerSetting, getUriSetting and getRingtoneSetting.
     */
    public static final String SETTING_DOWNLOAD_WIFI = "download_via_wifi";
    public static final String SETTING_DOWNLOAD_NET = "download_via_net";
    public static final String SETTING_APP_SOUND = "app_sound_setting";
    public static final String SETTING_APP_VIBRATION = "app_vibration_setting";
    public static final String SETTING_POPUP_MESSAGE_NOTIFICATIONS = "popup_message_notifications_setting";
    public static final String SETTING_MESSAGE_TONE = "message_tone_setting";
    public static final String SETTING_BACKGROUND_CHAT = "background_chat_setting";
    public static final String SETTING_NOTIFICATION_TONE = "notification_tone_setting";
    public static final String SETTING_RECEIVED_YOUROCKS_ENABLED = "received_yourocks_setting";
    public static final String SETTING_RECEIVED_YOUROCKS_NUM_YOUROCKS = "num_yourocks_setting";
    public static final String SETTING_NEW_FRIENDS = "new_friends_setting";
    public static final String SETTING_MY_TRENDING_ICONS = "my_trending_icons_setting";
    /**
     * These values are passed as the kind argument to the resume and stop calls below.
     */
    public static final String TYPE_SOCIAL_YOUROCKS = "yourock";
    public static final String TYPE_SOCIAL_NEW_FRIENDS = "trending";
    public static final String TYPE_SOCIAL_TRENDING_ICONS = "friend";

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

    public static void setSettingDownloadWifi(boolean isActivated) {
        getPrefsEditor().putBoolean(SETTING_DOWNLOAD_WIFI, isActivated);
        getPrefsEditor().commit();
    }

    public static void setSettingDownloadNet(boolean isActivated) {
        getPrefsEditor().putBoolean(SETTING_DOWNLOAD_NET, isActivated);
        getPrefsEditor().commit();
    }

    public static void setAppSoundEnabled(boolean isActivated) {
        getPrefsEditor().putBoolean(SETTING_APP_SOUND, isActivated);
        getPrefsEditor().commit();
    }

    public static void setAppVibrationEnabled(boolean isActivated) {
        getPrefsEditor().putBoolean(SETTING_APP_VIBRATION, isActivated);
        getPrefsEditor().commit();
    }

    public static void setPopupMessageNotificationsEnabled(boolean isActivated) {
        getPrefsEditor().putBoolean(SETTING_POPUP_MESSAGE_NOTIFICATIONS, isActivated);
        getPrefsEditor().commit();
    }

    public static void setMessageTone(Uri messageTone) {
        // A null Uri throws NullPointerException at toString before anything is written.
        getPrefsEditor().putString(SETTING_MESSAGE_TONE, messageTone.toString());
        getPrefsEditor().commit();
    }

    public static void setBackgroundChat(Uri backgroundImage) {
        getPrefsEditor().putString(SETTING_BACKGROUND_CHAT, backgroundImage.toString());
        getPrefsEditor().commit();
    }
    public static Uri getBackgroundChat() {
        // With nothing stored, this parses the empty default, so callers get an empty Uri rather
        // than null.
        return Uri.parse(getSharedPrefs().getString(SETTING_BACKGROUND_CHAT, ""));
    }


    public static void setReceivedYourcksEnabled(boolean isActivated) {
        getPrefsEditor().putBoolean(SETTING_RECEIVED_YOUROCKS_ENABLED, isActivated);
        getPrefsEditor().commit();
    }

    public static boolean getReceivedYourcksEnabled() {
        return getSharedPrefs().getBoolean(SETTING_RECEIVED_YOUROCKS_ENABLED, true);
    }

    public static void setReceivedYourcksNumNotification(int numYourocks) {
        getPrefsEditor().putInt(SETTING_RECEIVED_YOUROCKS_NUM_YOUROCKS, numYourocks);
        getPrefsEditor().commit();
    }

    public static String getReceivedYourcksNumNotification() {
        // Returned as text because sendNumYourocksNotifications forwards it to the API as a
        // string. Defaults to "10" when nothing is stored.
        return String.valueOf(getSharedPrefs().getInt(SETTING_RECEIVED_YOUROCKS_NUM_YOUROCKS, 10));
    }

    public static void setNewFriendsEnabled(boolean isActivated) {
        getPrefsEditor().putBoolean(SETTING_NEW_FRIENDS, isActivated);
        getPrefsEditor().commit();
    }

    public static void setMyTrendingIconsEnabled(boolean isActivated) {
        getPrefsEditor().putBoolean(SETTING_MY_TRENDING_ICONS, isActivated);
        getPrefsEditor().commit();
    }

    /**
     * Return the selected ringtone from the settings to play
     * @param settingName The setting name to return the selected ringtone
     * @return The selected ringtone
     */
    public static Ringtone getRingtoneSetting(String settingName){
        // An unset setting yields the parse of an empty string, which is then handed to
        // RingtoneManager as is.
        String notificationTone = getSharedPrefs().getString(settingName, "");
        Uri notificationToneUri = Uri.parse(notificationTone);
        return RingtoneManager.getRingtone(ContextManager.get(), notificationToneUri);
    }

    /**
     * Return the selected ringtone uri from the settings
     * @param settingName The setting name to return the selected ringtone
     * @return The ringtone uri
     */
    public static Uri getUriSetting(String settingName){
        String notificationTone = getSharedPrefs().getString(settingName, "");

        return Uri.parse(notificationTone);
    }

    /**
     * Return the boolean setting value
     * @param settingName The boolean setting
     * @return The setting value (default true)
     */
    public static boolean getBooleanSetting(String settingName){
        // Any key without a stored value reads as true. A key stored with a non-boolean type makes
        // SharedPreferences throw ClassCastException.
        return getSharedPrefs().getBoolean(settingName, true);
    }

    /**
     * Return the integer setting value
     * @param settingName The integer setting
     * @return The setting value (default 1)
     */
    public static int getIntegerSetting(String settingName){
        // Any key without a stored value reads as 1.
        return getSharedPrefs().getInt(settingName, 1);
    }

    public static boolean getSettingDownloadWifi() {
        // Both download flags default to false, while the sound, vibration and popup flags below
        // default to true.
        return getSharedPrefs().getBoolean(SETTING_DOWNLOAD_WIFI, false);
    }

    public static boolean getSettingDownloadNet() {
        return getSharedPrefs().getBoolean(SETTING_DOWNLOAD_NET, false);
    }

    public static boolean getAppSoundEnabled() {
        return getSharedPrefs().getBoolean(SETTING_APP_SOUND, true);
    }

    public static boolean getAppVibrationEnabled() {
        return getSharedPrefs().getBoolean(SETTING_APP_VIBRATION, true);
    }

    public static boolean getPopupMessageNotificationsEnabled() {
        return getSharedPrefs().getBoolean(SETTING_POPUP_MESSAGE_NOTIFICATIONS, true);
    }

    /**
     * Send the sound file name to the backend notification service
     * @param fileName The file name to put to the backend
     * @param typeSocial Indicate the kind of sound
     * @param async The async handler to process the response
     */
    public static void sendSoundFileName(String fileName, String typeSocial, CuzzAsyncClient.AsyncHandler async) {
        ApiNotifications.sendSoundFileName(fileName, typeSocial, async);
    }

    /**
     * Send the num of notifications to the backend notification service
     * @param async The async handler to process the response
     */
    public static void sendNumYourocksNotifications(CuzzAsyncClient.AsyncHandler async) {
        // Sends the currently stored count, or "10" when none is saved, not a value passed in by
        // the caller.
        ApiNotifications.sendNumYourocksNotifications(getReceivedYourcksNumNotification(), async);
    }

    /**
     * Send the resume of notifications to the backend notification service
     * @param kind Indicate the kind of social notification (type TYPE_SOCIAL_YOUROCKS,
     *             TYPE_SOCIAL_NEW_FRIENDS, TYPE_SOCIAL_TRENDING_ICONS)
     * @param async The async handler to process the response
     */
    public static void sendResumeSocialNotifications(String kind, CuzzAsyncClient.AsyncHandler async) {
        ApiNotifications.sendResumeSocialNotifications(kind, async);
    }

    /**
     * Send the stop of notifications to the backend notification service
     * @param kind Indicate the kind of social notification (type TYPE_SOCIAL_YOUROCKS,
     *             TYPE_SOCIAL_NEW_FRIENDS, TYPE_SOCIAL_TRENDING_ICONS)
     * @param async The async handler to process the response
     */
    public static void sendStopSocialNotifications(String kind, CuzzAsyncClient.AsyncHandler async) {
        ApiNotifications.sendStopSocialNotifications(kind, async);
    }
}
