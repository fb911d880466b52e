/*
 * Preloads basic icons on a new background thread so preload returns at once.
 */
package com.valravex.app.icons.interactors;

import com.valravex.app.icons.domain.persistence.IconsRepository;

import javax.inject.Inject;

public class PreloadBasicIconsInteractorImpl implements PreloadBasicIconsInteractor {

  private IconsRepository repository;

  @Inject
  public PreloadBasicIconsInteractorImpl(IconsRepository repository) {
    this.repository = repository;
  }

  @Override public void preload() {
    // Each call starts another thread; nothing waits for it to finish.
    new Thread(new Runnable() {
      @Override public void run() {
        repository.preloadBasicIcons();
      }
    }).start();
  }
}
