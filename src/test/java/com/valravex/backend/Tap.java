/*
 * Hooks a handler for one /api/ path into the replacement's own HttpServer, reaching its private
 * fields by reflection. It records each call's query and form parameters and answers the first N
 * calls with HTTP 500. All other calls go to a new HttpApi built on the same state, chat socket
 * and icon port, so they get the replacement's usual answers. close() removes the context; until
 * then the server keeps routing to this handler.
 */
package com.valravex.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test support: keeps the parameters the app sent to one path of the backend replacement before
 * the replacement answers them, and can make the first calls fail as a broken network or proxy
 * would (HTTP 500 with a plain-text page). Close it after the test: the replacement outlives it.
 */
public final class Tap implements HttpHandler, AutoCloseable {

  /**
   * Server threads add to the list while the test thread reads it, hence the copy-on-write list.
   */
  public final List<Map<String, String>> calls = new CopyOnWriteArrayList<>();
  private final HttpServer mHttp;
  private final String mPath;
  private final HttpApi mApi;
  private int mFailures;

  private Tap(Main main, String path, int failures) throws Exception {
    mHttp = (HttpServer) field(main, "http");
    ChatSocket chat = (ChatSocket) field(main, "chat");
    mApi = new HttpApi((State) field(chat, "state"), chat, ((IconsSocket) field(main, "icons")).port());
    mPath = "/api/" + path;
    mFailures = failures;
    mHttp.createContext(mPath, this);
  }

  /** Taps the path (e.g. "user/gamma/login"); the first {@code failures} calls get a server error. */
  public static Tap on(Main main, String path, int failures) throws Exception {
    return new Tap(main, path, failures);
  }

  /** The parameters of the last call, or null when none came. */
  public Map<String, String> last() {
    return calls.isEmpty() ? null : calls.get(calls.size() - 1);
  }

  @Override public void handle(HttpExchange ex) throws IOException {
    byte[] body = ex.getRequestBody().readAllBytes();
    // HttpServer matches contexts by path prefix, so longer paths also arrive here; only the exact
    // path is recorded and can fail, and the rest pass straight on.
    if (ex.getRequestURI().getRawPath().equals(mPath)) {
      Map<String, String> p = new HashMap<>();
      form(ex.getRequestURI().getRawQuery(), p);
      // Body parameters are read after the query, so a name present in both keeps the body's
      // value.
      form(new String(body, StandardCharsets.UTF_8), p);
      calls.add(p);
      // The lock makes concurrent calls take exactly the given number of failures. With failures =
      // 2, the first two calls get 500 and the third reaches the API.
      synchronized (this) {
        if (mFailures > 0) {
          mFailures--;
          byte[] page = "Error interno del servidor".getBytes(StandardCharsets.UTF_8);
          ex.sendResponseHeaders(500, page.length);
          ex.getResponseBody().write(page);
          ex.close();
          return;
        }
      }
    }
    // The request body was already read, so it is handed back as a fresh stream for HttpApi to
    // read; the null output stream leaves the response stream unchanged.
    ex.setStreams(new ByteArrayInputStream(body), null);
    mApi.handle(ex);
  }

  @Override public void close() {
    mHttp.removeContext(mPath);
  }

  private static void form(String text, Map<String, String> p) {
    if (text == null) return;
    for (String pair : text.split("&")) {
      int eq = pair.indexOf('=');
      // Pairs with no '=' or with an empty name are skipped; URLDecoder turns '+' into a space.
      if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
          URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
    }
  }

  private static Object field(Object o, String name) throws Exception {
    Field f = o.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return f.get(o);
  }
}
