/*
 * Holds one icon analytics record whose string fields Gson maps to and from single-letter JSON
 * keys.
 */
package com.valravex.app.model;

import com.google.gson.annotations.SerializedName;

/**
 * Model for icon analytics
 */
public class AnalyticIconModel {
    @SerializedName("i")
    private String idIcon;
    @SerializedName("k")
    private String keyword;
    /**
     * Keys are case-sensitive, so "P" for the page and "p" for the global position stay separate
     * fields.
     */
    @SerializedName("P")
    private String page;
    @SerializedName("p")
    private String globalPosition;
    /**
     * Like the other fields, the event id is kept as text and never converted to a number here.
     */
    @SerializedName("e")
    private String idEvent;

    public String getIdEvent() {
        return idEvent;
    }

    public void setIdEvent(String idEvent) {
        this.idEvent = idEvent;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getIdIcon() {
        return idIcon;
    }

    public void setIdIcon(String idIcon) {
        this.idIcon = idIcon;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getGlobalPosition() {
        return globalPosition;
    }

    public void setGlobalPosition(String globalPosition) {
        this.globalPosition = globalPosition;
    }
}
