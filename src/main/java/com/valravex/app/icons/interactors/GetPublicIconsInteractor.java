/*
 * Adds nothing to GetIconsInteractor; marks the public-icons variant.
 */
package com.valravex.app.icons.interactors;

public interface GetPublicIconsInteractor extends GetIconsInteractor {
}
