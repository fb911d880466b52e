package com.valravex.app.icons.domain.images;

import com.valravex.app.async.AsyncHandler;
import com.valravex.app.icons.domain.model.LocalizedIcon;
import com.valravex.app.icons.domain.persistence.IconsRepository;

import javax.inject.Inject;

/**
 * Implementación del proveedor de iconos
 */
public class IconImageProviderImpl implements IconImageProvider {

    /**
     * Injected and stored, although no method of this class uses it.
     */
    private IconsRepository repository;
    private IconImageLoader loader;

    /**
     * Creador con inyección del repositorio y del cargador de imágenes
     */

    @Inject
    public IconImageProviderImpl(IconsRepository iconsRepository, IconImageLoader loader) {
        repository = iconsRepository;
        this.loader = loader;
    }

    /**
     * Delega la carga de la imagen en el cargador de imágenes.
     */
    @Override
    public void loadIconImage(LocalizedIcon icon, AsyncHandler<Boolean> handler) {
        loader.loadImage(icon, handler);
    }

}
