package com.valravex.app.ui.chats;

import static com.valravex.app.ChatTestSupport.logIn;
import static com.valravex.app.TestBackend.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.WindowManagerGlobal;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.valravex.app.ChatTestSupport.Peer;
import com.valravex.app.ChatTestSupport.PeerSocket;
import com.valravex.app.DeviceContacts;
import com.valravex.app.R;
import com.valravex.app.Start;
import com.valravex.app.async.AsyncHandler;
import com.valravex.app.managers.ChatManager;
import com.valravex.app.model.Chat;
import com.valravex.app.model.ChatMediaFileMessage;
import com.valravex.app.persistence.ChatMediaFileMessageDataSource;
import com.valravex.app.server.cuzz.CuzzConnectionClient;
import com.valravex.app.server.cuzz.CuzzHeader;
import com.valravex.app.services.AttachmentService;
import com.valravex.app.services.CuzzService;
import com.valravex.app.services.helpers.QueueWatchdog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * What the media jobs share: the chat screen opened as the app opens it, the attach menu, the
 * services the app starts run as the system runs them (one AttachmentService, kept running, takes
 * every start), the chat's bubbles, and the media the test makes as a camera or gallery would.
 */
public final class MediaTestSupport {

  private static ServiceController<AttachmentService> sAttachments;

  private MediaTestSupport() {
  }

  /** The next AttachmentService started is a new one (the one a previous test ran is gone with its app). */
  public static void newServices() {
    sAttachments = null;
  }

  /** Logs in as me, starts the app and opens the chat with the other user, as a chat row does. */
  static ChatActivity openChat(Peer me, Peer other) throws Exception {
    newServices();
    logIn(me);
    DeviceContacts.install();
    Start.boot();
    waitFor(() -> runServices() >= 0 && CuzzConnectionClient.getInstance().isConnected());
    final AtomicReference<Chat> chat = new AtomicReference<>();
    ChatManager.get().findChatByFriendIdAsync(other.id, false, new AsyncHandler<Chat>() {
      @Override public void onResult(Chat result) {
        chat.set(result);
      }
    });
    waitFor(() -> chat.get() != null);
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
    intent.putExtra(ChatActivity.EXTRA_ID, chat.get().getId());
    return Start.launch(ChatActivity.class, intent);
  }

  /** Opens the attach menu from the action bar and taps one of its choices. */
  static void attach(ChatActivity activity, int button) {
    shadowOf(activity).clickMenuItem(R.id.attatch_menu_icon);
    latestPopup().getContentView().findViewById(button).performClick();
  }

  static PopupWindow latestPopup() {
    return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
  }

  /** The activity the app started for a result, launched as Android does. */
  static <T extends Activity> T follow(Activity from, Class<T> cls) {
    ShadowActivity.IntentForResult next = shadowOf(from).peekNextStartedActivityForResult();
    if (next == null || !next.intent.getComponent().getClassName().equals(cls.getName())) {
      throw new AssertionError("not started: " + cls.getSimpleName() + ", but " + (next == null ? null : next.intent));
    }
    return Start.launch(cls, next.intent);
  }

  /** Hands what a finished activity set as its result back to the one that started it. */
  static void finish(Activity from, Activity finished) {
    ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
    shadowOf(from).receiveResult(started.intent, shadowOf(finished).getResultCode(),
        shadowOf(finished).getResultIntent());
  }

  /** Hands another app's result for the last activity started for a result. */
  static Intent answer(Activity from, int resultCode, Intent data) {
    ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
    shadowOf(from).receiveResult(started.intent, resultCode, data);
    return started.intent;
  }

  /** Runs the services the app started, as the system would; returns how many. */
  public static int runServices() {
    Application app = RuntimeEnvironment.getApplication();
    int n = 0;
    Intent intent;
    while ((intent = shadowOf(app).getNextStartedService()) != null) {
      intent = delivered(intent);
      String cls = intent.getComponent().getClassName();
      if (CuzzService.class.getName().equals(cls)) {
        Robolectric.buildService(CuzzService.class, intent).create().startCommand(0, 1);
      } else if (AttachmentService.class.getName().equals(cls)) {
        if (sAttachments == null) {
          sAttachments = Robolectric.buildService(AttachmentService.class, intent).create();
        }
        sAttachments.withIntent(intent).startCommand(0, 1);
      }
      n++;
    }
    return n;
  }

