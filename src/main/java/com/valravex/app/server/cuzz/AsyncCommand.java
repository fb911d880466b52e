/*
 * Contract for a command that reports a Boolean outcome through an AsyncHandler callback.
 */
package com.valravex.app.server.cuzz;

import com.valravex.app.async.AsyncHandler;

import java.io.IOException;

public interface AsyncCommand {
  void executeAsync(AsyncHandler<Boolean> callback) throws IOException;
}
