/*
 * Callback that receives suggested icons once a fetch completes.
 */
package com.valravex.app.icons.app;

import com.valravex.app.model.Icon;

import java.util.List;

public interface SuggestedIconsView {
    void displayIcons(List<Icon> icons);
}
