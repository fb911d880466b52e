/*
 * Contract for keyword storage: saving each icon's keywords per language, reading them back as a
 * language map, and finding icon ids by keyword prefix, optionally limited to one language.
 */
package com.valravex.app.icons.framework.persistence;

import com.valravex.app.icons.framework.model.DbIcon;
import com.valravex.app.icons.framework.model.Language;

import java.util.List;
import java.util.Map;

public interface KeywordsDataSource {
    void saveListKeywords(List<DbIcon> icons);
    Map<Language,String>getKeywordsForIcon(DbIcon icon);
    List<String> getIconsIdByKey(String key);
    List<String> getIconsIdByKey(int language,String key);
}
