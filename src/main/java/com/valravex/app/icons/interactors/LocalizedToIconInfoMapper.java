/*
 * Converts between the listing model Icon and the domain model LocalizedIcon, field by field,
 * building new objects on each call.
 */
package com.valravex.app.icons.interactors;

import com.valravex.app.icons.domain.model.LocalizedIcon;
import com.valravex.app.model.Icon;

import java.util.ArrayList;
import java.util.List;

public class LocalizedToIconInfoMapper {

  public List<Icon> mapLocalizedToSimpleIconInfo(List<LocalizedIcon> icons) {
    // An empty input list gives an empty new list.
    List<Icon> mapped = new ArrayList<>();
    for (LocalizedIcon di : icons) {
      mapped.add(createIcon(di));
    }
    return mapped;
  }

  private Icon createIcon(LocalizedIcon di) {
    Icon icon = new Icon();
    icon.setId(di.getId());
    icon.setIconId(di.getIconId());
    // Only the single keyword of the localized icon is carried over.
    icon.addKeyword(di.getKeyword());
    icon.setImage(di.getIconPath());
    icon.setAudio(di.getSoundPath());
    icon.setAuthorName(di.getArtist());
    // Visibility is stored inverted: public on one side, private on the other.
    icon.setPublic(!di.isPrivate());
    icon.setSponsored(di.isSponsored());
    return icon;
  }

  public Icon mapLocalizedToSimpleIconInfo(LocalizedIcon icon) {
    return createIcon(icon);
  }

  public LocalizedIcon mapSimpleIconInfoToLocalized(Icon icon) {
    return createLocalizedIcon(icon);
  }

  private LocalizedIcon createLocalizedIcon(Icon icon) {
    LocalizedIcon li = new LocalizedIcon();
    li.setIconPath(icon.getImage());
    li.setId(icon.getId());
    li.setIconId(icon.getIconId());
    li.setArtist(icon.getAuthorName());
    // Only the first keyword is copied.
    li.setKeyword(icon.getKeyword(0));
    li.setPrivate(!icon.isPublic());
    li.setSoundPath(icon.getAudio());
    // Basic icons map to type 0, all others to type 3.
    li.setType(icon.isBasic() ? 0 : 3);
    return li;
  }
}