  /** The device's camera and SD card, as a phone has them. */
  static void deviceCamera() {
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
        .setSystemFeature(PackageManager.FEATURE_CAMERA, true);
    Camera.CameraInfo back = new Camera.CameraInfo();
    back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    back.orientation = 90;
    ShadowCamera.addCameraInfo(0, back);
    ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P, ShadowCamcorderProfile.createProfile(
        30, CamcorderProfile.QUALITY_480P, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
        2000000, 30, 640, 480, MediaRecorder.AudioEncoder.AAC, 64000, 44100, 1));
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
  }

  /** The voice recorder on screen (its button's touch listener), from the attach menu or the mic. */
  static AttatchmentPopupWindowRecordAudio voiceRecorder() {
    for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
      View button = root.findViewById(R.id.recordAudioButton);
      if (button != null && button.isShown()) {
        return (AttatchmentPopupWindowRecordAudio) shadowOf(button).getOnTouchListener();
      }
    }
    throw new AssertionError("no voice recorder on screen");
  }

  /** A finger on a view: ACTION_DOWN, MOVE or UP at (x, y) in the view. */
  static void touch(View view, int action, float x, float y) {
    long now = SystemClock.uptimeMillis();
    MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
    view.dispatchTouchEvent(event);
    event.recycle();
  }

  /** What the microphone recorded while the app recorded to the file: a real WAV tone. */
  static File wav(File file, int millis) throws Exception {
    int rate = 8000;
    int samples = rate * millis / 1000;
    ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
    b.put("RIFF".getBytes("US-ASCII")).putInt(36 + samples * 2).put("WAVEfmt ".getBytes("US-ASCII"))
        .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2)
        .putShort((short) 2).putShort((short) 16).put("data".getBytes("US-ASCII")).putInt(samples * 2);
    for (int i = 0; i < samples; i++) {
      b.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate)));
    }
    try (FileOutputStream out = new FileOutputStream(file)) {
      out.write(b.array());
    }
    return file;
  }

  /** The intent as the started service gets it: a copy through a Parcel, as across processes. */
  private static Intent delivered(Intent intent) {
    Parcel parcel = Parcel.obtain();
    try {
      intent.writeToParcel(parcel, 0);
      parcel.setDataPosition(0);
      Intent copy = Intent.CREATOR.createFromParcel(parcel);
      copy.setExtrasClassLoader(RuntimeEnvironment.getApplication().getClassLoader());
      return copy;
    } finally {
      parcel.recycle();
    }
  }

  /** The chat's last bubble, once the list has laid out what it holds. */
  static View lastBubble(ChatActivity chat) {
    shadowOf(Looper.getMainLooper()).idle();
    return bubbleAt(chat, ((ListView) chat.findViewById(android.R.id.list)).getCount() - 1);
  }

  /** The bubble of the chat's message at this position, scrolled into view. */
  static View bubbleAt(ChatActivity chat, int position) {
    ListView list = (ListView) chat.findViewById(android.R.id.list);
    list.setSelection(position);
    shadowOf(Looper.getMainLooper()).idle();
    return list.getChildAt(position - list.getFirstVisiblePosition());
  }

  /** Runs the started services until the chat's first bubble is of the given kind. */
  static <T extends View> T awaitBubble(ChatActivity chat, Class<T> cls) throws Exception {
    return awaitBubble(chat, 1, cls);
  }

  /** Runs the started services until the chat holds n messages, the last of the given kind. */
  static <T extends View> T awaitBubble(ChatActivity chat, int n, Class<T> cls) throws Exception {
    ListView list = (ListView) chat.findViewById(android.R.id.list);
    waitFor(() -> runServices() >= 0 && cls.isInstance(lastBubble(chat)) && list.getCount() == n);
    return cls.cast(lastBubble(chat));
  }

  /** The file the app keeps for a media message (sent or downloaded), or null. */
  static File savedFile(long messageId) {
    ChatMediaFileMessage m = new ChatMediaFileMessageDataSource().getMediaFileMessage(messageId);
    return m == null ? null : new File(m.getPathFile());
  }

  /** Whether the app keeps the same bytes as this file for the media message. */
  static boolean saved(long messageId, File same) throws IOException {
    File file = savedFile(messageId);
    return file != null && file.exists() && Arrays.equals(Files.readAllBytes(same.toPath()), Files.readAllBytes(file.toPath()));
  }

  /** The bitmap an image view shows once its loader is done, or null. */
  static Bitmap shown(View view) {
    Drawable d = ((ImageView) view).getDrawable();
    return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
  }

  /** Whether a pixel of a JPEG made by jpeg() still has its colour, give or take the compression. */
  static boolean near(int pixel, int color) {
    return Math.abs(Color.red(pixel) - Color.red(color)) < 8 && Math.abs(Color.green(pixel) - Color.green(color)) < 8
        && Math.abs(Color.blue(pixel) - Color.blue(color)) < 8;
  }

  /** A real JPEG of one colour, as a camera or gallery holds it. */
  static File jpeg(File file, int width, int height, int color) throws Exception {
    jpeg(new FileOutputStream(file), width, height, color);
    return file;
  }

  static void jpeg(OutputStream out, int width, int height, int color) throws Exception {
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(color);
    try {
      bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
    } finally {
      out.close();
    }
  }

  /**
   * A real MP4 of the given length, as a camera or gallery holds it: its file type box, its movie
   * header (timescale 1000) and some media data.
   */
  static File mp4(File file, int seconds) throws Exception {
    ByteBuffer b = ByteBuffer.allocate(24 + 116 + 8 + 4000);
    b.putInt(24).put("ftypisom".getBytes("US-ASCII")).putInt(0x200).put("isommp41".getBytes("US-ASCII"));
    b.putInt(116).put("moov".getBytes("US-ASCII")).putInt(108).put("mvhd".getBytes("US-ASCII"))
        .putInt(0).putInt(0).putInt(0).putInt(1000).putInt(seconds * 1000).putInt(0x10000)
        .putShort((short) 0x100).put(new byte[10]);
    for (int m : new int[] {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000}) {
      b.putInt(m);
    }
    b.put(new byte[24]).putInt(2);
    b.putInt(8 + 4000).put("mdat".getBytes("US-ASCII"));
    file.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(file)) {
      out.write(b.array());
    }
    return file;
  }

  /** The media id a media message carries ([{i:"<id>", t:"<mime>", s:"<KiB>"}]). */
  public static long mediaId(String message) {
    Matcher m = Pattern.compile("i:\"(\\d+)\"").matcher(message);
    if (!m.find()) {
      throw new AssertionError("no media in " + message);
    }
    return Long.parseLong(m.group(1));
  }

  /** The next message the other user gets, once the app has run what it started to send it. */
  public static JSONObject nextPush(PeerSocket peer) throws Exception {
    FutureTask<String> next = new FutureTask<>(() -> peer.next(CuzzHeader.OP_PUSH).text());
    new Thread(next).start();
    waitFor(() -> runServices() >= 0 && next.isDone());
    return new JSONObject(next.get());
  }

  /**
   * Runs the started services and waits until the attachment queue's worker is done, as a user
   * takes a moment before tapping again: the worker skips a message it already took, and one
   * queued as it ends is left for the next start.
   */
  public static void awaitQueueIdle() throws Exception {
    waitFor(() -> {
      runServices();
      for (Thread t : Thread.getAllStackTraces().keySet()) {
        if (t instanceof QueueWatchdog && t.isAlive()) {
          return false;
        }
      }
      return true;
    });
  }

  /** The other user's app uploads a file for me, as it sends media; returns the media id. */
  static long upload(Peer from, long to, File file) throws Exception {
    String boundary = "----otherapp" + System.nanoTime();
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    String[][] fields = {{"token", from.token}, {"for_group", "0"}, {"idUser", String.valueOf(to)}};
    for (String[] f : fields) {
      body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n" + f[1]
          + "\r\n").getBytes("UTF-8"));
    }
    body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"upload_file\"; filename=\""
        + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
    body.write(Files.readAllBytes(file.toPath()));
    body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
    HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("app.api.url") + "chat/upload/media")
        .openConnection();
    c.setRequestMethod("POST");
    c.setDoOutput(true);
    c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
    c.getOutputStream().write(body.toByteArray());
    try (InputStream in = c.getInputStream()) {
      return new JSONObject(new String(in.readAllBytes(), "UTF-8")).getLong("data");
    }
  }

  /** The other user's app sends me a media message for an uploaded file; returns its id. */
  static long sendMedia(PeerSocket socket, Peer from, long to, long mediaId, String mime, File file)
      throws Exception {
    long id = System.currentTimeMillis();
    String json = new JSONObject().put("messageId", id).put("from", from.id).put("to", to).put("date", id)
        .put("type", 5).put("isGroup", false)
        .put("message", MessageTransformer.convertMediaFileInfoToString(mediaId, mime, file.length() / 1024))
        .toString();
    socket.send(CuzzHeader.OP_PUSH, id, to, 0, json.getBytes("UTF-8"));
    Thread.sleep(2); // message ids are the creation time
    return id;
  }

  /**
   * The device's connection to the media server goes down (or comes back): the app's own HTTP
   * transfers can't connect, as with no network. The chat socket stays up.
   */
  static void mediaNetworkDown(boolean down) {
    ProxySelector.setDefault(down ? NO_NETWORK : DEFAULT_PROXIES);
  }

  /**
   * The connection to the media server is slow: what the app sends goes out, but no answer comes
   * until the returned socket is closed, which drops the connection.
   */
  static ServerSocket mediaNetworkSlow() throws IOException {
    ServerSocket slow = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    ProxySelector.setDefault(new ProxySelector() {
      @Override public List<Proxy> select(URI uri) {
        return Collections.singletonList(uri.getScheme().startsWith("http")
            ? new Proxy(Proxy.Type.HTTP, slow.getLocalSocketAddress()) : Proxy.NO_PROXY);
      }

      @Override public void connectFailed(URI uri, SocketAddress address, IOException e) {
      }
    });
    return slow;
  }

  private static final ProxySelector DEFAULT_PROXIES = ProxySelector.getDefault();
  private static final ProxySelector NO_NETWORK = new ProxySelector() {
    @Override public List<Proxy> select(URI uri) {
      return uri.getScheme().startsWith("http")
          ? Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)))
          : Collections.singletonList(Proxy.NO_PROXY);
    }

    @Override public void connectFailed(URI uri, SocketAddress address, IOException e) {
    }
  };

  /** The other user's GET of a media file from the replacement, as its app downloads it. */
  public static byte[] download(Peer peer, long mediaId) throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("app.api.url")
        + "chat/download/media?token=" + peer.token + "&idMedia=" + mediaId).openConnection();
    try (InputStream in = c.getInputStream()) {
      return in.readAllBytes();
    }
  }
}
