/*
 * Holds everything the app keeps about one icon, with its keywords stored per Language in a map
 * that is created on first use. The persistence mappers fill it from local basic icons, app Icon
 * objects or database rows. They also read it back out into DbIcon and LocalizedIcon objects.
 */
package com.valravex.app.icons.domain.model;

import com.valravex.app.icons.framework.model.Language;

import java.util.HashMap;
import java.util.Map;

/**
 * Domain representation of an icon.
 * It maps all the necessary information of an icon and the keywords for each language this icon may have.
 */
public class DomainIcon {

    /**
     * DomainToDbIconsMapper copies this to and from DbIcon's id; the other mappers leave it at 0.
     */
    private long id;

    /**
     * The only field equals compares.
     */
    private String iconId;
    private String artist;
    /**
     * Null until the first setKeyword or setKeywords call; getKeyword returns null on a fresh icon
     * that has no keywords yet.
     */
    private Map<Language, String> keywords;
    private String iconPath;
    private String soundPath;
    /**
     * Codes set by the shown mappers: 0 basic icon without sound, 1 with sound, 2 trending, 3
     * public, 4 my icons, -1 when none applies.
     */
    private int type;
    private boolean isDownloaded;
    private boolean isPrivate;
    private boolean sponsored;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getIconId() {
        return iconId;
    }

    public String getArtist() {
        return artist;
    }

    /**
     * Returns null both when no map exists and when the language has no entry; there is no
     * fallback here, since DomainToLocalizedIconsMapper makes that choice.
     */
    public String getKeyword(Language keywordName) {
        if (keywords == null) {
            return null;
        }
        return keywords.get(keywordName);
    }

    public void setIconId(String iconId) {
        this.iconId = iconId;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    /**
     * Creating the map on first use lets callers add keywords one at a time; a second value for
     * the same language replaces the first.
     */
    public void setKeyword(Language keywordName, String keywordValue) {
        if (keywords == null) {
            keywords = new HashMap<Language, String>();
        }

        keywords.put(keywordName, keywordValue);
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getSoundPath() {
        return soundPath;
    }

    public void setSoundPath(String soundPath) {
        this.soundPath = soundPath;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * Returns the stored map itself, possibly null, so changes made through it change this icon.
     */
    public Map<Language, String> getKeywords() {
        return keywords;
    }

    /**
     * Keeps the caller's map by reference, and later setKeyword calls write into that same map.
     */
    public void setKeywords(Map<Language, String> keywords) {
        this.keywords = keywords;
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    public void setDownloaded(boolean isDownloaded) {
        this.isDownloaded = isDownloaded;
    }

    public void setPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public boolean isSponsored() {
        return sponsored;
    }

    public void setSponsored(boolean sponsored) {
        this.sponsored = sponsored;
    }

    @Override
    public boolean equals(Object obj) {

        if (obj == null) {
            return false;
        }

        // Two icons are equal when their iconId strings are equal, whatever their id, keywords or
        // flags.
        DomainIcon icon = (DomainIcon) obj;

        return this.getIconId().equals(icon.getIconId());
    }
}
