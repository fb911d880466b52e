/*
 * Helpers for profile and social tests. openProfile and connectApp log a user in and boot the app
 * to a given state. frames, crop and returnResult stand in for the drawing and result delivery
 * Robolectric leaves out, while WebImage, png, createIcon and multipart put images on a loopback
 * server or on the replacement over REST.
 */
package com.valravex.app;

import com.valravex.app.ChatTestSupport.Peer;
import com.valravex.app.server.cuzz.CuzzConnectionClient;
import com.valravex.app.ui.MenuActivity;
import com.valravex.app.ui.chats.MainActivity;

import eu.janmuller.android.simplecropimage.CropImage;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;

import org.json.JSONObject;

/** What profile and social-notification tests share: icons and avatars put on the replacement over REST. */
public final class SocialTestSupport {

  private SocialTestSupport() {
  }

  /**
   * The app logged in as the user, started as Android starts it, on the profile the drawer's
   * item opens; returns MainActivity once the profile shows.
   */
  public static Activity openProfile(Peer me) throws Exception {
    ChatTestSupport.logIn(me);
    DeviceContacts.install();
    final Activity main = Start.boot();
    ListView drawer = (ListView) main.findViewById(R.id.drawer);
    // Uses the drawer's child at the profile's section index, so the drawer must already have
    // laid-out children after Start.boot; the id passed is 0.
    drawer.performItemClick(drawer.getChildAt(MenuActivity.SECTION_PROFILE), MenuActivity.SECTION_PROFILE, 0);
    // The profile loads asynchronously; it counts as open once main_layout exists and is visible.
    TestBackend.waitFor(() -> main.findViewById(R.id.main_layout) != null
        && main.findViewById(R.id.main_layout).getVisibility() == View.VISIBLE);
    return main;
  }

  /**
   * The app logged in as the user, started as Android starts it and connected to the chat socket
   * (the system runs the chat service it asks for); returns MainActivity.
   */
  public static MainActivity connectApp(Peer me, String[]... deviceContacts) throws Exception {
    ChatTestSupport.logIn(me);
    DeviceContacts.install(deviceContacts);
    MainActivity main = (MainActivity) Start.boot();
    // First waits until the chat service has been run, then until its socket client reports a
    // connection.
    TestBackend.waitFor(() -> ChatTestSupport.runCuzzServices() > 0);
    TestBackend.waitFor(() -> CuzzConnectionClient.getInstance().isConnected());
    return main;
  }

  /** The frames Android draws in a second, which Robolectric leaves out: a drawer slides only as they are drawn. */
  public static void frames(Activity activity) {
    View decor = activity.getWindow().getDecorView();
    // The decor must already be laid out: a zero width or height makes createBitmap throw.
    Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
    // Sixty steps of 16 ms, about one second at sixty frames, each drawn once.
    for (int i = 0; i < 60; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
      decor.draw(canvas);
    }
  }

  /** The crop screen the source activity started: the user accepts it, its result goes back. */
  public static void crop(Activity source) throws Exception {
    // Takes the intent the source started for a result; it is consumed, so a second crop needs a
    // second start.
    Intent intent = shadowOf(source).getNextStartedActivityForResult().intent;
    // Launched with Start.launch, so the crop screen is not tracked by the back stack in Screens.
    Activity crop = Start.launch(CropImage.class, intent);
    Screens.clickText(crop.getWindow().getDecorView(), crop.getString(android.R.string.ok));
    returnResult(source, crop);
  }

  /** Hands a finished activity's result to the activity that started it, as Android does. */
  public static void returnResult(Activity caller, Activity finished) {
    // Runs posted work first, so a finish posted to the main thread has happened before the check.
    shadowOf(Looper.getMainLooper()).idle();
    if (!finished.isFinishing()) {
      throw new AssertionError(finished.getClass().getSimpleName() + " has not finished");
    }
    // The finished activity's own intent is the request, which Robolectric matches to the caller's
    // startActivityForResult to recover the request code.
    shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
        shadowOf(finished).getResultIntent());
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** An image on a web page, served on loopback while open. */
  public static class WebImage implements AutoCloseable {
    public final String url;
    private final HttpServer mServer;

    public WebImage(final byte[] image) throws Exception {
      // Port 0 lets the system pick a free port on the loopback address; the url reads that port
      // back.
      mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
      // Every path answers with the same PNG, so the file name in the url is only for show.
      mServer.createContext("/", exchange -> {
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, image.length);
        exchange.getResponseBody().write(image);
        exchange.close();
      });
      mServer.start();
      url = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/foto.png";
    }

    @Override public void close() {
      mServer.stop(0);
    }
  }

  /** A PNG of one colour, as a user's camera or gallery would give. */
  public static byte[] png(int color, int size) {
    Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(color);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // PNG is lossless, so the quality argument has no effect; size 64 gives a 64 by 64 square.
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    return out.toByteArray();
  }

  /** The user creates an icon over REST; returns its id. */
  public static String createIcon(Peer p, String keyword, boolean isPublic) throws Exception {
    // Params are name-value pairs: token, keyword and public as "1" or "0"; the id is read from
    // the envelope's data object.
    return multipart("icon/create", "icon_file", png(Color.BLUE, 64), "token", p.token, "keyword", keyword,
        "public", isPublic ? "1" : "0").getJSONObject("data").getString("id");
  }

  /** A multipart POST with one file and form fields; returns the envelope. */
  public static JSONObject multipart(String path, String fileField, byte[] file, String... params) throws Exception {
    // nanoTime makes the boundary differ between calls.
    String boundary = "----limite" + System.nanoTime();
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    // params must hold an even count, alternating name and value; each pair becomes one form-data
    // part placed before the file part.
    for (int i = 0; i < params.length; i += 2) {
      body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + params[i] + "\"\r\n\r\n"
          + params[i + 1] + "\r\n").getBytes(StandardCharsets.UTF_8));
    }
    body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileField
        + "\"; filename=\"imagen.png\"\r\nContent-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
    body.write(file);
    body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
    // The path is appended directly to app.api.url, so the property must already hold the base the
    // API paths follow.
    HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("app.api.url") + path).openConnection();
    c.setRequestMethod("POST");
    c.setDoOutput(true);
    c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
    c.getOutputStream().write(body.toByteArray());
    // An error status makes getInputStream throw, so only successful envelopes are parsed.
    try (InputStream in = c.getInputStream()) {
      return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }
  }
}
