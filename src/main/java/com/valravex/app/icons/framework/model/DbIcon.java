/*
 * Mutable in-memory form of a stored icon, copied to and from the data source's journal records,
 * plus a per-Language keyword map. Equality prefers the store id and falls back to the icon id
 * together with the type.
 */
package com.valravex.app.icons.framework.model;

import java.util.HashMap;
import java.util.Map;

public class DbIcon {

    /**
     * Store-assigned numeric id; 0 means the icon has not been saved, which equals relies on.
     */
    private long id;
    private String iconId;
    private String artist;
    private int type;
    private String iconPath;
    private String soundPath;
    private boolean isPrivate;
    private boolean isDownloaded;
    private byte flag;
    /**
     * Time of last use, set through the data source. 0 means never used, which keeps the icon out
     * of the recent list.
     */
    private long lastUsed;

    /**
     * Holds one keyword per Language; a later put for the same language replaces the earlier
     * keyword.
     */
    private Map<Language, String> keywords;


    public void setFlag(byte flag) {
        this.flag = flag;
    }


    public byte getFlag() {
        return flag;
    }


    public void setLastUsed(long lastUsed) {
        this.lastUsed = lastUsed;
    }


    public long getLastUsed() {
        return lastUsed;
    }


    public DbIcon() {
        keywords = new HashMap<>();
    }


    public void setArtist(final String artist) {
        this.artist = artist;
    }


    public String getArtist() {
        return artist;
    }


    public void setId(long id) {
        this.id = id;
    }


    public long getId() {
        return id;
    }


    public void setIconId(String iconId) {
        this.iconId = iconId;
    }


    public String getIconId() {
        return iconId;
    }


    public void setKeyword(Language language, String keyword) {
        keywords.put(language, keyword);
    }


    public String getKeyword(Language language) {
        return keywords.get(language);
    }


    public void setType(int type) {
        this.type = type;
    }


    public int getType() {
        return type;
    }


    /**
     * Example: two icons with id 7 are equal even if their iconIds differ. Icons with ids 7 and 8
     * are also equal if they share iconId and type, through the fallback.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof DbIcon) {
            DbIcon i = (DbIcon)o;
            // Id 0 names no stored record, so two unsaved icons are told apart by iconId and type.
            return (id != 0 && isSameDbId(i)) || isSameIconIdAndType(i);
        }

        return false;
    }


    private boolean isSameDbId(DbIcon i) {
        return id == i.getId();
    }


    private boolean isSameIconIdAndType(DbIcon i) {
        // Throws NullPointerException when this icon's iconId is null and the ids differ or are 0.
        return iconId.equals(i.getIconId()) && type == i.getType();
    }


    /**
     * Stores the caller's map itself, so later changes to that map show here. Passing null makes
     * getKeyword and setKeyword throw.
     */
    public void setKeywords(Map<Language, String> keywords) {
        this.keywords = keywords;
    }


    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }


    public String getIconPath() {
        return iconPath;
    }


    public void setSoundPath(String soundPath) {
        this.soundPath = soundPath;
    }


    public String getSoundPath() {
        return soundPath;
    }


    public Map<Language, String> getKeywords() {
        return keywords;
    }


    public boolean isDownloaded() {
        return isDownloaded;
    }


    public void setDownloaded(boolean isDownloaded) {
        this.isDownloaded = isDownloaded;
    }


    public boolean isPrivate() {
        return isPrivate;
    }


    public void setPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

}
