/*
 * Drives chat tests against the backend replacement. register creates users through the two REST
 * registration steps and fills a Peer with its id, session token, chat key and port. logIn and
 * connect bring the app up as one Peer through its own managers and the CuzzService start it asks
 * for. PeerSocket lets another Peer speak the 40-byte framed chat protocol directly. Every REST
 * helper reads its base URL from the app.api.url system property. reset must run between tests,
 * since it clears statics that still hold the previous test's objects.
 */
package com.valravex.app;

import static com.valravex.app.ProcessSupport.field;
import static com.valravex.app.ProcessSupport.setField;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valravex.app.icons.IconsModule;
import com.valravex.app.loaders.LoadContactsFromDevice;
import com.valravex.app.managers.AuthenticationManager;
import com.valravex.app.managers.ChatManager;
import com.valravex.app.managers.DbManager;
import com.valravex.app.managers.ForegroundCheckManager;
import com.valravex.app.managers.PreferencesManager;
import com.valravex.app.managers.PreferencesTutorialManager;
import com.valravex.app.managers.SettingsManager;
import com.valravex.app.server.api.ApiConstants;
import com.valravex.app.server.api.CuzzAsyncClient;
import com.valravex.app.server.api.calls.ApiGallery;
import com.valravex.app.server.api.calls.ApiProfile;
import com.valravex.app.server.cuzz.CuzzConnectionClient;
import com.valravex.app.services.CuzzService;
import com.valravex.app.ui.App;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What chat tests share: users registered on the backend replacement over REST, the app logged in
 * and connected as one of them, a raw chat-socket client for the other, and a reset of the app's
 * static singletons, which outlive Robolectric's per-test Application.
 */
public final class ChatTestSupport {

  /**
   * Bumped by every registration, whatever phone is passed, so usernames stay distinct within the
   * JVM.
   */
  private static int sPhone = 600000000; // one backend per JVM: numbers only need to differ here

  private ChatTestSupport() {
  }

  /** A user of the backend replacement. */
  public static class Peer {
    public long id;
    public String username;
    public String phone; // without the 34 prefix
    public String password = "secreto1";
    public String token;
    public String authKey;
    public int chatPort;
  }

  /** Registers a new user through the replacement's REST calls. */
  public static Peer register(String name) throws Exception {
    // The phone is computed before register bumps the counter. From 600000000, the first call gets
    // phone 600000001 and username name600000000; the next call gets phone 600000002.
    return register(name, "" + (sPhone + 1));
  }

  /** Registers a new user with this phone number (Spain's prefix 34 goes before it). */
  public static Peer register(String name, String phone) throws Exception {
    Peer p = new Peer();
    p.username = name + (sPhone++);
    p.phone = phone;
    // The start step returns a token that ties the following data step to this phone number.
    String regToken = rest("POST", "user/registration/gamma/step/start", "prefix", "34",
        "phone_number", phone).getJSONObject("data").getString("token");
    JSONObject data = rest("POST", "user/registration/gamma/step/data", "token", regToken,
        "username", p.username, "password", p.password, "email", p.username + "@chatservice.example",
        "gender", "Female", "date_of_birth", "1990-01-01").getJSONObject("data");
    // auth_info arrives as a JSON string inside data, so it is parsed a second time; the chat port
    // comes from the first listed server only.
    JSONObject auth = new JSONObject(data.getString("auth_info"));
    p.id = data.getLong("id");
    p.token = data.getString("session_token");
    p.authKey = auth.getString("serverAuthKey");
    p.chatPort = auth.getJSONArray("servers").getJSONObject(0).getInt("port");
    return p;
  }

