/*
 * Event carrying a single integer section value set at construction.
 */
package com.valravex.app.bus;

public class LoadCurrentSectionBack {
    public int section;

    public LoadCurrentSectionBack(int section) {
        this.section = section;
    }
}
