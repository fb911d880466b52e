/*
 * Extends SimpleContact with a status and status keyword, two forms of phone number, mute and
 * block flags and a numeric type, and defines equality over all of them.
 */
package com.valravex.app.model;

public class CuzzContact extends SimpleContact {
  private static final long serialVersionUID = 1L;
  private String status;
  private String statusKeyword;
  private String originalPhone;
  private String modifiedPhone;
  private boolean isMuted;
  private boolean isBlocked;
  /**
   * Starts at 2; FriendNameFinder sets 0 or 2 depending on whether the friend was already stored.
   */
  private int type = 2;

  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public String getStatusKeyword() {
    return statusKeyword;
  }

  public void setStatusKeyword(String statusKeyword) {
    this.statusKeyword = statusKeyword;
  }

  public String getOriginalPhone() {
    return originalPhone;
  }

  public void setOriginalPhone(String originalPhone) {
    this.originalPhone = originalPhone;
  }

  public String getModifiedPhone() {
    return modifiedPhone;
  }

  public void setModifiedPhone(String modifiedPhone) {
    this.modifiedPhone = modifiedPhone;
  }

  public boolean isMuted() {
    return isMuted;
  }

  public void setMuted(boolean isMuted) {
    this.isMuted = isMuted;
  }

  public boolean isBlocked() {
    return isBlocked;
  }

  public void setBlocked(boolean isBlocked) {
    this.isBlocked = isBlocked;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  @Override
  public boolean equals(Object o) {
    boolean result = false;
    if (o instanceof CuzzContact) {
      CuzzContact oth = (CuzzContact) o;
      // Equal only when the id, type, both phones, status, keyword, display name and both flags
      // all match. A contact whose status changed therefore no longer equals its old copy, and a
      // null argument fails the instanceof test.
      result = getId() == oth.getId()
          && getType() == oth.getType()
          && StringEqual(getModifiedPhone(), oth.getModifiedPhone())
          && StringEqual(getOriginalPhone(), oth.getOriginalPhone())
          && StringEqual(getStatus(), oth.getStatus())
          && StringEqual(getStatusKeyword(), oth.getStatusKeyword())
          && StringEqual(getDisplayName(), oth.getDisplayName())
          && isBlocked == oth.isBlocked
          && isMuted == oth.isMuted;
    }
    return result;
  }

  /**
   * Null-safe comparison: two nulls are equal, one null is not.
   */
  private boolean StringEqual(String string1, String string2) {
    return (string1 == null && string2 == null) || (string1 != null && string2 != null && string1.equals(string2));
  }

}
