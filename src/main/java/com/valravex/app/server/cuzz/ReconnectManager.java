/*
 * Holds at most one daemon timer that makes a single connect() call on the client after a delay.
 * Scheduling again replaces any pending attempt, and isActive reports whether a timer is held.
 */
package com.valravex.app.server.cuzz;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs CuzzConnectionClient.connect() once after the delay the client computed (its back-off). It
 * is active from the scheduling until it is stopped, which connect() does first.
 */
public class ReconnectManager {

  private final CuzzConnectionClient mClient;
  private Timer mTimer;

  public ReconnectManager(CuzzConnectionClient client) {
    mClient = client;
  }

  public synchronized void scheduleReconnection(int delay) {
    // Cancels any earlier pending attempt, so two timers from this manager never both call
    // connect().
    stop();
    mTimer = new Timer("ReconnectManager", true);
    mTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        mClient.connect();
      }
    }, delay);
  }

  public synchronized void stop() {
    if (mTimer != null) {
      mTimer.cancel();
      mTimer = null;
    }
  }

  public synchronized boolean isActive() {
    return mTimer != null;
  }
}
