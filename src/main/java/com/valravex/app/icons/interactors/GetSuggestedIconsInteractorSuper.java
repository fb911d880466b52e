/*
 * Holds the shared flow for suggestion lookups: getIcons calls the subclass's queryIcons with the
 * stored server, then converts the localized icons it receives into Icon objects before passing
 * them to the caller's handler.
 */
package com.valravex.app.icons.interactors;

import com.valravex.app.async.AsyncHandler;
import com.valravex.app.icons.domain.model.LocalizedIcon;
import com.valravex.app.icons.domain.persistence.SuggestedIconRepository;
import com.valravex.app.icons.framework.server.IconsServer;
import com.valravex.app.icons.framework.server.model.SuggestMode;
import com.valravex.app.model.Icon;

import java.util.List;

public abstract class GetSuggestedIconsInteractorSuper {

  protected SuggestedIconRepository repository;
  protected IconsServer iconsServer;
  protected LocalizedToIconInfoMapper mapper;

  public GetSuggestedIconsInteractorSuper(IconsServer iconsServer,
      SuggestedIconRepository repository) {
    this.repository = repository;
    this.iconsServer = iconsServer;
    // Each instance builds its own mapper; it is not injected.
    this.mapper = new LocalizedToIconInfoMapper();
  }

  public void getIcons(String key, SuggestMode suggestMode, final AsyncHandler<List<Icon>> handler) {
    queryIcons(iconsServer, key, suggestMode, new AsyncHandler<List<LocalizedIcon>>() {
      @Override public void onResult(List<LocalizedIcon> result) {
        // Runs on whatever thread the repository delivers its result on; no thread switch happens
        // here.
        handler.onResult(mapper.mapLocalizedToSimpleIconInfo(result));
      }
    });
  }

  protected abstract void queryIcons(IconsServer iconsServer, String key, SuggestMode suggestMode,
      AsyncHandler<List<LocalizedIcon>> handler);
}
