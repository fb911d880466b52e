/*
 * Client side of the icon server: each request is packed into a Bundle and started on
 * IconsService, and the answers come back later as bus events handled by the @Subscribe methods.
 * Bitmap callers are queued per icon id in the shared requests map, so every caller waiting on one
 * id gets the same decoded bitmap. Suggestion and private-access calls keep only their latest
 * handler. The instance must be registered on the bus to receive any answer.
 */
package com.valravex.app.icons.framework.server;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.valravex.app.async.AsyncHandler;
import com.valravex.app.bus.AllowPrivateAccessEvent;
import com.valravex.app.bus.BusProvider;
import com.valravex.app.bus.RequestedIconsEvent;
import com.valravex.app.bus.SuggestedIconsEvent;
import com.valravex.app.icons.framework.server.model.IconsServerOperation;
import com.valravex.app.icons.framework.server.model.RequestedIcon;
import com.valravex.app.icons.framework.server.model.SuggestedIconType;
import com.valravex.app.icons.framework.server.model.SuggestedRequestModel;
import com.valravex.app.icons.framework.server.model.SuggestedResponseModel;
import com.torravio.android.utils.logging.LogD;
import com.torravio.android.utils.state.ContextManager;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IconsServerImpl implements IconsServer {
    private static final String TAG = IconsServerImpl.class.getSimpleName();

    /**
     * Holds only the handler from the last suggestIcons call and is never cleared, so every later
     * SuggestedIconsEvent goes to it.
     */
    private AsyncHandler<SuggestedResponseModel> suggestedHandler;
    private AsyncHandler<Boolean> allowPrivateAccessHandler;

    // HashMap<key: icono_id, value: lista de manejadores>
    private HashMap<String, List<AsyncHandler<Bitmap>>> requests = new HashMap<>();

    public IconsServerImpl() {
        BusProvider.getInstance().register(this);
    }

    /**
     * iconId is both the map key and the id sent to the service, so it must match what
     * generateComposedId rebuilds from the reply: the plain number, or 'b' plus the number for
     * business icons, e.g. "b42".
     */
    @Override
    public void requestIcon(final String iconId, AsyncHandler<Bitmap> handler) {
        // Obtenemos la lista de manejadores para esa petición o creamos uno nuevo si no existe.
        // Lo guardamos en el HashMap que relaciona los ids de las peticiones con los
        // manejadores.
        List<AsyncHandler<Bitmap>> handlers = null;
        // Lookup and insert share the map's lock, so two first callers for one id end up on one
        // list. A service request is sent on every call, even when handlers for that id are
        // already waiting.
        synchronized (requests) {
            if (requests.containsKey(iconId)) {
                handlers = requests.get(iconId);
            } else {
                handlers = new ArrayList<>();
                requests.put(iconId, handlers);
            }
        }

        handlers.add(handler);
        requestIconFromServer(iconId);
    }

    private void requestIconFromServer(final String iconId) {
        Bundle bundle = new Bundle();
        bundle.putInt(IconsService.EXTRA_OPERATION, IconsServerOperation.GET_IMAGES.getCode());
        bundle.putString(IconsService.EXTRA_ICON_ID, iconId);
        sendRequestToService(bundle);
    }

    @Override
    public void suggestIcons(SuggestedRequestModel request, AsyncHandler<SuggestedResponseModel> handler) {

        // Replaces any earlier handler, so a reply to an older request also reaches this one.
        this.suggestedHandler = handler;

        Bundle bundle = new Bundle();
        bundle.putInt(IconsService.EXTRA_OPERATION, IconsServerOperation.SUGGEST.getCode());
        bundle.putInt(IconsService.EXTRA_NUM_ICONS, request.getNumberOfIcons());
        bundle.putString(IconsService.EXTRA_QUERY, request.getQuery());
        bundle.putInt(IconsService.EXTRA_SUGGEST_MODE, request.getSuggestMode().getCode());

        // Renews the bus registration before starting the request, so the instance is subscribed
        // when the reply event is posted.
        BusProvider.getInstance().unregister(this);
        BusProvider.getInstance().register(this);

        sendRequestToService(bundle);
    }

    @Override
    public void allowPrivateAccess(int[] userPool, int[] iconsPool, AsyncHandler<Boolean> handler) {

        this.allowPrivateAccessHandler = handler;

        Bundle bundle = new Bundle();
        bundle.putInt(IconsService.EXTRA_OPERATION, IconsServerOperation.ALLOW_PRIVATE.getCode());
        bundle.putIntArray(IconsService.EXTRA_USERS_ARRAY, userPool);
        bundle.putIntArray(IconsService.EXTRA_ICONS_ARRAY, iconsPool);

        BusProvider.getInstance().unregister(this);
        BusProvider.getInstance().register(this);

        sendRequestToService(bundle);

    }

    private void sendRequestToService(Bundle bundle) {

        Intent intent = new Intent(ContextManager.get(), IconsService.class);
        intent.putExtras(bundle);
        ContextManager.get().startService(intent);
    }

    //region EVENT PROCESSING & BITMAP HANDLERS

    @Subscribe
    public void onReceiveRequestedIconsEvent(final RequestedIconsEvent event) {

            LogD.d(TAG, "IconServer: Recibido POST GET_IMAGES");

        try {

            // An exception stops the loop, so icons after a failing one in the same event are left
            // unprocessed; the exception is only logged.
            for (RequestedIcon image : event.icons) {
                LogD.d(TAG, "IconServer: Procesando respuesta imagen "+image.getId());
                processImageResponse(image);
            }

        } catch (Throwable e) {
            LogD.d(TAG, e.getMessage());
            e.printStackTrace();
        }
    }

    @Subscribe
    public void onReceiveSuggestedIconsEvent(final SuggestedIconsEvent event) {

        if (suggestedHandler == null) return;
        if (event == null) return;

        suggestedHandler.onResult(event.response);
    }

    @Subscribe
    public void onReceiveAllowPrivateAccessEvent(final AllowPrivateAccessEvent event){

        if (allowPrivateAccessHandler == null) return;
        if (event == null) return;

        allowPrivateAccessHandler.onResult(event.success);
    }

    private void processImageResponse(RequestedIcon image) {
        if (image == null) return;

        LogD.d(TAG, "IconsServerImpl: La imagen es distinta de null, cargamos bitmap. "+((image.getImage() != null && image.getImage().length != 0)?"":"EL ARRAY DE BYTES ES NULL"));

        Bitmap bitmap = generateBitmap(image.getImage());

        LogD.d(TAG, "IconsServerImpl: Bitmap generado. "+((bitmap == null)?"BITMAP ES NULL":""));

        // If decoding fails, no handler is called and the id stays in requests, so its callers
        // wait for a later reply that decodes.
        if (bitmap != null) {
            notifyHandlers(generateComposedId(image.getType(), image.getId()), bitmap);
        }
    }

    /**
     * Rebuilds the caller's key: type 13 (BUSINESS) with id 42 gives "b42", and type 10 (NORMAL)
     * gives "42". For a type code with no SuggestedIconType, get returns null, the switch throws,
     * and the empty catch keeps the plain number.
     */
    private String generateComposedId(byte type, int id) {
        String idTxt = String.valueOf(id);
        try {
            SuggestedIconType iconType = SuggestedIconType.get(type);
            switch (iconType) {
                case BUSINESS:
                    idTxt = "b" + idTxt;
                    break;
            }
        } catch (Exception e) {}
        return idTxt;
    }

    private Bitmap generateBitmap(byte[] image) {
        Bitmap bitmap = null;
        try {
            // A null array throws on image.length, and undecodable bytes make decodeByteArray
            // return null; either way the result is null.
            bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
        } catch (Throwable e) {
        }

        LogD.d(TAG, "Creado bitmap: "+ ((bitmap == null)?"BITMAP ES NULL":""));
        return bitmap;
    }

    private void notifyHandlers(String complexedId, Bitmap bitmap) {

        synchronized ((requests)) {
            List<AsyncHandler<Bitmap>> list = requests.get(complexedId);
            // All waiting handlers get the same Bitmap in the order they were added, then the id
            // is removed, so a second reply for that id finds no list and is ignored.
            if (requests != null && list != null) {
                for (AsyncHandler<Bitmap> handler : list) {
                    LogD.d(TAG, "IconsServerImpl: Se notifica al handler para la imagen " + complexedId);
                    handler.onResult(bitmap);
                }
                requests.remove(complexedId);
            }
        }
    }

    //endregion
}
