/*
 * Maps the provider's language code to a Language constant by upper-casing it, e.g. "es" becomes
 * ES, and returns UNDEFINED when no constant has that name.
 */
package com.valravex.app.icons.domain.persistence;

import com.valravex.app.icons.framework.LanguageProvider;
import com.valravex.app.icons.framework.model.Language;

import javax.inject.Inject;

public class LanguageManager {

  private LanguageProvider provider;

  @Inject public LanguageManager(LanguageProvider provider) {
    this.provider = provider;
  }

  public Language getCurrentLanguage() {
    Language language;
    try {
      language = Language.valueOf(provider.getCurrentLanguage().toUpperCase());
    } catch (IllegalArgumentException e) {
      language = Language.UNDEFINED;
    }

    return language;
  }

}
