/*
 * Handles incoming push messages while holding a wake lock. The payload under the default extra is
 * parsed as JSON. When its data object has type cuzz_message, the message text becomes the single
 * pending notification handed to the notifications manager. Any other push, including a missing or
 * unparsable one, shows a debug toast, clears the notified flag and reinitialises the chat
 * manager. The wake lock release and the OK result sit in a finally block, so both run even if
 * handling throws.
 */
package com.valravex.app.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valravex.app.managers.ChatManager;
import com.valravex.app.managers.NotificationsManager;
import com.valravex.app.model.PendingChatWeakNotification;
import com.valravex.app.model.PendingCuzzNotification;
import com.valravex.app.model.PendingNotification;
import com.valravex.app.utils.LoggerPersistent;
import com.valravex.app.utils.WakeLocker;
import com.torravio.android.utils.logging.LogD;
import com.torravio.android.utils.logging.ToastD;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmBroadcastReceiver extends BroadcastReceiver {

    /**
     * Toast duration in milliseconds, ten seconds.
     */
    private static final int TIMEOUT_TO_FORCE_NOTIFICACTION = 10 * 1000;

    /**
     * @fun onReceive
     *
     * Se activa cuando se recibe una intent
     *
     * @param context Contexto por el cual se arranca
     * @param intent Intent recibida
     */
    @Override public void onReceive(Context context, Intent intent) {
        WakeLocker mLocker = WakeLocker.getInstance(context);
        mLocker.acquire();
        try {

            // Every extra is logged to the console and to the persistent push log before the
            // payload is read.
            printIntent(intent);
            String push = intent.getStringExtra("default");
            String message = tryGetCuzzNotificationMessage(push);
            if (message == null) {
                ToastD.showText("NOTIFICACI\u00d3N PUSH RECIBIDA",TIMEOUT_TO_FORCE_NOTIFICACTION);

                NotificationsManager.get().setNotified(false);
                ChatManager.get().init(true);
            } else {
                PendingCuzzNotification pn = new PendingCuzzNotification(message);
                List<PendingNotification> pendingNotifications = new ArrayList<>();
                pendingNotifications.add(pn);
                NotificationsManager.get().setNotifications(pendingNotifications);
            }
        }  finally {
            mLocker.release();
            setResultCode(Activity.RESULT_OK);
        }
    }

    /**
     * Builds a weak chat notification from the extras. An idGroup of -1 selects idUser as the id
     * with the group flag false; otherwise idGroup is used and the flag is true. For example,
     * idGroup=-1 and idUser=42 give id 42 and not a group.
     */
    private void forceNotification(Intent intent) {
        Bundle bundle = intent.getExtras();
        PendingChatWeakNotification pm = new PendingChatWeakNotification((bundle.getInt("idGroup") == -1) ? (long) bundle.getInt("idUser") : bundle.getInt("idGroup"), bundle.getString("message"), (bundle.getInt("idGroup") != -1));

        pm.setType(PendingNotification.TypeNotification.CHAT_WEAK_NOTIFICATION);
        List<PendingNotification> pendingCuzzNotifications= new ArrayList<>();
        pendingCuzzNotifications.add(pm);
        NotificationsManager.get().setNotifications(pendingCuzzNotifications);
    }

    /**
     * Sends two heartbeat broadcasts; any exception raised while sending is swallowed.
     */
    public static void ping(Context context) {
        try {
            //send heartbeat broadcasts
            context.sendBroadcast(new Intent("com.google.android.intent.action.GTALK_HEARTBEAT"));
            context.sendBroadcast(new Intent("com.google.android.intent.action.MCS_HEARTBEAT"));
        } catch (Exception e) {
        }
    }

    private void printIntent(Intent intent) {
        LoggerPersistent.logD(LoggerPersistent.LOGTYPE_PUSH, "PUSH GCM");
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            Set<String> keys = bundle.keySet();
            for (String key : keys) {
                Object value = bundle.get(key);
                // Produces lines such as [ key ] = "value" , type: (java.lang.String).
                String str = String.format("[ %s ] = \"%s\" , type: (%s)", key, value.toString(), value.getClass().getName());
                LogD.d("PUSH", str);
                LoggerPersistent.logD(LoggerPersistent.LOGTYPE_PUSH, str);
            }
        }
    }

    /**
     * Returns the message only for a payload shaped like
     * {"data":{"type":"cuzz_message","message":...}}. A null payload, invalid JSON, a missing key
     * or another type all give null.
     */
    private String tryGetCuzzNotificationMessage(String push) {
        String s = null;
        if (push != null) {
            JSONObject data;
            try {
                data = new JSONObject(push).getJSONObject("data");
                if (data.getString("type").equals("cuzz_message")) {
                    s = data.getString("message");
                }
            } catch (JSONException e) {
                // not a cuzz notification
            }
        }
        return s;
    }
}
