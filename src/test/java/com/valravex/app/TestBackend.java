/*
 * Starts one backend instance per class loader and publishes its base URL in the app.api.url
 * system property. It also lets tests pump the Robolectric main looper until a condition holds or
 * a time limit passes.
 */
package com.valravex.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valravex.backend.Main;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Starts the backend replacement (stubs/) once per Robolectric sandbox and points the app at it through the
 * app.api.url setting. Call {@link #start()} from a @BeforeClass, before the app first reads
 * ApiConstants.
 */
public final class TestBackend {

  private static Main sMain;
  private static String sUrl;

  private TestBackend() {
  }

  /**
   * The instance is made only on the first call in this class loader. The property is still set on
   * every call, because system properties are shared by the whole JVM and another sandbox may have
   * set its own URL since.
   */
  public static synchronized Main start() throws Exception {
    if (sMain == null) {
      sMain = new Main(0, 0, 0);
      sUrl = sMain.start();
    }
    // Each Robolectric sandbox (its own class loader) has its own replacement: point the app at it.
    System.setProperty("app.api.url", sUrl);
    return sMain;
  }

  /** Runs the main looper, as Android would, until the condition holds (answers arrive there; a busy machine is slow). */
  public static void waitFor(Callable<Boolean> condition) throws Exception {
    waitFor(condition, Duration.ZERO, 30);
  }

  /** The same, the main looper's clock going on by the tick each round (for what the app posts delayed). */
  public static void waitFor(Callable<Boolean> condition, Duration tick, int seconds) throws Exception {
    // The deadline is in wall-clock milliseconds; multiplying by 1000L keeps the product in long.
    long end = System.currentTimeMillis() + seconds * 1000L;
    while (true) {
      // With Duration.ZERO this only runs what is already due; a nonzero tick also moves the
      // looper's clock on, so delayed posts come due.
      shadowOf(Looper.getMainLooper()).idleFor(tick);
      if (Boolean.TRUE.equals(condition.call())) {
        return;
      }
      // The condition is checked before the deadline, so a condition met in the last round still
      // passes.
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("condition not reached in " + seconds + " s");
      }
      Thread.sleep(20);
    }
  }
}
