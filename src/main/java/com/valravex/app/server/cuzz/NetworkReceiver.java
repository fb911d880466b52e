/*
 * Turns each connectivity broadcast into a reconnect request on the chat client it was built with.
 */
package com.valravex.app.server.cuzz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valravex.app.utils.ConnectivityUtils;

/**
 * Registered by CuzzConnectionClient for CONNECTIVITY_ACTION: when the network comes back and the
 * chat socket is down, it reconnects.
 */
public class NetworkReceiver extends BroadcastReceiver {

  private final CuzzConnectionClient mClient;

  public NetworkReceiver(CuzzConnectionClient client) {
    mClient = client;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // The broadcast fires when the network is lost as well as when it returns, so the device state
    // is checked first, and a client that is already connected is left alone.
    if (ConnectivityUtils.isConnected(context) && !mClient.isConnected()) {
      mClient.maybeStartReconnect();
    }
  }
}
