package com.valravex.app.server.cuzz;

import com.valravex.app.model.SocialNotification;
import com.valravex.app.model.SocialNotificationContact;
import com.valravex.app.model.SocialNotificationTrending;
import com.valravex.app.model.SocialNotificationYourocks;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns one server notification object into a list of SocialNotification; the caller always gets a
 * non-null list, empty for an unknown type.
 */
public class SocialNotificationsFactory {

    private static final String YOUROCK_STRING_TYPE = "yourock";
    private static final String FRIEND_STRING_TYPE = "friend";
    private static final String TRENDING_STRING_TYPE = "trending";

    /***
     * @param notificationObject objeto de notificación tal cual viene del servidor; el campo "type" decide el tipo
     * @return List<SocialNotification>, vacía si el tipo no es conocido
     */
    public static List<SocialNotification> createArrayFromJsonObject(JSONObject notificationObject) {
        // optString yields an empty string when "type" is absent, so a missing type falls through
        // every branch and returns the empty list.
        String type = notificationObject.optString("type");
        List<SocialNotification> n = new ArrayList<>();
        if (type.equals(YOUROCK_STRING_TYPE)) {
            n = createYouRockNotification(notificationObject);
        } else if (type.equals(FRIEND_STRING_TYPE)) {
            n = createFriendNotification(notificationObject);
        } else if (type.equals(TRENDING_STRING_TYPE)) {
            n = createTrendingNotificaton(notificationObject);
        }
        return n;
    }

    private static List<SocialNotification> createYouRockNotification(JSONObject notificationObject) {
        List<SocialNotification> notifications = new ArrayList<>();
        // optJSONArray returns null when "yourocks" is missing or not an array, and the loop would
        // then throw on length().
        JSONArray yourocks = notificationObject.optJSONArray("yourocks");
        // Produces one SocialNotificationYourocks for the whole array, its entries grouped by icon;
        // entries that are not objects are skipped.
        SocialNotificationYourocks sn = new SocialNotificationYourocks();
        for (int i = 0; i < yourocks.length(); i++) {
            JSONObject yourock = yourocks.optJSONObject(i);
            if (yourock != null) {
                // optLong gives 0 for a missing id, so an incomplete entry still yields an
                // entry with id 0.
                sn.addYourockIcon(yourock.optLong("idIcon"), yourock.optLong("idUser"), yourock.optString("username"));
            }
        }
        notifications.add(sn);
        return notifications;
    }

    /**
     * Always yields exactly one contact notification; a missing idUser becomes 0 and a missing
     * displayname an empty name.
     */
    private static List<SocialNotification> createFriendNotification(JSONObject notificationObject) {
        List<SocialNotification> notifications = new ArrayList<>();
        SocialNotificationContact sn = new SocialNotificationContact();
        sn.setContactId(notificationObject.optLong("idUser"));
        sn.setContactName(notificationObject.optString("displayname"));
        notifications.add(sn);
        return notifications;
    }

    /***
     * 1 icono trending por notification
     * @param notificationObject
     * @return List<SocialNotification>
     */

    private static List<SocialNotification> createTrendingNotificaton(JSONObject notificationObject) {
        // Always a single-element list, so callers can treat every type uniformly as a list.
        List<SocialNotification> notifications = new ArrayList<>();

        SocialNotificationTrending sn = new SocialNotificationTrending();
        sn.setIconId(notificationObject.optLong("idIcon"));
        notifications.add(sn);
        return notifications;
    }
}
