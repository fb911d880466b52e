/*
 * Adds nothing to GetIconsInteractor; marks the my-icons variant.
 */
package com.valravex.app.icons.interactors;

public interface GetMyIconsInteractor extends GetIconsInteractor {
}
