/*
 * Mutable holder for one suggestion request: how many icons, the query text and the mode.
 * IconsServerImpl.suggestIcons copies all three into the service Intent and calls
 * getSuggestMode().getCode(), so the mode must not be null there.
 */
package com.valravex.app.icons.framework.server.model;

public class SuggestedRequestModel {
    private int numberOfIcons;
    private String query;
    private SuggestMode suggestMode;

    public SuggestedRequestModel(int numberOfIcons, String query, SuggestMode suggestMode) {
        this.numberOfIcons = numberOfIcons;
        this.query = query;
        this.suggestMode = suggestMode;
    }

    public int getNumberOfIcons() {
        return numberOfIcons;
    }

    public void setNumberOfIcons(int numberOfIcons) {
        this.numberOfIcons = numberOfIcons;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public SuggestMode getSuggestMode() {
        return suggestMode;
    }

    public void setSuggestMode(SuggestMode suggestMode) {
        this.suggestMode = suggestMode;
    }
}
