/*
 * Paged icon interactor whose pages come from the repository's basic icons; threading and mapping
 * are inherited.
 */
package com.valravex.app.icons.interactors;

import com.valravex.app.icons.domain.model.LocalizedIcon;
import com.valravex.app.icons.domain.persistence.IconsRepository;

import java.util.List;

import javax.inject.Inject;

public class GetBasicIconsInteractorImpl
        extends GetIconsInteractorSuper
        implements GetBasicIconsInteractor {

    @Inject
    public GetBasicIconsInteractorImpl(IconsRepository repository) {
        super(repository);
    }

    @Override
    protected List<LocalizedIcon> queryIcons(int page, int pageSize) {
        // Runs on the superclass's worker thread, with page and pageSize passed through unchanged.
        return repository.getBasicIcons(page, pageSize);
    }
}
