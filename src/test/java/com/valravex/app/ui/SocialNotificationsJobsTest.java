package com.valravex.app.ui;

import static com.valravex.app.ChatTestSupport.register;
import static com.valravex.app.ChatTestSupport.rest;
import static com.valravex.app.ChatTestSupport.runCuzzServices;
import static com.valravex.app.SocialTestSupport.createIcon;
import static com.valravex.app.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valravex.app.ChatTestSupport;
import com.valravex.app.ChatTestSupport.Peer;
import com.valravex.app.R;
import com.valravex.app.SocialTestSupport;
import com.valravex.app.Start;
import com.valravex.app.TestBackend;
import com.valravex.app.model.SocialNotification;
import com.valravex.app.model.SocialNotificationContact;
import com.valravex.app.model.SocialNotificationTrending;
import com.valravex.app.model.SocialNotificationYourocks;
import com.valravex.app.persistence.NotificationDataSource;
import com.valravex.app.server.cuzz.CuzzConnectionClient;
import com.valravex.app.ui.chats.MainActivity;
import com.valravex.app.ui.contact.ContactsSupport;
import com.valravex.app.ui.gallery.DetailYourRocksTrendingInfoIconsActivity;
import com.valravex.app.ui.gallery.GalleryFragment;
import com.valravex.app.ui.gallery.RotatingView;
import com.valravex.app.ui.other.SocialNotificationYourockDetailContactsActivity;
import com.valravex.app.ui.other.SocialNotificationYourockIconActivity;
import com.valravex.app.ui.profile.PublicProfileActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Social notifications pushed by the replacement over the chat socket. */
@RunWith(RobolectricTestRunner.class)
public class SocialNotificationsJobsTest {

  private static String sIcon; // the icon youRocked made

  @BeforeClass public static void backend() throws Exception {
    TestBackend.start();
  }

  @Before @After public void reset() throws Exception {
    ContactsSupport.reset();
    ChatTestSupport.reset();
  }

