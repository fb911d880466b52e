/*
 * Copies values out of the replacement backend's state for tests, under main.state's lock, so code
 * synchronized on the same object cannot change the lists or maps mid-copy.
 */
package com.valravex.backend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** What the in-process replacement keeps, read by tests. */
public final class Kept {

  private Kept() {
  }

  /** The problem reports received (system/report_user), as text. */
  public static List<String> reports(Main main) {
    List<String> out = new ArrayList<>();
    synchronized (main.state) {
      for (byte[] r : main.state.reports) {
        out.add(new String(r, StandardCharsets.UTF_8));
      }
    }
    return out;
  }

  /** The set phrases the user keeps (set_phrases), by id. */
  public static java.util.Map<Long, String> phrases(Main main, long userId) {
    java.util.Map<Long, String> out = new java.util.TreeMap<>();
    synchronized (main.state) {
      for (java.util.Map.Entry<Long, String[]> e : main.state.phrases.entrySet()) {
        // Each phrase entry holds the owner's id as text at index 0 and the phrase at index 1; the
        // TreeMap orders the result by phrase id.
        if (e.getValue()[0].equals("" + userId)) {
          out.put(e.getKey(), e.getValue()[1]);
        }
      }
    }
    return out;
  }
}
