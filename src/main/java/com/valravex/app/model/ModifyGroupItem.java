/*
 * Pairs a group member with a flag telling whether that member may be removed.
 */
package com.valravex.app.model;

public class ModifyGroupItem {
	public CuzzContact contact;
	public boolean canBeRemoved;

	public ModifyGroupItem(CuzzContact contact, boolean canBeRemoved) {
		super();
		this.contact = contact;
		this.canBeRemoved = canBeRemoved;
	}

}
