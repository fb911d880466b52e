package com.valravex.app.icons.domain.persistence;

import com.valravex.app.icons.domain.model.DomainIcon;

import java.util.List;

/**
 * Interface for loading local basic icons.
 */
public interface BasicIconsLocalLoader {

    /**
     * Call this method to load the basic icons from the local folder.
     * @return list of basic domain icons.
     */
    List<DomainIcon> loadBasicIcons();

    /**
     * Passes through the local source's own loaded state.
     */
    boolean isLoaded();
}
