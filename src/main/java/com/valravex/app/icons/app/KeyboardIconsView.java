package com.valravex.app.icons.app;

import com.valravex.app.model.Icon;

import java.util.List;

/**
 * Vista que muestra el teclado con los iconos.
 * Forma parte de la capa de presentación
 */
public interface KeyboardIconsView {
    /**
     * May be called off the UI thread.
     */
    void displayIcons(List<Icon> icons);

}
