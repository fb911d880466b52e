/*
 * A daemon Timer calls check every 15 seconds. check keeps two states under the object lock, idle
 * or waiting for an echo since mEchoSent, and makes its client calls after leaving the lock. start
 * resets both clocks and replaces any timer already running. Received echoes and messages move the
 * idle clock forward.
 */
package com.valravex.app.server.cuzz;

import com.torravio.android.utils.logging.LogD;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps the chat socket alive: after KEEP_ALIVE_INTERVAL without messages or echoes it sends an
 * ECHO, and when no answer comes within ECHO_TIMEOUT the link is taken as lost and the client
 * reconnects.
 */
public class KeepAliveManager {

  private static final String TAG = KeepAliveManager.class.getSimpleName();

  /**
   * With 15-second checks, an echo goes out between 2 min and 2 min 15 s of silence, and loss is
   * declared between 30 and 45 s after the echo.
   */
  private static final long CHECK_INTERVAL = 15 * 1000;
  private static final long KEEP_ALIVE_INTERVAL = 2 * 60 * 1000;
  private static final long ECHO_TIMEOUT = 30 * 1000;

  private final CuzzConnectionClient mClient;
  private Timer mTimer;
  private long mLastInteraction;
  private long mEchoSent; // 0 while no echo is waiting for its answer

  public KeepAliveManager(CuzzConnectionClient client) {
    mClient = client;
  }

  public synchronized void start() {
    stop();
    mLastInteraction = System.currentTimeMillis();
    mEchoSent = 0;
    // A daemon thread does not keep the process alive; stop cancels it, and start always cancels
    // the old timer first.
    mTimer = new Timer("KeepAliveManager", true);
    mTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        check();
      }
    }, CHECK_INTERVAL, CHECK_INTERVAL);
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

  /**
   * Activity only moves the idle clock. It does not end a pending echo wait, which only
   * notifyEchoReceived clears.
   */
  public synchronized void notifyMessagingInteraction() {
    mLastInteraction = System.currentTimeMillis();
  }

  public synchronized void notifyEchoReceived() {
    mEchoSent = 0;
    mLastInteraction = System.currentTimeMillis();
  }

  private void check() {
    boolean sendEcho = false;
    boolean lost = false;
    synchronized (this) {
      long now = System.currentTimeMillis();
      if (mEchoSent != 0) {
        if (now - mEchoSent > ECHO_TIMEOUT) {
          mEchoSent = 0;
          // Resetting the idle clock when loss is declared keeps the next check from sending an
          // echo at once.
          mLastInteraction = now;
          lost = true;
        }
      } else if (now - mLastInteraction > KEEP_ALIVE_INTERVAL) {
        mEchoSent = now;
        sendEcho = true;
      }
    }
    // Client calls run after the lock is released, so the notify methods called from other threads
    // are not held up while the client sends or reconnects.
    if (sendEcho) {
      mClient.sendEcho();
    } else if (lost) {
      LogD.d(TAG, "Sin respuesta al eco: conexión perdida");
      mClient.onConnectionLost();
    }
  }
}
