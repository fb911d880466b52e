/*
 * Copies icons between the domain model and DbIcon rows in both directions, field by field.
 * Keywords go into a fresh HashMap each time, so a DomainIcon and its DbIcon never share one map,
 * and later edits to either one stay separate.
 */
package com.valravex.app.icons.domain.persistence;

import com.valravex.app.icons.domain.model.DomainIcon;
import com.valravex.app.icons.framework.model.DbIcon;
import com.valravex.app.icons.framework.model.Language;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DomainToDbIconsMapper {

    public List<DbIcon> mapDomainToDb(List<DomainIcon> icons) {
        List<DbIcon> mappedIcons = new ArrayList<>();

        for (DomainIcon di : icons) {
            mappedIcons.add(createDbIcon(di));
        }

        return mappedIcons;
    }

    /**
     * The sponsored flag is not among the copied fields, so it does not reach DbIcon.
     */
    private DbIcon createDbIcon(DomainIcon di) {
        DbIcon icon = new DbIcon();

        icon.setId(di.getId());
        icon.setIconId(di.getIconId());
        icon.setType(di.getType());
        icon.setArtist(di.getArtist());
        icon.setKeywords(cloneKeywords(di.getKeywords()));
        icon.setIconPath(di.getIconPath());
        icon.setSoundPath(di.getSoundPath());
        icon.setDownloaded(di.isDownloaded());
        icon.setPrivate(di.isPrivate());

        return icon;
    }

    /**
     * Same field list in the other direction, so sponsored stays false on the new DomainIcon.
     */
    private DomainIcon createDomainIcon(DbIcon di) {
        DomainIcon icon = new DomainIcon();

        icon.setId(di.getId());
        icon.setIconId(di.getIconId());
        icon.setType(di.getType());
        icon.setArtist(di.getArtist());
        icon.setKeywords(cloneKeywords(di.getKeywords()));
        icon.setIconPath(di.getIconPath());
        icon.setSoundPath(di.getSoundPath());
        icon.setDownloaded(di.isDownloaded());
        icon.setPrivate(di.isPrivate());

        return icon;
    }

    /**
     * Shallow copy keyed by language. The map must be non-null, because calling keySet on null
     * throws NullPointerException.
     */
    private Map<Language, String> cloneKeywords(Map<Language, String> keywords) {
        Map<Language, String> clon = new HashMap<>();

        for (Language l : keywords.keySet()) {
            clon.put(l, keywords.get(l));
        }

        return clon;
    }

    /**
     * Keeps input order, and an empty list gives an empty list.
     */
    public List<DomainIcon> mapDbToDomain(List<DbIcon> icons) {
        List<DomainIcon> mappedIcons = new ArrayList<>();

        for (DbIcon di : icons) {
            mappedIcons.add(mapDbToDomain(di));
        }

        return mappedIcons;
    }

    public DomainIcon mapDbToDomain(DbIcon icon) {
        return createDomainIcon(icon);
    }
}
