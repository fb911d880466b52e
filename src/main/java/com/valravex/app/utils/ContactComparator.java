/*
 * Orders contacts by display name with case-sensitive String.compareTo, so uppercase letters sort
 * before lowercase.
 */
package com.valravex.app.utils;

import com.valravex.app.model.SimpleContact;

import java.util.Comparator;

public class ContactComparator implements Comparator<SimpleContact> {
	@Override
	public int compare(SimpleContact c1, SimpleContact c2) {
		return c1.getDisplayName().compareTo(c2.getDisplayName());
	}
}
