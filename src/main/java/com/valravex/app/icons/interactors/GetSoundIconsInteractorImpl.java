/*
 * Supplies sound icons page by page for the shared icon-listing superclass, which receives the
 * repository through the constructor.
 */
package com.valravex.app.icons.interactors;

import com.valravex.app.icons.domain.model.LocalizedIcon;
import com.valravex.app.icons.domain.persistence.IconsRepository;

import java.util.List;

import javax.inject.Inject;

public class GetSoundIconsInteractorImpl extends GetIconsInteractorSuper
    implements GetSoundIconsInteractor {

  @Inject
  public GetSoundIconsInteractorImpl(IconsRepository repository) {
    super(repository);
  }

  @Override protected List<LocalizedIcon> queryIcons(int page, int pageSize) {
    // Page and page size pass to the repository unchanged.
    return repository.getSoundIcons(page, pageSize);
  }
}
