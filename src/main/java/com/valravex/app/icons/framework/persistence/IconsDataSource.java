/*
 * Storage contract for DbIcon records: saving, flag updates, keyword search, paged listing by
 * type, lookup by numeric or string id, last-use stamping and deletion.
 */
package com.valravex.app.icons.framework.persistence;

import com.valravex.app.icons.domain.persistence.LanguageManager;
import com.valravex.app.icons.framework.model.DbIcon;

import java.util.List;

public interface IconsDataSource {
    /**
     * Values for DbIcon.getType. The journal implementation stores the type in a single byte, so
     * codes must fit in the range -128 to 127.
     */
    int TYPE_BASIC = 0;
    int TYPE_SOUND = 1;
    int TYPE_TRENDING = 2;
    int TYPE_PUBLIC = 3;
    int TYPE_MINE = 4;

    void save(List<DbIcon> icons);

    long saveIcon(DbIcon dbIcon);

    void setPrivateIcon(String iconId, boolean isPrivate);

    List<DbIcon> getIconsByKey(int typeBasic, int typeSound, String query, LanguageManager languageManager);

    List<DbIcon> getIcons(int page, int pageSize, int type);

    List<DbIcon> getPublicIcons(int page, int pageSize, int type);

    List<DbIcon> getRecentIconsByDateDesc(int page, int pageSize);

    List<DbIcon> getDownloadedIcons(int page, int pageSize);

    DbIcon getIconsById(String iconId);

    DbIcon findIconById(long iconId);

    DbIcon findIconByServerId(String s);

    List<DbIcon> getDownloadedIconsByKey(String query);

    void setLastUsed(long id, long lastUsed);

    void deleteIconByIconId(String idIcon);
}
