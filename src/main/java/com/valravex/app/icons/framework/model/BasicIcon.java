/*
 * Plain data holder for one bundled icon as read from JSON: an id, an artist, one keyword in each
 * of five languages, an image file name and a sound file name. It has no logic beyond getters and
 * setters.
 */
package com.valravex.app.icons.framework.model;

import com.google.gson.annotations.SerializedName;

public class BasicIcon {

    private String id;

    private String artist;
    
    /**
     * The SerializedName annotations map these fields to the snake_case JSON keys, such as
     * keyword_es and sound_filename. Fields without one, like id, artist and filename, match keys
     * of the same name.
     */
    @SerializedName("keyword_es") private String keywordEs;
    
    @SerializedName("keyword_en") private String keywordEn;

    @SerializedName("keyword_fr") private String keywordFr;

    @SerializedName("keyword_pt") private String keywordPt;

    @SerializedName("keyword_it") private String keywordIt;

    private String filename;

    @SerializedName("sound_filename") private String soundFilename;


    /**
     * The arguments es, en, fr, pt and it fill keywordEs, keywordEn, keywordFr, keywordPt and
     * keywordIt in that order, so swapping two arguments silently swaps the keywords of two
     * languages.
     */
    public BasicIcon(final String id, final String artist,
                       final String es, final String en, final String fr, final String pt, final String it,
                       final String filename, final String soundFilename) {
        this.id = id;
        this.artist = artist;
        keywordEs = es;
        keywordEn = en;
        keywordFr = fr;
        keywordPt = pt;
        keywordIt = it;
        this.filename = filename;
        this.soundFilename = soundFilename;
    }


    public String getId() {
        return id;
    }


    public void setId(final String id) {
        this.id = id;
    }


    public String getArtist() {
        return artist;
    }


    public void setArtist(final String artist) {
        this.artist = artist;
    }


    public String getKeywordEs() {
        return keywordEs;
    }


    public void setKeywordEs(final String es) {
        keywordEs = es;
    }


    public String getKeywordEn() {
        return keywordEn;
    }


    public void setKeywordEn(final String en) {
        keywordEn = en;
    }


    public String getKeywordFr() {
        return keywordFr;
    }


    public void setKeywordFr(final String fr) {
        keywordFr = fr;
    }


    public String getKeywordPt() {
        return keywordPt;
    }


    public void setKeywordPt(final String pt) {
        keywordPt = pt;
    }


    public String getKeywordIt() {
        return keywordIt;
    }


    public void setKeywordIt(final String it) {
        keywordIt = it;
    }


    public String getFilename() {
        return filename;
    }


    public void setFilename(final String filename) {
        this.filename = filename;
    }


    public String getSoundFilename() {
        return soundFilename;
    }


    public void setSoundFilename(final String soundFilename) {
        this.soundFilename = soundFilename;
    }

}
