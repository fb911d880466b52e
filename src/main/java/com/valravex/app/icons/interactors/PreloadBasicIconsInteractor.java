package com.valravex.app.icons.interactors;

public interface PreloadBasicIconsInteractor {

  /**
   * Starts preloading the basic icons. Completion is not reported.
   */
  void preload();
}
