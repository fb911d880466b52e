package com.valravex.app.ui;

import static com.valravex.app.TestBackend.waitFor;
import static com.valravex.app.ui.chats.MediaTestSupport.awaitQueueIdle;
import static com.valravex.app.ui.chats.MediaTestSupport.download;
import static com.valravex.app.ui.chats.MediaTestSupport.mediaId;
import static com.valravex.app.ui.chats.MediaTestSupport.nextPush;
import static com.valravex.app.ui.chats.MediaTestSupport.runServices;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.ListView;

import com.valravex.app.ChatTestSupport;
import com.valravex.app.ChatTestSupport.Peer;
import com.valravex.app.ChatTestSupport.PeerSocket;
import com.valravex.app.ProcessSupport;
import com.valravex.app.R;
import com.valravex.app.Start;
import com.valravex.app.TestBackend;
import com.valravex.app.server.cuzz.CuzzConnectionClient;
import com.valravex.app.ui.chats.ChatActivity;
import com.valravex.app.ui.chats.MainActivity;
import com.valravex.app.ui.chats.MediaTestSupport;
import com.valravex.app.ui.contact.ContactsSupport;
import com.valravex.app.ui.gallery.GalleryFragment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

/** Content shared from another app reaches the chats the user picks in SharingActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es")
public class SharingJobsTest {

  private Peer luis;
  private Peer eva;
  private MainActivity main;

  @BeforeClass
  public static void backend() throws Exception {
    TestBackend.start();
  }

  @Before
  public void start() throws Exception {
    reset();
    MediaTestSupport.newServices();
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    luis = ChatTestSupport.register("luis");
    eva = ChatTestSupport.register("eva");
    main = ContactsSupport.start(ChatTestSupport.register("yo"),
        new String[] {"Luis", luis.phone}, new String[] {"Eva", eva.phone});
    waitFor(() -> runServices() >= 0 && CuzzConnectionClient.getInstance().isConnected());
  }

  @After
  public void reset() throws Exception {
    ContactsSupport.reset();
    ProcessSupport.iconsSaved();
    ChatTestSupport.reset();
    ProcessSupport.reset();
  }

  @Test
  public void textReachesEveryChosenChatThenTheChatsShow() throws Exception {
    try (PeerSocket toLuis = new PeerSocket(luis); PeerSocket toEva = new PeerSocket(eva)) {
      String text = "Mira \"esto\" en C:\\fotos";
      Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
      Activity next = share(send, "Luis", "Eva");
      assertTrue(next instanceof MainActivity);
      for (PeerSocket peer : new PeerSocket[] {toLuis, toEva}) {
        assertEquals(text, new JSONArray(nextPush(peer).getString("message")).getJSONObject(0).getString("text"));
      }
    }
  }

  @Test
  public void imagesVideoAudioAndContactReachTheOneChosenChatWhichOpens() throws Exception {
    OtherApp files = OtherApp.install();
    Uri photo = files.add(jpeg("foto.jpg"), "image/jpeg");
    Uri second = files.add(jpeg("otra.jpg"), "image/png");
    Uri video = files.add(bytes("video.mp4", "ftypisom"), "video/mp4");
    Uri audio = files.add(bytes("nota.wav", "RIFF....WAVE"), "audio/wav");
    byte[] card = "BEGIN:VCARD\nVERSION:2.1\nN:Ruiz;Ana\nTEL:600111222\nEND:VCARD\n".getBytes(StandardCharsets.UTF_8);
    Uri vcard = files.add(bytes("ana.vcf", new String(card, StandardCharsets.UTF_8)), "text/x-vcard");

    try (PeerSocket toLuis = new PeerSocket(luis)) {
      Object[][] shares = {
          {single("image/jpeg", photo), "image/jpeg"},
          {new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM,
              new ArrayList<>(java.util.Arrays.asList(photo, second))), "image/jpeg"},
          {single("video/mp4", video), "video/mp4"},
          {single("audio/wav", audio), "audio/wav"},
          {single("text/x-vcard", vcard), "text/vcard"},
      };
      for (Object[] share : shares) {
        Intent send = (Intent) share[0];
        Activity chat = share(send, "Luis");
        assertTrue(chat instanceof ChatActivity);
        int count = Intent.ACTION_SEND_MULTIPLE.equals(send.getAction()) ? 2 : 1;
        for (int i = 0; i < count; i++) {
          String message = nextPush(toLuis).getString("message");
          assertTrue(message, message.contains("t:\"" + share[1] + "\""));
          byte[] stored = download(luis, mediaId(message));
          if (share[1].equals("text/vcard")) {
            assertArrayEquals(card, stored);
          } else if (!share[1].equals("image/jpeg")) {
            assertArrayEquals(files.bytes(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM))), stored);
          }
        }
        awaitQueueIdle();
        chat.finish();
      }
    }
  }

  @Test
  public void contactWithAccentsReachesTheChatUnchanged() throws Exception {
    OtherApp files = OtherApp.install();
    byte[] card = "BEGIN:VCARD\nVERSION:2.1\nN:Muñoz;Begoña\nTEL:600111222\nEND:VCARD\n".getBytes(StandardCharsets.UTF_8);
    Uri vcard = files.add(bytes("begona.vcf", new String(card, StandardCharsets.UTF_8)), "text/x-vcard");

    try (PeerSocket toLuis = new PeerSocket(luis)) {
      Activity chat = share(single("text/x-vcard", vcard), "Luis");
      assertTrue(chat instanceof ChatActivity);
      String message = nextPush(toLuis).getString("message");
      assertTrue(message, message.contains("t:\"text/vcard\""));
      assertArrayEquals(card, download(luis, mediaId(message)));
      awaitQueueIdle();
      chat.finish();
    }
  }

  @Test
  public void privateFilesAndNonImagesGoWhereTheCodeSendsThem() throws Exception {
    // a file of the app's own data folder is refused: back to the chats, no picker
    File own = new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, "databases/CuzzDatabase");
    for (Class<? extends Activity> cls : java.util.Arrays.<Class<? extends Activity>>asList(SharingActivity.class, SharingIconActivity.class)) {
      Activity sharing = Start.launch(cls, single("image/jpeg", Uri.fromFile(own)).setClass(main, cls));
      assertTrue(sharing.isFinishing());
      assertEquals(MainActivity.class.getName(), shadowOf(sharing).getNextStartedActivity().getComponent().getClassName());
    }
    // a video shared as an icon goes to the gallery
    Activity icon = Start.launch(SharingIconActivity.class, single("video/mp4", Uri.parse("content://otra.app/v/1"))
        .setClass(main, SharingIconActivity.class));
    MainActivity gallery = ContactsSupport.follow(icon, MainActivity.class);
    waitFor(() -> gallery.getSupportFragmentManager().findFragmentById(R.id.main_content_frame) instanceof GalleryFragment);
  }

  /** An image shared as an icon is copied for the crop screen, and the other app's file is closed. */
  @Test
  public void imageSharedAsAnIconIsCopiedAndTheOtherAppsFileClosed() throws Exception {
    OtherApp files = OtherApp.install();
    Uri photo = files.add(jpeg("icono.jpg"), "image/jpeg");
    Activity icon = Start.launch(SharingIconActivity.class, single("image/jpeg", photo).setClass(main, SharingIconActivity.class));
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));

    Intent crop = shadowOf(icon).getNextStartedActivity();
    assertArrayEquals(files.bytes(photo), Files.readAllBytes(new File(crop.getStringExtra("image-path")).toPath()));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(java.util.Arrays.asList(photo), files.closed);
  }

  private static Intent single(String type, Uri uri) {
    return new Intent(Intent.ACTION_SEND).setType(type).putExtra(Intent.EXTRA_STREAM, uri);
  }

  /** Another app shares to SharingActivity; the user ticks these contacts and confirms. */
  private Activity share(Intent send, String... names) throws Exception {
    send.setClass(main, SharingActivity.class);
    SharingActivity sharing = Start.launch(SharingActivity.class, send);
    waitFor(() -> sharing.findViewById(R.id.listview_users) != null
        && ((ListView) sharing.findViewById(R.id.listview_users)).getAdapter() != null);
    ListView list = (ListView) sharing.findViewById(R.id.listview_users);
    list.measure(0, 0);
    list.layout(0, 0, 480, 2000);
    for (String name : names) {
      android.view.View row = ContactsSupport.row(sharing.findViewById(android.R.id.content), name);
      int position = list.getPositionForView(row);
      list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }
    shadowOf(sharing).clickMenuItem(R.id.add_menu_icon);
    assertTrue(sharing.isFinishing());
    Intent next = shadowOf(sharing).getNextStartedActivity();
    assertNull(shadowOf(sharing).getNextStartedActivity());
    return Start.launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
  }

  private static File jpeg(String name) throws Exception {
    BufferedImage image = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
    File file = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), name);
    ImageIO.write(image, "jpg", file);
    return file;
  }

  private static File bytes(String name, String content) throws Exception {
    File file = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), name);
    Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    return file;
  }

  /** Another app's files as it shares them: a content Uri giving the type, the path and the bytes. */
  public static class OtherApp extends ContentProvider {
    private static final String AUTHORITY = "com.otra.archivos";
    private final Map<String, File> files = new HashMap<>();
    private final Map<String, String> types = new HashMap<>();
    /** The files the app has closed after opening them. */
    final List<Uri> closed = new CopyOnWriteArrayList<>();

    static OtherApp install() {
      OtherApp app = new OtherApp();
      ProviderInfo info = new ProviderInfo();
      info.authority = AUTHORITY;
      app.attachInfo(RuntimeEnvironment.getApplication(), info);
      ShadowContentResolver.registerProviderInternal(AUTHORITY, app);
      return app;
    }

    Uri add(File file, String type) {
      files.put(file.getName(), file);
      types.put(file.getName(), type);
      return Uri.parse("content://" + AUTHORITY + "/" + file.getName());
    }

    byte[] bytes(Uri uri) throws Exception {
      return Files.readAllBytes(files.get(uri.getLastPathSegment()).toPath());
    }

    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
      MatrixCursor cursor = new MatrixCursor(projection);
      MatrixCursor.RowBuilder row = cursor.newRow();
      for (String column : projection) {
        row.add(column.equals(MediaStore.MediaColumns.DATA) ? files.get(uri.getLastPathSegment()).getAbsolutePath() : null);
      }
      return cursor;
    }

    @Override public String getType(Uri uri) {
      return types.get(uri.getLastPathSegment());
    }

    @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
      try {
        return ParcelFileDescriptor.open(files.get(uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY,
            new Handler(Looper.getMainLooper()), e -> closed.add(uri));
      } catch (IOException e) {
        throw new FileNotFoundException(e.getMessage());
      }
    }

    @Override public boolean onCreate() {
      return true;
    }

    @Override public Uri insert(Uri uri, ContentValues values) {
      return null;
    }

    @Override public int delete(Uri uri, String selection, String[] args) {
      return 0;
    }

    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
      return 0;
    }
  }
}
