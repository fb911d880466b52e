/*
 * Adds nothing to GetIconsInteractor; marks the sound-icons variant.
 */
package com.valravex.app.icons.interactors;

public interface GetSoundIconsInteractor extends GetIconsInteractor {
}
