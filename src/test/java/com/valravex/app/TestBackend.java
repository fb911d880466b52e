package com.valravex.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valravex.backend.Main;

import java.util.concurrent.Callable;

/**
 * Starts the backend replacement (stubs/) once per test JVM and points the app at it through the
 * app.api.url setting. Call {@link #start()} from a @BeforeClass, before the app first reads
 * ApiConstants.
 */
public final class TestBackend {

  private static Main sMain;
  private static String sUrl;

  private TestBackend() {
  }

  public static synchronized Main start() throws Exception {
    if (sMain == null) {
      sMain = new Main(0, 0, 0);
      sUrl = sMain.start();
    }
    // Robolectric gives each graphics mode its own class loader, so its own replacement and app:
    // the JVM-wide setting that tests call the replacement through follows this one's.
    System.setProperty("app.api.url", sUrl);
    return sMain;
  }

  /** Runs the main looper, as Android would, until the condition holds (answers arrive there). */
  public static void waitFor(Callable<Boolean> condition) throws Exception {
    long end = System.currentTimeMillis() + 10000;
    while (true) {
      shadowOf(Looper.getMainLooper()).idle();
      if (Boolean.TRUE.equals(condition.call())) {
        return;
      }
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("condition not reached in 10 s");
      }
      Thread.sleep(20);
    }
  }
}
