/*
 * Holds a group's id, title and member list, plus innerId, which only its accessors touch here.
 * The constructor and setAllUsersGroup keep the caller's list itself rather than a copy.
 */
package com.valravex.app.model;

import java.util.ArrayList;
import java.util.List;

public class Group {

  private long              id       = -1;
  private String            title;
  private List<CuzzContact> users = new ArrayList<CuzzContact>();

  private long              innerId;

  public Group() {
  }

  public Group(long id, String name, List<CuzzContact> users){
    this.id    = id;
    this.title = name;
    this.users = users; 
  }
  
  public long getId() {
    return id;
  }

  public void setId(long idGroup) {
    this.id = idGroup;
  }

  /**
   * Never returns null: a missing title is replaced by the empty string and stored, so
   * ChatDatabaseHandler.updateGroup always passes a non-null title.
   */
  public String getTitle() {
    if (title == null) {
      title = "";
    }
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public int getNumUsers() {
    return users.size();
  }

  public void addUser(CuzzContact user) {
    users.add(user);
  }

  public CuzzContact getUser(int index) {
    return users.get(index);
  }

  /**
   * Returns the live list, so changes made by the caller alter the group.
   */
  public List<CuzzContact> getContacts() {
    return users;
  }

  public void setAllUsersGroup(List<CuzzContact> users) {
    this.users = users;
  }

  public long getInnerId() {
    return innerId;
  }

  public void setInnerId(long idGroup) {
    this.innerId = idGroup;
  }
}
