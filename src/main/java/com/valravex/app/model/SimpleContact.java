/*
 * Serializable holder of an id and a display name. The fixed serialVersionUID keeps stored forms
 * readable while the fields stay compatible.
 */
package com.valravex.app.model;

import java.io.Serializable;

/**
 * Base of every contact the app lists: an id and the name shown for it
 */
public class SimpleContact implements Serializable {
  private static final long serialVersionUID = 1L;

  private long id;
  private String displayName;

  public SimpleContact() {
  }

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public String getDisplayName() {
    return displayName;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }
}
