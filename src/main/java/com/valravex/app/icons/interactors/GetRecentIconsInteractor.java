/*
 * Adds nothing to GetIconsInteractor; marks the recent-icons variant.
 */
package com.valravex.app.icons.interactors;

public interface GetRecentIconsInteractor extends GetIconsInteractor {
}
