/*
 * Hides where the current language code comes from behind a single getter.
 */
package com.valravex.app.icons.framework;

public interface LanguageProvider {

    String getCurrentLanguage();
}
