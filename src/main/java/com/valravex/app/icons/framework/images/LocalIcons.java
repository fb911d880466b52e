/*
 * Contract for loading the bundled icon list once and reading it back.
 */
package com.valravex.app.icons.framework.images;

import com.valravex.app.icons.framework.model.BasicIcon;

import java.util.List;

public interface LocalIcons {
    void loadFromLocalFolder();

    List<BasicIcon> getIcons();

    boolean isLoaded();
}
