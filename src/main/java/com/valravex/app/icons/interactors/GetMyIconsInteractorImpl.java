/*
 * Paged icon interactor that reads pages from the repository's own-icons query; threading and
 * mapping are inherited.
 */
package com.valravex.app.icons.interactors;

import com.valravex.app.icons.domain.model.LocalizedIcon;
import com.valravex.app.icons.domain.persistence.IconsRepository;

import java.util.List;

import javax.inject.Inject;

public class GetMyIconsInteractorImpl
        extends GetIconsInteractorSuper
        implements GetMyIconsInteractor {

    @Inject
    public GetMyIconsInteractorImpl(IconsRepository repository) {
        super(repository);
    }

    @Override
    protected List<LocalizedIcon> queryIcons(int page, int pageSize) {
        // Called on the superclass's worker thread with page and pageSize unchanged.
        return repository.getMyIcons(page, pageSize);
    }
}
