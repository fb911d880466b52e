package com.valravex.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.valravex.app.bus.BusProvider;
import com.valravex.app.icons.IconsModule;
import com.valravex.app.icons.framework.server.IconsService;
import com.valravex.app.icons.framework.server.requests.SuggestIcons2Request;
import com.valravex.app.icons.framework.server.responses.SuggestIcon2ServerResponse;
import com.valravex.app.services.CuzzService;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * What icon tests share: icons uploaded to the backend replacement by a user, the app's started
 * services run as the system would (one IconsService instance takes every start until it is
 * destroyed), and a reset of the icon singletons, which outlive Robolectric's per-test Application.
 */
public final class IconsTestSupport {

  /** A real PNG: the bundled placeholder of a basic icon. */
  public static final String PNG = "src/main/assets/basic_icons/sol.png";

  /** The IconsService starts of this test, in order. */
  public static final List<Intent> ICONS_STARTS = new ArrayList<>();

  private static ServiceController<IconsService> sIconsService;

  private IconsTestSupport() {
  }

  /** The user uploads an icon as the app's create screen does (multipart icon/create); its id. */
  public static String uploadIcon(ChatTestSupport.Peer p, String keyword, boolean isPublic) throws Exception {
    String boundary = "----icono" + System.nanoTime();
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    String[][] fields = {{"token", p.token}, {"keyword", keyword}, {"public", isPublic ? "1" : "0"}};
    for (String[] f : fields) {
      body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n" + f[1]
          + "\r\n").getBytes(StandardCharsets.UTF_8));
    }
    body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"icon_file\"; filename=\"icono.png\"\r\n"
        + "Content-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
    body.write(Files.readAllBytes(Paths.get(PNG)));
    body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
    HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("app.api.url") + "icon/create").openConnection();
    c.setRequestMethod("POST");
    c.setDoOutput(true);
    c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
    c.getOutputStream().write(body.toByteArray());
    try (InputStream in = c.getInputStream()) {
      return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data").getString("id");
    }
  }

  /**
   * Runs the CuzzService and IconsService starts the app asked for, as the system would; returns
   * how many IconsService starts there were so far in this test.
   */
  public static int runServices() {
    Application app = RuntimeEnvironment.getApplication();
    Intent intent;
    while ((intent = shadowOf(app).getNextStartedService()) != null) {
      String cls = intent.getComponent().getClassName();
      if (CuzzService.class.getName().equals(cls)) {
        Robolectric.buildService(CuzzService.class, intent).create().startCommand(0, 1);
      } else if (IconsService.class.getName().equals(cls)) {
        if (sIconsService == null) {
          sIconsService = Robolectric.buildService(IconsService.class, intent).create();
        }
        ICONS_STARTS.add(intent);
        sIconsService.withIntent(intent).startCommand(0, ICONS_STARTS.size());
      }
    }
    return ICONS_STARTS.size();
  }

  /**
   * Lets time pass on the main looper as it does on a device (the app's delayed taps and lookups
   * run), and runs started services, until the condition holds.
   */
  public static void waitFor(Callable<Boolean> condition) throws Exception {
    long end = System.currentTimeMillis() + 10000;
    while (true) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
      runServices();
      if (Boolean.TRUE.equals(condition.call())) {
        return;
      }
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("condition not reached in 10 s");
      }
      Thread.sleep(20);
    }
  }

  /** Ends the IconsService and drops the icon singletons and the icons-socket statics. */
  public static void reset() throws Exception {
    if (sIconsService != null) {
      sIconsService.destroy();
      sIconsService = null;
    }
    ICONS_STARTS.clear();
    Object server = set(IconsModule.class, "mInstanceIconsServer", null);
    if (server != null) {
      BusProvider.getInstance().unregister(server);
    }
    set(IconsModule.class, "mInstanceImagesCache", null);
    set(SuggestIcons2Request.class, "LAST_QUERY", null);
    set(SuggestIcons2Request.class, "LAST_QUERY_SENT", null);
    set(SuggestIcon2ServerResponse.class, "LAST_RESPONSE", null);
    set(SuggestIcon2ServerResponse.class, "LAST_RESPONSE_MAXIMUM", false);
  }

  private static Object set(Class<?> cls, String name, Object value) throws Exception {
    Field f = cls.getDeclaredField(name);
    f.setAccessible(true);
    Object old = f.get(null);
    f.set(null, value);
    return old;
  }
}
