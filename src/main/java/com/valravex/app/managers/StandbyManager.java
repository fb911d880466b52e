/*
 * Registers a repeating broadcast to AlarmReceiver with the system alarm service, at about
 * fifteen-minute steps of elapsed real time, and lets it wake the device.
 */
package com.valravex.app.managers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.valravex.app.receivers.AlarmReceiver;
import com.valravex.app.ui.App;

/**
 * Wakes the app up now and then while the device is on standby: a repeating alarm runs
 * AlarmReceiver, which has CuzzService check the chat connection under a wake lock.
 */
public class StandbyManager {

    private static final long INTERVAL = AlarmManager.INTERVAL_FIFTEEN_MINUTES;

    /**
     * Schedules the alarm; scheduling it again replaces the previous one
     */
    public static void init(App app) {
        Intent intent = new Intent(app, AlarmReceiver.class);
        // The same intent and request code 0 give back the same PendingIntent each time, which is
        // why a second init replaces the alarm instead of adding one.
        PendingIntent pending = PendingIntent.getBroadcast(app, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, so changes to the wall
        // clock do not move it. The first run comes one interval after this call, not at once. An
        // inexact alarm lets the system shift it to batch with other alarms.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + INTERVAL, INTERVAL, pending);
    }
}
