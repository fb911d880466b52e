package com.valravex.app.icons.domain.images;

import com.valravex.app.async.AsyncHandler;
import com.valravex.app.icons.domain.model.LocalizedIcon;

/**
 * Interface pública que devuelve imágenes de iconos.
 */
public interface IconImageProvider {
    /**
     * Carga la imagen de un icono y devuelve un valor boolean auxiliar, por si se necesita.
     *
     * @param iconId  icono
     * @param handler handler
     */

    void loadIconImage(LocalizedIcon iconId, AsyncHandler<Boolean> handler);
}
