/*
 * Tells the chat server when the app becomes active or inactive, with a grace period before going
 * inactive. notifyBackground sets a flag and schedules a check 2000 ms later. A notifyForegound
 * call within that window clears the flag, so the check does nothing and no inactive call is sent.
 */
package com.valravex.app.managers;

import android.os.Handler;

import com.valravex.app.server.api.calls.ApiChat;

public class ForegroundCheckManager {

    private final static int BACKGROUND_DELAY_MILLIS = 2000;
    private final static int FOREGROUND_REFRESH = 1000 * 60 * 9; //9 min

    private static ForegroundCheckManager singleton;

    /**
     * new Handler() binds to the Looper of the thread making the first call, so that thread must
     * have a Looper.
     */
    public static ForegroundCheckManager get() {
        if (singleton == null) {
            singleton = new ForegroundCheckManager();
            singleton.foregroundCheckHandler = new Handler();
        }

        return singleton;
    }

    private Handler foregroundCheckHandler;
    private boolean foreground = false;
    private long lastForegroundNotification;
    private boolean checkingBackground = false;

    /**
     * Sends active only after a change from background, or when more than 540000 ms (9 minutes)
     * have passed since the last send. For example, calls at minute 0 and minute 5 send once, and
     * a call at minute 10 sends again.
     */
    public void notifyForegound() {
        if (!foreground || needToSendForegroundRefresh()) {
            notifyForegroundToServer();
            foreground = true;
            lastForegroundNotification = System.currentTimeMillis();
        }

        checkingBackground = false;
    }

    private boolean needToSendForegroundRefresh() {
        return (System.currentTimeMillis() - lastForegroundNotification) > FOREGROUND_REFRESH;
    }

    public void notifyBackground() {
        checkingBackground = true;
        // Each call posts another runnable. Every posted runnable runs, but only the first to find
        // the flag set sends inactive, because it clears the flag.
        foregroundCheckHandler.postDelayed(foregroundCheckRunnable, BACKGROUND_DELAY_MILLIS);
    }

    private Runnable foregroundCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (checkingBackground) {
                foreground = false;
                checkingBackground = false;

                notifyBackgroundToServer();
            }
        }
    };

    private void notifyForegroundToServer() {
        ApiChat.active();
    }

    private void notifyBackgroundToServer() {
        ApiChat.inactive();
    }
}
