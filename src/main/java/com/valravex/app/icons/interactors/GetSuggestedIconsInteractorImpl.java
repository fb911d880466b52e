/*
 * Fills in the one step the suggested-icons superclass leaves open, the query, which hands the
 * server, key, mode and handler straight to the suggested-icon repository. Both dependencies
 * arrive through the injected constructor and are stored by the superclass.
 */
package com.valravex.app.icons.interactors;

import com.valravex.app.async.AsyncHandler;
import com.valravex.app.icons.domain.model.LocalizedIcon;
import com.valravex.app.icons.domain.persistence.SuggestedIconRepository;
import com.valravex.app.icons.framework.server.IconsServer;
import com.valravex.app.icons.framework.server.model.SuggestMode;

import java.util.List;

import javax.inject.Inject;

public class GetSuggestedIconsInteractorImpl extends GetSuggestedIconsInteractorSuper
    implements GetSuggestedIconsInteractor {

  @Inject
  public GetSuggestedIconsInteractorImpl(IconsServer iconsServer,
      SuggestedIconRepository repository) {
    super(iconsServer, repository);
  }

  @Override
  protected void queryIcons(IconsServer iconsServer, String key, SuggestMode suggestMode,
      AsyncHandler<List<LocalizedIcon>> handler) {
    // The handler here receives localized icons; the superclass maps them to Icon objects.
    repository.getSuggestedIcons(iconsServer, key, suggestMode, handler);
  }
}
