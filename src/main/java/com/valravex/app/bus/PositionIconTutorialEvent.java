/*
 * Event holding an int array as passed in; the array is stored, not copied.
 */
package com.valravex.app.bus;

public class PositionIconTutorialEvent {
    public int[] positionIconTutorial;

    public PositionIconTutorialEvent(int[] positionIconTutorial) { this.positionIconTutorial = positionIconTutorial;  }
}
