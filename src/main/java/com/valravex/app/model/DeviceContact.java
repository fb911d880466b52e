/*
 * Holds a contact read from the device, with any number of phone numbers each paired with an
 * integer label. It can also tell whether two such contacts share a name and at least one number.
 */
package com.valravex.app.model;

import android.util.Pair;

import java.util.ArrayList;

public class DeviceContact extends SimpleContact {

  /**
   * Pairs of number text and label; pseudoEquals compares only the number text.
   */
  private ArrayList<Pair<String, Integer>> numbers;
  private String photoDeviceID;
  private String displayNamePrimary;

  public DeviceContact() {
    numbers = new ArrayList<Pair<String, Integer>>();
  }

  public void addNumber(Pair<String, Integer> newItem) {
    numbers.add(newItem);
  }

  public void addNumber(String number, Integer label) {
    numbers.add(new Pair<String, Integer>(number, label));
  }

  public void removeNumber(int index) {
    numbers.remove(index);
  }

  public Pair<String, Integer> getNumber(int index) {
    return numbers.get(index);
  }

  public int getCountNumbers() {
    return numbers.size();
  }

  public String getPhotoDeviceID() {
    return photoDeviceID;
  }

  public void setPhotoDeviceID(String photoDeviceID) {
    this.photoDeviceID = photoDeviceID;
  }

  public String getDisplayNamePrimary() {
    return displayNamePrimary;
  }

  public void setDisplayNamePrimary(String displayNamePrimary) {
    this.displayNamePrimary = displayNamePrimary;
  }

  /**
   * True when both display names are equal and at least one number appears in both lists; labels
   * are ignored, and this contact's display name must not be null. Example: a contact named Kim
   * with numbers {111, 222}, compared with a contact named Kim with {222}, gives true.
   */
  public boolean pseudoEquals(DeviceContact to) {
    boolean isEqual = false;

    if (getDisplayName().equals(to.getDisplayName())) {
      for (int i = 0; i < numbers.size(); i++) {
        for (int j = 0; j < to.numbers.size(); j++) {
          if (numbers.get(i).first.equals(to.numbers.get(j).first)) {
            isEqual = true;
            break;
          }
        }
      }
    }

    return isEqual;
  }
}
