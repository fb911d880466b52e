/*
 * Converts the app's Icon objects into DomainIcons. The image URI is derived from the icon id, and
 * a type code is derived from the icon's flags.
 */
package com.valravex.app.icons.domain.persistence;

import com.valravex.app.icons.domain.model.DomainIcon;
import com.valravex.app.icons.framework.images.ImagesUrlGenerator;
import com.valravex.app.icons.framework.model.Language;
import com.valravex.app.model.Icon;

import java.util.ArrayList;
import java.util.List;

public class DomainIconToIconMapper {

    private ImagesUrlGenerator urlGenerator;

    public DomainIconToIconMapper() {
        urlGenerator = new ImagesUrlGenerator();
    }

    public List<DomainIcon> mapIconToDomainIcon(List<Icon> icons) {
        List<DomainIcon> result = new ArrayList<>();

        for(Icon icon : icons) {
            result.add(createDomainIcon(icon));
        }

        return result;
    }

    public DomainIcon createDomainIcon(Icon icon) {
        DomainIcon domainIcon = new DomainIcon();

        domainIcon.setIconId(icon.getIconId());
        domainIcon.setArtist(icon.getAuthorName());
        // Reads the id already set on domainIcon, so setIconId must stay above this call.
        domainIcon.setIconPath(urlGenerator.getStandardIconUri(domainIcon.getIconId()));
        // Only the keyword at index 0 is kept, under UNDEFINED, which DomainToLocalizedIconsMapper
        // uses whenever the requested language is missing.
        domainIcon.setKeyword(Language.UNDEFINED, icon.getKeyword(0));
        domainIcon.setType(mapType(icon));
        domainIcon.setDownloaded(icon.isDownloaded());
        domainIcon.setPrivate(!icon.isPublic());

        return domainIcon;
    }

    // 4 = my icons, 2 = trending, 3 = public
    private int mapType(Icon icon) {
        // Checks run in order, so an icon that is both mine and trending gets 4, and one that is
        // neither mine, trending nor public gets -1.
        return icon.isMine() ? 4 : icon.isTrending() ? 2 :
                icon.isPublic() ? 3 : - 1;
    }
}
