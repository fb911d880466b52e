package com.valravex.app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valravex.app.services.CuzzService;

/**
 * @class AlarmReceiver
 * 
 * Recibe las alarmas de tipo Cuzz y arranca CuzzService para realizar una comprobacion
 */
public class AlarmReceiver extends BroadcastReceiver {
    // Este método recibirá las intents que lleguen a nuestra aplicación
    @Override
    public void onReceive(Context context, Intent intent) {

        // Asks CuzzService for operation 0 with the wakelock extra set. These key names must match
        // the ones CuzzService reads.
        Intent i = new Intent(context, CuzzService.class);
        i.putExtra("CuzzService:op", 0);
        i.putExtra("CuzzService:wakelock", true);
        context.startService(i);
    }
}
