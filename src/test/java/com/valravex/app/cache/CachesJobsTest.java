/*
 * Checks that on-disk state outlives a simulated process restart. A contact's avatar is fetched
 * once, served from the cache directory on later starts, and fetched again once the cached file is
 * older than half an hour; the database and preferences keep the login and a contact. restart()
 * tears down the image loaders and test singletons, reruns App.onCreate and boots the launcher,
 * while avatarShown waits until the avatar is drawn. Avatar requests are counted through a Tap on
 * the avatar endpoint, filtered by user id.
 */
package com.valravex.app.cache;

import static com.valravex.app.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.valravex.app.ChatTestSupport;
import com.valravex.app.ChatTestSupport.Peer;
import com.valravex.app.DeviceContacts;
import com.valravex.app.ProcessSupport;
import com.valravex.app.R;
import com.valravex.app.Start;
import com.valravex.app.TestBackend;
import com.valravex.app.images.LimitedAgeImageLoader;
import com.valravex.app.images.VideoThumbnailImageLoader;
import com.valravex.app.managers.PreferencesManager;
import com.valravex.app.ui.chats.MainActivity;
import com.valravex.app.ui.contact.ContactsFragment;
import com.valravex.app.ui.contact.ContactsSupport;
import com.valravex.backend.Tap;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** What the app keeps on the device serves it again after a restart, until it expires. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es")
public class CachesJobsTest {

  /**
   * Milliseconds in a minute; 31 * MINUTE = 1,860,000 ms puts the cached file just past the
   * half-hour limit.
   */
  private static final long MINUTE = 60 * 1000;

  @BeforeClass
  public static void backend() throws Exception {
    TestBackend.start();
  }

  @Before
  @After
  public void reset() throws Exception {
    // The same order restart() uses, so each test starts from what a fresh process would see.
    ContactsSupport.reset();
    ProcessSupport.iconsSaved();
    ChatTestSupport.reset();
    ProcessSupport.reset();
  }

  @Test
  public void contactsAvatarsAreKeptHalfAnHour() throws Exception {
    Peer luis = ChatTestSupport.register("luis");
    // The upload happens before the tap is opened, so only the app's avatar fetches are counted
    // below.
    avatar(luis);
    Peer me = ChatTestSupport.register("yo");
    try (Tap avatars = Tap.on(TestBackend.start(), "profile/avatar/user", 0)) {
      DeviceContacts.install(new String[] {"Luis", luis.phone});
      ChatTestSupport.logIn(me);
      avatarShown(restart()); // a process of its own: earlier tests' loaders gone
      assertEquals(1, calls(avatars, luis));
      // After the first display, exactly one file is kept under cache/contacts: this avatar.
      File[] kept = new File(RuntimeEnvironment.getApplication().getCacheDir(), "contacts").listFiles();
      assertEquals(1, kept.length);

      avatarShown(restart()); // within half an hour: from the disk cache
      assertEquals(1, calls(avatars, luis));

      // Ageing the file's modification time by 31 minutes, rather than waiting, makes the next
      // start treat it as expired, so the count goes from 1 to 2.
      kept[0].setLastModified(System.currentTimeMillis() - 31 * MINUTE);
      avatarShown(restart());
      assertEquals(2, calls(avatars, luis));
    }
  }

  @Test
  public void databaseAndPreferencesSurviveARestart() throws Exception {
    Peer luis = ChatTestSupport.register("luis");
    Peer me = ChatTestSupport.register("yo");
    ContactsSupport.start(me, new String[] {"Luis", luis.phone});
    // The address book is emptied after ContactsSupport.start, so a "Luis" row after the restart
    // can only come from the database.
    DeviceContacts.install(); // the address book is gone: only the local database knows Luis
    MainActivity main = restart();
    assertEquals(me.id, PreferencesManager.getUserId());
    assertTrue(ContactsSupport.names(ContactsSupport.openContacts(main), 0).contains("Luis"));
  }

  /** The app's requests for this user's avatar. */
  private static long calls(Tap avatars, Peer user) {
    // Only calls whose idUser parameter equals this user's id as text are counted; avatar requests
    // for other users are ignored.
    return avatars.calls.stream().filter(p -> String.valueOf(user.id).equals(p.get("idUser"))).count();
  }

  /** The process ends and the app starts again over the same data: a new App, then the launcher. */
  private static MainActivity restart() throws Exception {
    // The three loaders are destroyed first, so no image held in memory carries over; a second
    // display must come from disk or the network.
    ImageLoader.getInstance().destroy();
    LimitedAgeImageLoader.getInstance().destroy();
    VideoThumbnailImageLoader.getInstance().destroy();
    ContactsSupport.reset();
    ProcessSupport.iconsSaved();
    ChatTestSupport.reset();
    ProcessSupport.reset();
    // onCreate reruns on the same Application object, so files, database and preferences from
    // before stay in place.
    RuntimeEnvironment.getApplication().onCreate();
    return (MainActivity) Start.boot();
  }

  /** Opens the contacts; waits until Luis's row shows his avatar. */
  private static void avatarShown(MainActivity main) throws Exception {
    ContactsSupport.awaitSync();
    ContactsFragment contacts = ContactsSupport.openContacts(main);
    waitFor(() -> {
      ImageView photo = (ImageView) ContactsSupport.row(ContactsSupport.page(contacts, 0), "Luis")
          .findViewById(R.id.user_photo);
      return photo.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable; // the avatar, not the placeholder
    });
  }

  /** The user sets a profile photo, as their app uploads it. */
  private static void avatar(Peer peer) throws Exception {
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    // A blank 64x64 PNG is enough for the server to accept as an avatar.
    ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", png);
    String boundary = "limite";
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    // The multipart body is built by hand: a token field, then the file part, with CRLF
    // separators; the boundary must match the one given in the Content-Type header.
    body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"token\"\r\n\r\n" + peer.token + "\r\n"
        + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"user_avatar\"; filename=\"a.png\"\r\n"
        + "Content-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
    body.write(png.toByteArray());
    body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
    HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("app.api.url") + "profile/avatar").openConnection();
    c.setRequestMethod("POST");
    c.setDoOutput(true);
    c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
    c.getOutputStream().write(body.toByteArray());
    // A non-200 answer fails here, instead of later as a missing avatar.
    assertEquals(200, c.getResponseCode());
  }
}
