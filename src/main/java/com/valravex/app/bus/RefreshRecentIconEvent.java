/*
 * Holds no fields, so an instance signals by its type alone.
 */
package com.valravex.app.bus;

public class RefreshRecentIconEvent {
}
