/*
 * Contract for fetching icons by how many are loaded, twenty per page.
 */
package com.valravex.app.icons.app;

public interface IconsPresenter {

    public static final int PAGE_SIZE = 20;

    void getIcons(int alreadyLoaded);
}