  /** A POST or PUT to the replacement with form parameters in the body; returns the envelope. */
  public static JSONObject rest(String method, String path, String... params) throws Exception {
    StringBuilder form = new StringBuilder();
    // params are name/value pairs, and only the values are URL-encoded. An odd count fails with
    // ArrayIndexOutOfBoundsException at params[i + 1].
    for (int i = 0; i < params.length; i += 2) {
      form.append(i == 0 ? "" : "&").append(params[i]).append('=')
          .append(URLEncoder.encode(params[i + 1], "UTF-8"));
    }
    // The path is appended directly to the base URL, so app.api.url must already end where the
    // relative paths begin.
    HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("app.api.url") + path).openConnection();
    c.setRequestMethod(method);
    c.setDoOutput(true);
    // Writing the body sends the request. getInputStream then waits for the reply and throws
    // IOException for an error status instead of returning the envelope.
    c.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
    try (InputStream in = c.getInputStream()) {
      return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }
  }

  /** A GET to the replacement with the parameters in the query; returns the envelope. */
  public static JSONObject get(String path, String... params) throws Exception {
    return new JSONObject(new String(getBytes(path, params), StandardCharsets.UTF_8));
  }

  /** The same as the user, whose token goes first. */
  public static JSONObject get(Peer user, String path, String... params) throws Exception {
    // The token pair goes in front, so get(user, "x", "a", "1") requests x?token=<token>&a=1.
    String[] all = new String[params.length + 2];
    all[0] = "token";
    all[1] = user.token;
    System.arraycopy(params, 0, all, 2, params.length);
    return get(path, all);
  }

  /** A GET to the replacement; returns the body (images come as bytes). */
  public static byte[] getBytes(String path, String... params) throws Exception {
    StringBuilder query = new StringBuilder();
    for (int i = 0; i < params.length; i += 2) {
      // The first pair opens the query with '?' and later pairs join with '&'; with no params, the
      // bare path is requested.
      query.append(i == 0 ? "?" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
    }
    HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("app.api.url") + path + query).openConnection();
    try (InputStream in = c.getInputStream()) {
      return in.readAllBytes();
    }
  }

  /** Logs the app in as the user through its own login call. */
  public static void logIn(Peer p) throws Exception {
    // The credentials are stored before the login call, which itself receives only a handler.
    PreferencesManager.saveUser(p.username, p.password);
    final AtomicBoolean done = new AtomicBoolean();
    AuthenticationManager.logIn(new CuzzAsyncClient.AsyncHandler() {
      @Override public void onSuccess(Object o) {
        done.set(true);
      }

      // Only success sets done; a failure throws AssertionError carrying the error code instead.
      @Override public void onFailure(ApiConstants.ErrorCode error) {
        throw new AssertionError("login: " + error);
      }
    });
    TestBackend.waitFor(done::get);
  }

  /** Logs the app in and connects it to the chat socket as the app does (ChatManager, CuzzService). */
  public static void connect(Peer p) throws Exception {
    logIn(p);
    // ChatManager is initialised only after login. The first wait runs the CuzzService start it
    // triggers; the second waits for the connection client to report it is connected, which
    // running the service alone does not guarantee.
    ChatManager.get().init();
    TestBackend.waitFor(() -> runCuzzServices() > 0);
    TestBackend.waitFor(() -> CuzzConnectionClient.getInstance().isConnected());
  }

  /** Runs the CuzzService starts the app asked for, as the system would; returns how many. */
  public static int runCuzzServices() {
    Application app = RuntimeEnvironment.getApplication();
    int n = 0;
    Intent intent;
    // Drains the whole started-service queue: starts for other services are taken off it too and
    // not run. Each CuzzService start gets a freshly created service with start id 1.
    while ((intent = shadowOf(app).getNextStartedService()) != null) {
      if (CuzzService.class.getName().equals(intent.getComponent().getClassName())) {
        Robolectric.buildService(CuzzService.class, intent).create().startCommand(0, 1);
        n++;
      }
    }
    return n;
  }

  /**
   * Drops the app's singletons that hold the previous test's context, database or connection, so
   * they are made again for this one.
   */
  public static void reset() throws Exception {
    // A contacts sync MainActivity started ends in its own test: the next one's device has no contacts yet.
    TestBackend.waitFor(() -> !LoadContactsFromDevice.isLoading());
    // setField hands back the field's previous value, so the old client is detached from the
    // singleton yet still reachable here to be disconnected; null means no client was ever made.
    CuzzConnectionClient client = (CuzzConnectionClient) setField(CuzzConnectionClient.class, null, "cuzzSingleton", null);
    if (client != null) {
      client.clearConnection();
      client.closeConexionWithServer();
    }
    // The reconnect debounce is shared by every client: a fresh one, as a new process has, so a tick
    // of the previous test's client doesn't swallow this test's first reconnect.
    Class<?> lazy = Class.forName(CuzzConnectionClient.class.getName() + "$MakeMeLazy");
    // MakeMeLazy is a nested class, so it is looked up by its binary name. Its int constructor is
    // opened with setAccessible, and a new instance built with 1500 replaces the one in
    // mTickDelayed.
    Constructor<?> newLazy = lazy.getDeclaredConstructor(int.class);
    newLazy.setAccessible(true);
    setField(CuzzConnectionClient.class, null, "mTickDelayed", newLazy.newInstance(1500));
    setField(ChatManager.class, null, "sChatManager", null);
    // Image loads of the previous test would answer into this one's data; a loader it paused goes on.
    if (ImageLoader.getInstance().isInited()) {
      ImageLoader.getInstance().stop();
      ImageLoader.getInstance().resume();
    }
    // The database is closed only after its static is cleared, so nothing reaches the closed
    // instance through sDbManager.
    DbManager db = (DbManager) setField(DbManager.class, null, "sDbManager", null);
    if (db != null) {
      db.close();
    }
    // Each preferences helper loses both its preferences and its editor, so neither keeps the
    // previous Application's file. sUserId is set back to -1 as a long rather than to null.
    setField(PreferencesManager.class, null, "sPreferences", null);
    setField(PreferencesManager.class, null, "sPrefsEditor", null);
    setField(PreferencesManager.class, null, "sUserId", -1L);
    setField(PreferencesManager.class, null, "sToken", null);
    setField(ForegroundCheckManager.class, null, "singleton", null);
    setField(PreferencesTutorialManager.class, null, "preferences", null);
    setField(PreferencesTutorialManager.class, null, "prefsEditor", null);
    setField(SettingsManager.class, null, "sPreferences", null);
    setField(SettingsManager.class, null, "sPrefsEditor", null);
    // Each test's App installs its crash handler over the previous one, which is the same static
    // handler: it would call itself (a thread per call) until the stack overflows. Hand on to what
    // the JVM does by default instead, print the crash (with null the run ends without a word).
    setField(App.class, null, "defaultUEH", (Thread.UncaughtExceptionHandler) (thread, error) -> {
      // Prints the same Exception in thread "name" prefix the JVM's default handler writes,
      // followed by the stack trace.
      System.err.print("Exception in thread \"" + thread.getName() + "\" ");
      error.printStackTrace();
    });
    // The REST calls' own icon stores keep the database they were made with: give them this one.
    renewStores(field(ApiProfile.class, null, "ICONS_DAO"));
    renewStores(field(ApiGallery.class, null, "iconsDAO"));
  }

  private static void renewStores(Object dao) throws Exception {
    // Only the two data-source fields change; the DAO object itself stays the one the REST call
    // class holds.
    setField(null, dao, "iconsDs", IconsModule.newIconDataSource());
    setField(null, dao, "keywordsDs", IconsModule.newKeywordsDataSource());
  }

  /** The image loader runs or holds no load (the answers it has posted wait on the main looper). */
  public static boolean imageLoaderIdle() throws Exception {
    // Reads the loader's private engine and its three thread pools. Any running or queued task in
    // one of them means loading is under way; true comes back only when all three are empty.
    Object engine = field(null, ImageLoader.getInstance(), "engine");
    for (String pool : new String[] {"taskDistributor", "taskExecutor", "taskExecutorForCachedImages"}) {
      ThreadPoolExecutor executor = (ThreadPoolExecutor) field(null, engine, pool);
      if (executor.getActiveCount() > 0 || !executor.getQueue().isEmpty()) {
        return false;
      }
    }
    return true;
  }

  /** One chat-socket frame: the 40-byte little-endian header fields and the payload. */
  public static class Frame {
    public int op;
    /**
     * Kept as long so the unsigned 32-bit origin, dest and group read back without going negative.
     */
    public long id, time, origin, dest, group;
    public byte[] payload;

    public String text() {
      return new String(payload, StandardCharsets.UTF_8);
    }
  }

  /** A plain chat-socket client for the other user, speaking the frames itself. */
  public static class PeerSocket implements AutoCloseable {

    private final Peer mPeer;
    private final Socket mSocket;
    private final DataInputStream mIn;
    private final OutputStream mOut;

    /** Connects and does the INIT handshake with the user's current key (each login issues a new one). */
    public PeerSocket(Peer peer) throws Exception {
      mPeer = peer;
      // A fresh serverAuthKey is fetched through system/auth and written back to the Peer before
      // the handshake uses it.
      peer.authKey = get("system/auth", "token", peer.token).getJSONObject("data").getString("serverAuthKey");
      mSocket = new Socket("127.0.0.1", peer.chatPort);
      // Reads block for at most 30 seconds and then throw SocketTimeoutException, so a frame that
      // never comes fails the test instead of hanging it.
      mSocket.setSoTimeout(30000);
      mIn = new DataInputStream(mSocket.getInputStream());
      mOut = mSocket.getOutputStream();
      // Op 1 with no id, destination or group carries the key as ASCII; anything but op 1 in reply
      // is treated as a refusal.
      send(1, 0, 0, 0, peer.authKey.getBytes(StandardCharsets.US_ASCII));
      if (read().op != 1) throw new IOException("INIT refused");
    }

    /** A frame from this user, stamped now. */
    public void send(int op, long id, long dest, long group, byte[] payload) throws IOException {
      write(op, id, System.currentTimeMillis(), mPeer.id, dest, group, payload);
    }

    /** Acknowledges a received PUSH: its header back with op ACK. */
    public void ack(Frame push) throws IOException {
      // The ack echoes the push's own id, time, origin, dest and group, not this user's id and the
      // current time.
      write(10, push.id, push.time, push.origin, push.dest, push.group, new byte[0]);
    }

    private void write(int op, long id, long time, long origin, long dest, long group, byte[] payload)
        throws IOException {
      // Layout of the 40-byte header: int marker, op byte, zero byte, 16-bit payload length,
      // 8-byte id, 8-byte time, origin, dest and group as 32-bit ints, then 4 zero bytes
      // (4+1+1+2+8+8+16 = 40).
      ByteBuffer b = ByteBuffer.allocate(40 + payload.length).order(ByteOrder.LITTLE_ENDIAN);
      b.putInt(0xADE32FDD).put((byte) op).put((byte) 0).putShort((short) payload.length).putLong(id)
          .putLong(time * 1000).putInt((int) origin).putInt((int) dest).putInt((int) group).putInt(0)
          .put(payload);
      mOut.write(b.array());
      mOut.flush();
    }

    public Frame read() throws IOException {
      byte[] head = new byte[40];
      mIn.readFully(head);
      // Fields are read by absolute offset: op at 4, length at 6, id 8, time 16, origin 24, dest
      // 28, group 32. The ints are masked to read them as unsigned.
      ByteBuffer h = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
      Frame f = new Frame();
      f.op = h.get(4);
      f.id = h.getLong(8);
      f.time = h.getLong(16) / 1000;
      f.origin = h.getInt(24) & 0xffffffffL;
      f.dest = h.getInt(28) & 0xffffffffL;
      f.group = h.getInt(32) & 0xffffffffL;
      // The 16-bit length is masked to 0..65535 and the payload is read in full; a length of 0
      // gives an empty array.
      f.payload = new byte[h.getShort(6) & 0xffff];
      mIn.readFully(f.payload);
      return f;
    }

    /** The next frame with this op; others are skipped. */
    public Frame next(int op) throws IOException {
      Frame f;
      // Frames with other ops are read and dropped; if no matching frame comes, the 30-second
      // timeout ends the wait with an exception.
      do {
        f = read();
      } while (f.op != op);
      return f;
    }

    @Override
    public void close() throws IOException {
      mSocket.close();
    }
  }
}
