/*
 * Flat, single-language view of an icon. DomainToLocalizedIconsMapper copies a DomainIcon's fields
 * here and replaces the keyword map with one chosen string; there is no downloaded flag.
 */
package com.valravex.app.icons.domain.model;

/**
 * It maps all the necessary information of an icon and its keyword for a particular language.
 */
public class LocalizedIcon {

    /**
     * Copied from the source DomainIcon, so it is 0 when that icon came from a mapper that never
     * sets an id.
     */
    private long id;

    private String iconId;
    private String artist;
    /**
     * Chosen from the requested language, then UNDEFINED, then EN. It is "" when none of those
     * keys exist, and null when the chosen key maps to null.
     */
    private String keyword;
    private String iconPath;
    private String soundPath;
    /**
     * Same code as the source DomainIcon, e.g. 1 for an icon that has a sound file.
     */
    private int type;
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

    public String getKeyword() {
        return keyword;
    }

    public void setIconId(String iconId) {
        this.iconId = iconId;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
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

    public void setPrivate(boolean aPrivate) {
        isPrivate = aPrivate;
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
}
