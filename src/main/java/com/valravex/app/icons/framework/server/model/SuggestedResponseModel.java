/*
 * Suggestion results split into a business list and a normal list, both starting empty. The
 * getters return the lists themselves, so changes made through them change this object.
 */
package com.valravex.app.icons.framework.server.model;

import java.util.ArrayList;
import java.util.List;

public class SuggestedResponseModel {
    private List<SuggestedIcon> businessIcons = new ArrayList<>();
    private List<SuggestedIcon> normalIcons = new ArrayList<>();


    public void addBusinessIcon(SuggestedIcon suggestedIcon) {
        businessIcons.add(suggestedIcon);
    }

    public void addNormalIcon(SuggestedIcon suggestedIcon) {
        normalIcons.add(suggestedIcon);
    }

    public List<SuggestedIcon> getBusinessIcons() {
        return businessIcons;
    }

    public List<SuggestedIcon> getNormalIcons() {
        return normalIcons;
    }
}