  @Test public void youRockAndTrendingAreStoredRaiseTheBadgeAndAStatusBarNotification() throws Exception {
    Peer me = register("ana");
    Peer other = register("luis");
    final MainActivity main = youRocked(me, other);

    List<SocialNotification> stored = new NotificationDataSource().getLastestNotifications();
    SocialNotificationYourocks yourock = (SocialNotificationYourocks) find(stored, 12);
    long icon = Long.parseLong(sIcon);
    assertEquals(icon, yourock.getNotificationYourockIcon(0).getIconId());
    assertEquals(other.id, yourock.getNotificationYourockIcon(0).getYourockContact(0).getContactId());
    assertEquals(other.username, yourock.getNotificationYourockIcon(0).getYourockContact(0).getContactName());
    assertEquals(icon, ((SocialNotificationTrending) find(stored, 11)).getIconId());

    final TextView badge = (TextView) main.findViewById(R.id.notificationText);
    waitFor(() -> "2".equals(badge.getText().toString()) && badge.getVisibility() == View.VISIBLE);
    Notification shown = statusBar().get(0);
    assertEquals("Notificaciones", shown.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("1 yourock nuevo en tus iconos, 1 icono tuyo es trending",
        shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
  }

  @Test public void theDrawerListsThemAndClosingItMarksThemRead() throws Exception {
    Peer me = register("ana");
    Peer other = register("luis");
    final MainActivity main = youRocked(me, other);

    main.findViewById(R.id.notificationBadge).performClick();
    SocialTestSupport.frames(main); // the drawer slides in
    final ListView drawer = (ListView) main.findViewById(R.id.notificationDrawer);
    waitFor(() -> drawer.getAdapter().getCount() == 2 && drawer.getChildCount() == 2);
    assertEquals("Notificaciones", main.getSupportActionBar().getTitle());
    assertEquals("¡Enhorabuena! Tu icon está en trending", message(drawer, 0)); // newest first
    assertEquals(other.username + " te ha dado un you rock", message(drawer, 1));

    assertEquals(View.VISIBLE, drawer.getChildAt(0).findViewById(R.id.unreadImageView).getVisibility());
    main.findViewById(R.id.notificationBadge).performClick();
    SocialTestSupport.frames(main);
    waitFor(() -> drawer.getChildAt(0).findViewById(R.id.unreadImageView).getVisibility() == View.INVISIBLE
        && drawer.getChildAt(1).findViewById(R.id.unreadImageView).getVisibility() == View.INVISIBLE);
    assertFalse(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(drawer));
    assertEquals(0, unread());
    assertEquals(View.GONE, main.findViewById(R.id.notificationText).getVisibility());
    assertTrue(statusBar().isEmpty());
  }

  @Test public void tappingOneOpensTheProfileOrTheIconsYouRocks() throws Exception {
    Peer me = register("ana");
    Peer other = register("luis");
    final MainActivity main = youRocked(me, other);
    main.findViewById(R.id.notificationBadge).performClick();
    SocialTestSupport.frames(main);
    final ListView drawer = (ListView) main.findViewById(R.id.notificationDrawer);
    waitFor(() -> drawer.getChildCount() == 2);

    drawer.performItemClick(drawer.getChildAt(1), 1, 1); // the you-rock
    PublicProfileActivity profile = ContactsSupport.follow(main, PublicProfileActivity.class);
    final TextView name = (TextView) profile.findViewById(R.id.user_name);
    waitFor(() -> other.username.toUpperCase().equals(name.getText().toString()));

    drawer.performItemClick(drawer.getChildAt(0), 0, 0); // the trending icon
    DetailYourRocksTrendingInfoIconsActivity youRocks = ContactsSupport.follow(main, DetailYourRocksTrendingInfoIconsActivity.class);
    final ListView users = (ListView) youRocks.findViewById(R.id.listview_users);
    waitFor(() -> ContactsSupport.shownNames(users).equals(Collections.singletonList(other.username)));
  }

  @Test public void tappingTheStatusBarNotificationOpensTheGallery() throws Exception {
    Peer me = register("ana");
    Peer other = register("luis");
    youRocked(me, other);

    Intent[] stack = shadowOf(statusBar().get(0).contentIntent).getSavedIntents();
    final MainActivity opened = Start.launch(MainActivity.class, stack[stack.length - 1]);
    waitFor(() -> opened.getSupportFragmentManager().findFragmentById(R.id.main_content_frame) instanceof GalleryFragment);
  }

  @Test public void aNewFriendNoticeIsKeptOnlyForAKnownContactAndOpensTheirProfile() throws Exception {
    Peer me = register("ana");
    String known = ContactsSupport.freeNumber();
    String unknown = ContactsSupport.freeNumber();
    String icon = createIcon(me, "gato", true);
    // The user's phone synced both numbers before anyone had them; the friend joins while the app is closed
    rest("PUT", "contacts/sync", "token", me.token, "contacts", "[\"+34" + known + "\",\"+34" + unknown + "\"]");
    Peer friend = register("luis", known);
    ContactsSupport.start(me, new String[] {"Luis", "+34" + known});
    waitFor(() -> runCuzzServices() > 0);
    waitFor(() -> CuzzConnectionClient.getInstance().isConnected());

    waitFor(() -> !statusBar().isEmpty());
    assertEquals(Collections.singletonList(friend.id), friendNotices());
    Intent[] stack = shadowOf(statusBar().get(0).contentIntent).getSavedIntents();
    PublicProfileActivity profile = Start.launch(PublicProfileActivity.class, stack[stack.length - 1]);
    final TextView name = (TextView) profile.findViewById(R.id.user_name);
    waitFor(() -> friend.username.toUpperCase().equals(name.getText().toString()));

    // Someone the app does not know joins, then gives a you-rock: its trending notice comes after
    Peer stranger = register("pepe", unknown);
    rest("PUT", "icon/yourock", "token", stranger.token, "icon_id", icon);
    waitFor(() -> unread() == 1);
    assertEquals(Collections.singletonList(friend.id), friendNotices());
  }

  @Test public void youRocksComeGroupedAsTheSettingAsksAndTheirRowOpensTheirIconsOrUsers() throws Exception {
    Peer me = register("ana");
    Peer first = register("luis");
    Peer second = register("pepe");
    rest("PUT", "notifications/yourocks_group", "token", me.token, "number", "2");
    String gato = createIcon(me, "gato", true);
    String perro = createIcon(me, "perro", true);
    String pez = createIcon(me, "pez", true);
    final MainActivity main = SocialTestSupport.connectApp(me);

    rest("PUT", "icon/yourock", "token", first.token, "icon_id", gato);
    waitFor(() -> unread() == 1); // the icon turns trending, the you-rock waits
    assertEquals(11, new NotificationDataSource().getLastestNotifications().get(0).getType());
    rest("PUT", "icon/yourock", "token", second.token, "icon_id", gato); // one notice: one icon, two users
    waitFor(() -> unread() == 2);
    waitFor(() -> "2 yourocks nuevos en tus iconos, 1 icono tuyo es trending".equals(
        statusBar().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString())); // both you-rocks counted
    rest("PUT", "icon/yourock", "token", first.token, "icon_id", perro);
    rest("PUT", "icon/yourock", "token", first.token, "icon_id", pez); // one notice: two icons
    final TextView badge = (TextView) main.findViewById(R.id.notificationText);
    waitFor(() -> "5".equals(badge.getText().toString())); // with the two new trending icons

    main.findViewById(R.id.notificationBadge).performClick();
    SocialTestSupport.frames(main);
    final ListView drawer = (ListView) main.findViewById(R.id.notificationDrawer);
    waitFor(() -> drawer.getAdapter().getCount() == 5 && drawer.getChildCount() == 5);
    List<String> messages = new ArrayList<>();
    for (int i = 0; i < 5; i++) {
      messages.add(message(drawer, i));
    }
    assertTrue(messages.toString(), messages.contains(first.username + " y " + second.username + " te han dado un you rock")
        || messages.contains(second.username + " y " + first.username + " te han dado un you rock"));
    tapYouRocks(drawer, 2);
    SocialNotificationYourockIconActivity icons = ContactsSupport.follow(main, SocialNotificationYourockIconActivity.class);
    final ListView iconList = (ListView) icons.findViewById(R.id.listview_users);
    waitFor(() -> iconList.getAdapter() != null);
    Set<String> shown = new HashSet<>();
    for (int i = 0; i < iconList.getAdapter().getCount(); i++) {
      shown.add(((RotatingView) iconList.getAdapter().getView(i, null, iconList).findViewById(R.id.user_icon)).getIcon().getIconId());
    }
    assertEquals(new HashSet<>(Arrays.asList(perro, pez)), shown);

    tapYouRocks(drawer, 1);
    SocialNotificationYourockDetailContactsActivity users = ContactsSupport.follow(main, SocialNotificationYourockDetailContactsActivity.class);
    final ListView userList = (ListView) users.findViewById(R.id.listview_users);
    waitFor(() -> userList.getAdapter() != null);
    assertEquals(new HashSet<>(Arrays.asList(first.username, second.username)), new HashSet<>(ContactsSupport.shownNames(userList)));
  }

  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  @Test public void aYouRockRowOverTwoIconsShowsTheIconPlaceholder() throws Exception {
    Peer me = register("ana");
    Peer other = register("luis");
    rest("PUT", "notifications/yourocks_group", "token", me.token, "number", "2");
    String gato = createIcon(me, "gato", true);
    String perro = createIcon(me, "perro", true);
    final MainActivity main = SocialTestSupport.connectApp(me);
    rest("PUT", "icon/yourock", "token", other.token, "icon_id", gato);
    rest("PUT", "icon/yourock", "token", other.token, "icon_id", perro); // one notice: two icons
    waitFor(() -> unread() == 3); // with the two trending icons

    main.findViewById(R.id.notificationBadge).performClick();
    SocialTestSupport.frames(main);
    final ListView drawer = (ListView) main.findViewById(R.id.notificationDrawer);
    waitFor(() -> drawer.getChildCount() == 3);
    int row = 0;
    while (!(drawer.getAdapter().getItem(row) instanceof SocialNotificationYourocks)) {
      row++;
    }
    final View image = drawer.getChildAt(row).findViewById(R.id.image);
    final int placeholder = BitmapFactory.decodeResource(main.getResources(), R.drawable.icon_small_place_holder).getPixel(24, 24);
    waitFor(() -> {
      Bitmap drawn = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
      image.draw(new Canvas(drawn));
      return drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2) == placeholder;
    });
  }

  /** The user's app is connected and another user gives a you-rock to the user's icon, which turns trending. */
  private static MainActivity youRocked(Peer me, Peer other) throws Exception {
    rest("PUT", "notifications/yourocks_group", "token", me.token, "number", "1");
    String icon = sIcon = createIcon(me, "gato", true);
    MainActivity main = SocialTestSupport.connectApp(me);
    rest("PUT", "icon/yourock", "token", other.token, "icon_id", icon);
    waitFor(() -> unread() == 2);
    return main;
  }

  /** Taps the drawer's you-rock row that holds this many icons (rows stored in one millisecond have no fixed order). */
  private static void tapYouRocks(ListView drawer, int icons) {
    for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
      Object n = drawer.getAdapter().getItem(i);
      if (n instanceof SocialNotificationYourocks && ((SocialNotificationYourocks) n).sizeYourockIcon() == icons) {
        drawer.performItemClick(drawer.getChildAt(i), i, i);
        return;
      }
    }
    throw new AssertionError("no you-rock row with " + icons + " icons");
  }

  private static String message(ListView list, int row) {
    return ((TextView) list.getChildAt(row).findViewById(R.id.message)).getText().toString();
  }

  private static SocialNotification find(List<SocialNotification> list, int type) {
    for (SocialNotification n : list) {
      if (n.getType() == type) {
        return n;
      }
    }
    throw new AssertionError("no notification of type " + type);
  }

  /** The users of the stored new-friend notices. */
  private static List<Long> friendNotices() {
    List<Long> ids = new ArrayList<>();
    for (SocialNotification n : new NotificationDataSource().getLastestNotifications()) {
      if (n.getType() == 10) {
        ids.add(((SocialNotificationContact) n).getContactId());
      }
    }
    return ids;
  }

  private static int unread() {
    return new NotificationDataSource().countUnreadNotifications();
  }

  private static List<Notification> statusBar() {
    return shadowOf((NotificationManager) org.robolectric.RuntimeEnvironment.getApplication()
        .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
  }
}
