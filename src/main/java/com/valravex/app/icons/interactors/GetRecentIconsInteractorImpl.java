/*
 * Pages through the repository's recent icons, shrinking and then emptying later pages against a
 * limit of 32.
 */
package com.valravex.app.icons.interactors;

import com.valravex.app.icons.domain.model.LocalizedIcon;
import com.valravex.app.icons.domain.persistence.IconsRepository;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class GetRecentIconsInteractorImpl
        extends GetIconsInteractorSuper
        implements GetRecentIconsInteractor {

    private static final int MAX_RECENT_ICONS = 32;

    @Inject
    public GetRecentIconsInteractorImpl(IconsRepository repository) {
        super(repository);
    }

    @Override
    protected List<LocalizedIcon> queryIcons(int page, int pageSize) {
        // Subtracts 20 for each earlier page. Page 2 with pageSize 20 leaves 32 - 20 = 12, so 12
        // are requested. Page 3 leaves -8, so an empty list comes back without querying.
        int remainingIcons = MAX_RECENT_ICONS - (page - 1) * 20;
        return (remainingIcons <= 0 ? new ArrayList<LocalizedIcon>() :
                repository.getRecentIcons(page, Math.min(pageSize, remainingIcons)));
    }
}
