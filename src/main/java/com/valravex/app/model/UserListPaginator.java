/*
 * Holds one page of SimpleContact users plus a total count that is set separately and never
 * computed from the list, so it may differ from sizeUsers().
 */
package com.valravex.app.model;

import java.util.ArrayList;
import java.util.List;

public class UserListPaginator {

	private int total;
	private ArrayList<SimpleContact> users;

	public UserListPaginator() {
		super();
		this.users = new ArrayList<SimpleContact>();
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void addUser(SimpleContact icon) {
		this.users.add(icon);
	}

	public int sizeUsers() {
		return this.users.size();
	}

	public SimpleContact getUser(int index) {
		return this.users.get(index);
	}

	/**
	 * Returns the internal list itself rather than a copy.
	 */
	public List<SimpleContact> getUsers() {
		return users;
	}

}
