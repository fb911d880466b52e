/*
 * Runs on the thread of the Looper it was created on and turns operation messages from the
 * response parsers into Otto bus events, or restarts the connection on REAUTH. msg.what is mapped
 * back to an IconsServerOperation, and msg.obj is cast to the payload type each operation carries.
 */
package com.valravex.app.icons.framework.server.responses;

import android.os.Handler;
import android.os.Message;

import com.valravex.app.bus.AllowPrivateAccessEvent;
import com.valravex.app.bus.BusProvider;
import com.valravex.app.bus.RequestedIconsEvent;
import com.valravex.app.bus.SuggestedIconsEvent;
import com.valravex.app.icons.framework.server.IconsServerConnection;
import com.valravex.app.icons.framework.server.model.IconsServerOperation;
import com.valravex.app.icons.framework.server.model.RequestedIcon;
import com.valravex.app.icons.framework.server.model.SuggestedResponseModel;
import com.torravio.android.utils.logging.LogD;
import com.squareup.otto.Bus;

import java.util.List;

public class IconServerResponseHandler extends Handler {

    private IconsServerConnection connection;


    public IconServerResponseHandler(IconsServerConnection connection) {
        super();
        this.connection = connection;
    }

    @Override
    public void handleMessage(Message msg) {

        IconsServerOperation op = IconsServerOperation.get(msg.what);

        Bus bus = BusProvider.getInstance();

        // Operations without a case are silently ignored.
        switch (op) {
            case GET_IMAGES:
                LogD.d(IconServerResponseHandler.class.getSimpleName(), "Posting GET_IMAGES");
                // The cast is unchecked, so a GET_IMAGES message must carry a List of
                // RequestedIcon in obj.
                bus.post(new RequestedIconsEvent((List<RequestedIcon>) msg.obj));
                break;

            case SUGGEST:
                bus.post(new SuggestedIconsEvent((SuggestedResponseModel) msg.obj));
                break;

            case ALLOW_PRIVATE:
                bus.post(new AllowPrivateAccessEvent((Boolean) msg.obj));
                break;

            case REAUTH:
                // REAUTH is handled here rather than posted, restarting the connection this
                // handler was built with.
                connection.start();
                break;
        }
    }
}
