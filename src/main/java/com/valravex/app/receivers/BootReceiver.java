package com.valravex.app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valravex.app.managers.ChatManager;
import com.valravex.app.managers.GcmManager;
import com.torravio.android.utils.logging.LogD;

/**
 * @class BootReceiver
 *
 * Receptor de evento del sistema que informa de un reinicio del mismo
 */
public class BootReceiver extends BroadcastReceiver {
    
    // Este método recibirá las intents que lleguen a nuestra aplicación
    @Override
    public void onReceive(Context context, Intent intent) {
        // Built with null and used here only for the Play Services check. The result is only
        // logged.
        GcmManager gcmManager = new GcmManager(null);
        LogD.d("CUZZ", "Registrando GCM");
        if (gcmManager.checkPlayServices()) {
            LogD.d("CUZZ", "GCM Ok");
        } else {
            LogD.d("CUZZ", "GCM Error");
        }
        // ChatManager is started after a reboot whatever the Play Services check returned.
        ChatManager.get().init(true);
    }

}
