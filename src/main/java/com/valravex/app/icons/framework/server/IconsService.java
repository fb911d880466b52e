/*
 * Started service that turns each Intent sent by IconsServerImpl into a call on one
 * IconsServerConnection, which is created and started in onCreate and closed in onDestroy.
 * onStartCommand reads the operation code, unpacks that operation's extras and forwards them to
 * the connection; no result is returned from here.
 */
package com.valravex.app.icons.framework.server;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.valravex.app.icons.framework.server.model.IconsServerOperation;
import com.valravex.app.icons.framework.server.model.RequestedIcon;
import com.valravex.app.icons.framework.server.model.SuggestMode;
import com.torravio.android.utils.logging.LogD;
import com.torravio.android.utils.logging.ToastD;

public class IconsService extends Service {
    private static final String TAG = IconsService.class.getSimpleName();

    public static final String EXTRA_OPERATION = "IconsService:extraOperation";
    public static final String EXTRA_ICON_ID = "IconsService:extraIconId";
    public static final String EXTRA_NUM_ICONS = "IconsService:numIcons";
    public static final String EXTRA_QUERY = "IconsService:query";
    public static final String EXTRA_SUGGEST_MODE = "IconsService:suggestMode";
    public static final String EXTRA_USERS_ARRAY = "IconsService:extraUsersArray";
    public static final String EXTRA_ICONS_ARRAY = "IconsService:extraIconsArray";

    private IconsServerConnection connection;

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        connection = new IconsServerConnection();
        connection.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY the system may recreate the service and pass a null Intent, which this
        // check skips.
        if (intent != null) {

            // A missing operation extra defaults to GET_IMAGES.
            int operation = intent.getIntExtra(EXTRA_OPERATION, IconsServerOperation.GET_IMAGES.getCode());
            IconsServerOperation op = IconsServerOperation.get(operation);

            switch (op) {
                case GET_IMAGES:
                    requestIconImage(intent);
                    break;
                case SUGGEST:
                    suggestIcons(intent);
                    Log.d(TAG, "conectando sugeridora de iconos");
                    break;
                case ALLOW_PRIVATE:
                    allowPrivateAccess(intent);
                    break;
                // REAUTH is a known code but is rejected by throwing from onStartCommand.
                case REAUTH:
                default:
                    throw new NotSupportedOperationByIconsServerException();
            }
        }

        return START_STICKY;
    }

    private void allowPrivateAccess(Intent intent) {

        int[] userPool = intent.getIntArrayExtra(EXTRA_USERS_ARRAY);
        int[] iconsPool = intent.getIntArrayExtra(EXTRA_ICONS_ARRAY);

        connection.allowPrivateAccess(userPool, iconsPool);
    }

    private void requestIconImage(Intent intent) {
        try {
            String iconId = intent.getStringExtra(EXTRA_ICON_ID);
            // fromComplexId splits e.g. "b42" into business type and id 42. A null or non-numeric
            // id throws NumberFormatException, which is caught and only logged, so no request is
            // made.
            connection.requestIcon(RequestedIcon.fromComplexId(iconId));
        } catch (Exception e) {
            LogD.e(TAG, "Error obteniendo icono");
        }
    }

    private void suggestIcons(Intent intent) {
        // Missing extras default to zero icons and FINDER mode. An unknown mode code yields null
        // from SuggestMode.get, and that null is passed on unchanged.
        int numIcons = intent.getIntExtra(EXTRA_NUM_ICONS, 0);
        String query = intent.getStringExtra(EXTRA_QUERY);
        int ordinal = intent.getIntExtra(EXTRA_SUGGEST_MODE, SuggestMode.FINDER.getCode());
        SuggestMode suggestMode = SuggestMode.get(ordinal);

        connection.suggestIcons(numIcons, query, suggestMode);
       Log.d(TAG, "conectando sugeridora de iconos 2");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        connection.close();
        ToastD.showText("Conexión con el servidor cerrada", Toast.LENGTH_SHORT);
    }

    private class NotSupportedOperationByIconsServerException extends RuntimeException { }
}
