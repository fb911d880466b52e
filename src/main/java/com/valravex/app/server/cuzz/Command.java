/*
 * Contract for a command that runs synchronously, returns a success flag and may throw
 * IOException.
 */
package com.valravex.app.server.cuzz;

import java.io.IOException;

public interface Command {
  boolean execute() throws IOException;
}
