/*
 * Reports the language code of the default locale, which is read again on every call, so later
 * changes to the default locale show up.
 */
package com.valravex.app.icons.framework;

import java.util.Locale;

public class LanguageProviderImpl implements LanguageProvider {

    @Override
    public String getCurrentLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
