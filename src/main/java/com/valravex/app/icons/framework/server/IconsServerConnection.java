/*
 * Sends the app's icon requests to the icon server over an IconSocketImpl2. start opens the
 * connection on a new thread. The request methods each build one request and pass it to the
 * socket's queue, and the socket's response handler is created with this connection so that
 * replies come back through it. close must be the last call, because it sets the socket field to
 * null and every public method uses it.
 */
package com.valravex.app.icons.framework.server;

import android.util.Log;

import com.valravex.app.icons.framework.server.model.RequestedIcon;
import com.valravex.app.icons.framework.server.model.SuggestMode;
import com.valravex.app.icons.framework.server.requests.AllowPrivateAccessRequest;
import com.valravex.app.icons.framework.server.requests.GetIcons2Request;
import com.valravex.app.icons.framework.server.requests.SuggestIcons2Request;
import com.valravex.app.icons.framework.server.responses.IconServerResponseHandler;

public class IconsServerConnection {

    // Constante de identificación de iconos de negocio
    public static final char BUSINESS_ICON_MARKER = 'b';

    private static final String TAG = IconsServerConnection.class.getSimpleName();

    // Conexión con el sistema de sugerencias
    private IconSocket clientSocket = new IconSocketImpl2(new IconServerResponseHandler(this));

    // Inicializa la conexion
    public void start() {

        // Acts only while the socket reports closed (no socket, or a closed one), so calling start
        // on an open connection does nothing.
        if (clientSocket.isClosed()) {
            startSocketThread();
            Log.d(TAG, "start()");
        }
    }

    private void startSocketThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                createSocket();
            }
        }).start();
    }

    /**
     * Runs on the thread started above and skips init if the socket is already initialised and
     * connected.
     */
    private void createSocket() {
        if (!clientSocket.isInit())
            clientSocket.init();
    }

    public void close() {
        clientSocket.close();
        clientSocket = null;
    }

    public void requestIcon(RequestedIcon iconProjection) {
        GetIcons2Request request = new GetIcons2Request();
        request.addIcon(iconProjection);

        // The socket may merge this one-icon request into a pending GetIcons2 request that holds
        // fewer than 30 icons, rather than queueing it separately.
        clientSocket.queueRequest(request);
    }


    public void suggestIcons(int number, String keyword, SuggestMode suggestMode) {
        SuggestIcons2Request request = new SuggestIcons2Request(number, keyword, suggestMode);

        clientSocket.queueRequest(request);

        Log.d(TAG, "Conectando con el servidor de iconos.");
    }

    public void allowPrivateAccess(int[] owners, int[] companys) {
        AllowPrivateAccessRequest allowPrivateAccessRequest = new AllowPrivateAccessRequest(owners, companys);
        clientSocket.queueRequest(allowPrivateAccessRequest);
    }

    private void runAsync(Runnable run) {
        new Thread(run).start();
    }
}
