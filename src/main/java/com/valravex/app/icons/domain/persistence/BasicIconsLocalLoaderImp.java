/*
 * Loads the bundled basic icons through LocalIcons and turns them into DomainIcons with its own
 * FrameworkToDomainIconsMapper.
 */
package com.valravex.app.icons.domain.persistence;

import com.valravex.app.icons.domain.model.DomainIcon;
import com.valravex.app.icons.framework.images.LocalIcons;
import com.valravex.app.icons.framework.model.BasicIcon;

import java.util.List;

import javax.inject.Inject;

public class BasicIconsLocalLoaderImp implements BasicIconsLocalLoader {

    private LocalIcons localLoader;

    private final FrameworkToDomainIconsMapper iconsMapper;

    @Inject
    public BasicIconsLocalLoaderImp(LocalIcons loader) {
        this.localLoader = loader;
        iconsMapper = new FrameworkToDomainIconsMapper();
    }

    @Override
    public List<DomainIcon> loadBasicIcons() {

        // The folder load is triggered on every call, not only the first, before the list is read.
        localLoader.loadFromLocalFolder();

        List<BasicIcon> icons = localLoader.getIcons();

        // A null list from LocalIcons passes through as null rather than becoming an empty list.
        return icons == null ? null : iconsMapper.map(icons);
    }

    @Override
    public boolean isLoaded() {
        return localLoader.isLoaded();
    }
}
