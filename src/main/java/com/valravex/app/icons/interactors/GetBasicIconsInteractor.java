/*
 * Adds nothing to GetIconsInteractor; marks the basic-icons variant.
 */
package com.valravex.app.icons.interactors;

public interface GetBasicIconsInteractor extends GetIconsInteractor {
}
