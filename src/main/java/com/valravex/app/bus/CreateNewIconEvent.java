/*
 * Event carrying the ID string of an icon, set at construction.
 */
package com.valravex.app.bus;

public class CreateNewIconEvent {
	public String iconId;

	public CreateNewIconEvent(String iconId) {
		this.iconId = iconId;
	}
}
