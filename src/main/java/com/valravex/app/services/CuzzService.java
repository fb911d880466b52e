/*
 * Android service that turns each start intent into one call on the shared CuzzConnectionClient,
 * chosen by the operation code under OP, with a user id under USER_ID for typing and an optional
 * wake lock requested by WAKE_LOCK. The client is fetched once in onCreate, each operation runs
 * directly inside onStartCommand, and onDestroy hands shutdown to the client.
 */
package com.valravex.app.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.valravex.app.server.cuzz.CuzzConnectionClient;
import com.valravex.app.utils.WakeLocker;
import com.torravio.android.utils.logging.LogD;

public class CuzzService extends Service {

    public static final String OP = "CuzzService:op";

    public static final String WAKE_LOCK = "CuzzService:wakelock";

    public static final int INIT = 0;
    public static final int SEND_PENDING = 1;
    public static final int SEND_TYPING = 2;

    public static final String USER_ID = "CuzzService:userId";

    private CuzzConnectionClient mClient;

    @Override
    public void onCreate() {
        super.onCreate();

        mClient = CuzzConnectionClient.getInstance();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            WakeLocker mLocker = null;

            // Only intents with this extra set to true take the wake lock; if getting it throws,
            // the failure is logged and the operation still runs.
            boolean wakeLock = intent.getBooleanExtra(WAKE_LOCK, false);
            if (wakeLock) {
                try {
                    mLocker = WakeLocker.getInstance(this);
                    mLocker.acquire();
                } catch (Exception e) {
                    LogD.d("CuzzService", "No se pudo adquirir la CPU");
                }
            }

            try {
                // A missing OP extra yields -1, which matches no case, so such an intent does
                // nothing.
                int op = intent.getIntExtra(OP, -1);

                switch (op) {
                    case INIT:
                        mClient.onStart();
                        break;
                    case SEND_PENDING:
                        mClient.dispatchPendingMessages();
                        break;
                    case SEND_TYPING:
                        // Without a USER_ID extra the client receives -1.
                        mClient.sendTyping(intent.getLongExtra(USER_ID, -1));
                        break;
                }
            } finally {
                // Released in finally so that an operation that throws does not leave the CPU
                // held; mLocker stays null if getInstance threw.
                if (wakeLock && mLocker != null) {
                    mLocker.release();
                }
            }
        }

        // START_STICKY asks the system to restart the service after it is killed; such a restart
        // can deliver a null intent, which the check above ignores.
        return Service.START_STICKY;
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        mClient.onDestroy();
    }
}
