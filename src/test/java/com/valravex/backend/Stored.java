/*
 * Reads one flag under main.state's lock: a group's mute is kept as "g" plus the group id in the
 * user's muted set.
 */
package com.valravex.backend;

/** What the in-process replacement keeps, for tests to read where no REST call tells it. */
public final class Stored {

  private Stored() {
  }

  /** Whether the user silenced the group's notifications (PUT notifications/stop). */
  public static boolean groupMuted(Main main, long user, long group) {
    synchronized (main.state) {
      return main.state.users.get(user).muted.contains("g" + group);
    }
  }
}
