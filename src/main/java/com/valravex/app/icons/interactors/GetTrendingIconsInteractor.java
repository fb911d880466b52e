/*
 * Marker for the trending-icons listing; adds nothing to GetIconsInteractor's contract.
 */
package com.valravex.app.icons.interactors;

public interface GetTrendingIconsInteractor extends GetIconsInteractor {
}
