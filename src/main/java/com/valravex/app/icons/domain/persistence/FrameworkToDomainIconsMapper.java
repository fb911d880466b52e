/*
 * Turns BasicIcon entries from LocalIcons into DomainIcons. Each gets five language keywords, an
 * image URI built from the file name, and a type taken from whether a sound file is present.
 */
package com.valravex.app.icons.domain.persistence;

import com.valravex.app.icons.domain.model.DomainIcon;
import com.valravex.app.icons.framework.images.ImagesUrlGenerator;
import com.valravex.app.icons.framework.model.BasicIcon;
import com.valravex.app.icons.framework.model.Language;

import java.util.ArrayList;
import java.util.List;

/**
 * Class which is responsible of mapping a list of basic local icons into a list of domain icons.
 */
public class FrameworkToDomainIconsMapper {

    ImagesUrlGenerator urlGenerator = new ImagesUrlGenerator();

    List<DomainIcon> map(List<BasicIcon> icons) {

        List<DomainIcon> mappedIcons = new ArrayList<>();
        for (BasicIcon icon : icons) {
            DomainIcon newIcon = createDomainIcon(icon);
            mappedIcons.add(newIcon);
        }

        return mappedIcons;
    }

    private DomainIcon createDomainIcon(BasicIcon icon) {
        DomainIcon di = new DomainIcon();

        di.setIconId(icon.getId());
        di.setArtist(icon.getArtist());
        // Each language is put even when its value is null, so all five keys exist, and
        // DomainToLocalizedIconsMapper then returns that null instead of falling back.
        di.setKeyword(Language.EN, icon.getKeywordEn());
        di.setKeyword(Language.ES, icon.getKeywordEs());
        di.setKeyword(Language.FR, icon.getKeywordFr());
        di.setKeyword(Language.PT, icon.getKeywordPt());
        di.setKeyword(Language.IT, icon.getKeywordIt());
        di.setIconPath(urlGenerator.getBasicIconUri(icon.getFilename()));
        di.setSoundPath(icon.getSoundFilename());
        // 0 marks a basic icon and 1 a sound icon; these are the codes IconsDAOImpl queries for
        // its basic and sound lists.
        di.setType(di.getSoundPath() == null ? 0 : 1);
        di.setPrivate(false);

        return di;
    }
}
