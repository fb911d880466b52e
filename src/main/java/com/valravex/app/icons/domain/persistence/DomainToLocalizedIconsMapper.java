/*
 * Flattens DomainIcons into LocalizedIcons for one language, picking a single keyword per icon by
 * a fixed fallback order.
 */
package com.valravex.app.icons.domain.persistence;

import com.valravex.app.icons.domain.model.DomainIcon;
import com.valravex.app.icons.domain.model.LocalizedIcon;
import com.valravex.app.icons.framework.model.Language;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DomainToLocalizedIconsMapper {

    public List<LocalizedIcon> mapDomainToLocalized(List<DomainIcon> icons, Language language) {
        List<LocalizedIcon> mapped = new ArrayList<>();

        for (DomainIcon domainIcon : icons) {
            mapped.add(mapDomainToLocalized(domainIcon, language));
        }

        return mapped;
    }

    private LocalizedIcon createLocalizedIcon(DomainIcon domainIcon, Language language) {
        LocalizedIcon icon = new LocalizedIcon();

        // Every field except the keyword map and the downloaded flag is copied directly;
        // downloaded is dropped.
        icon.setId(domainIcon.getId());
        icon.setIconId(domainIcon.getIconId());
        icon.setArtist(domainIcon.getArtist());
        icon.setType(domainIcon.getType());
        icon.setIconPath(domainIcon.getIconPath());
        icon.setSoundPath(domainIcon.getSoundPath());
        icon.setKeyword(findLocalizedKeyword(domainIcon.getKeywords(), language));
        icon.setPrivate(domainIcon.isPrivate());
        icon.setSponsored(domainIcon.isSponsored());

        return icon;
    }

    /**
     * containsKey decides, not the value, so a key present with a null value returns null. For
     * example, a basic icon with a null Spanish keyword still has an ES key, so asking for ES
     * gives null, not the EN keyword. An Icon-derived icon with only UNDEFINED answers every
     * language with that one keyword. The map must not be null.
     */
    private String findLocalizedKeyword(Map<Language, String> keywords, Language language) {
        return keywords.containsKey(language) ? keywords.get(language) :
               keywords.containsKey(Language.UNDEFINED) ? keywords.get(Language.UNDEFINED) :
               keywords.containsKey(Language.EN) ? keywords.get(Language.EN) : "";
    }

    public LocalizedIcon mapDomainToLocalized(DomainIcon icon, Language language) {
        return createLocalizedIcon(icon, language);
    }
}
