/*
 * Orders group items by the display name of their contact by reusing ContactComparator, and
 * creates a new comparator on each comparison.
 */
package com.valravex.app.utils;

import com.valravex.app.model.ModifyGroupItem;

import java.util.Comparator;

public class ModifyGroupItemComparator implements Comparator<ModifyGroupItem> {
	
	@Override
	public int compare(ModifyGroupItem lhs, ModifyGroupItem rhs) {
		ContactComparator cc = new ContactComparator();
		return cc.compare(lhs.contact, rhs.contact);
	}
}
