/*
 * Holds one page of Icon objects plus a total count that is set separately and never computed from
 * the list, so it may differ from sizeIcons().
 */
package com.valravex.app.model;

import java.util.ArrayList;
import java.util.List;

public class IconsListPaginator {

	private int total;
	private ArrayList<Icon> icons;

	public IconsListPaginator() {
		super();
		this.icons = new ArrayList<Icon>();
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void addIcon(Icon icon) {
		this.icons.add(icon);
	}

	public int sizeIcons() {
		return this.icons.size();
	}

	public Icon getIcon(int index) {
		return this.icons.get(index);
	}

	/**
	 * Returns the internal list itself, so changes made by callers alter this paginator.
	 */
	public List<Icon> getIcons() {
		return icons;
	}

}
