package com.valravex.app.ui;

import static com.valravex.app.ChatTestSupport.register;
import static com.valravex.app.ChatTestSupport.rest;
import static com.valravex.app.SocialTestSupport.createIcon;
import static com.valravex.app.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valravex.app.ChatTestSupport;
import com.valravex.app.ChatTestSupport.Peer;
import com.valravex.app.R;
import com.valravex.app.SocialTestSupport;
import com.valravex.app.TestBackend;
import com.valravex.app.model.SocialNotification;
import com.valravex.app.model.SocialNotificationTrending;
import com.valravex.app.model.SocialNotificationYourocks;
import com.valravex.app.persistence.NotificationDataSource;
import com.valravex.app.ui.chats.MainActivity;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs N1-N4: social notifications pushed by the replacement over the chat socket. */
@RunWith(RobolectricTestRunner.class)
public class SocialNotificationsJobsTest {

  @BeforeClass public static void backend() throws Exception {
    TestBackend.start();
  }

  @Before @After public void reset() throws Exception {
    ChatTestSupport.reset();
  }

  @Test public void youRockAndTrendingAreStoredRaiseTheBadgeAndAStatusBarNotification() throws Exception {
    Peer me = register("ana");
    Peer other = register("luis");
    rest("PUT", "notifications/yourocks_group", "token", me.token, "number", "1");
    String icon = createIcon(me, "gato", true);
    final MainActivity main = SocialTestSupport.connectApp(me);

    rest("PUT", "icon/yourock", "token", other.token, "icon_id", icon);

    waitFor(() -> unread() == 2);
    List<SocialNotification> stored = new NotificationDataSource().getLastestNotifications();
    SocialNotificationYourocks yourock = (SocialNotificationYourocks) find(stored, 12);
    assertEquals(Long.parseLong(icon), yourock.getNotificationYourockIcon(0).getIconId());
    assertEquals(other.id, yourock.getNotificationYourockIcon(0).getYourockContact(0).getContactId());
    assertEquals(other.username, yourock.getNotificationYourockIcon(0).getYourockContact(0).getContactName());
    assertEquals(Long.parseLong(icon), ((SocialNotificationTrending) find(stored, 11)).getIconId());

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
    rest("PUT", "notifications/yourocks_group", "token", me.token, "number", "1");
    String icon = createIcon(me, "gato", true);
    final MainActivity main = SocialTestSupport.connectApp(me);
    rest("PUT", "icon/yourock", "token", other.token, "icon_id", icon);
    waitFor(() -> unread() == 2);

    main.findViewById(R.id.notificationBadge).performClick();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the drawer slides in
    final ListView drawer = (ListView) main.findViewById(R.id.notificationDrawer);
    waitFor(() -> drawer.getAdapter().getCount() == 2 && drawer.getChildCount() == 2);
    assertEquals("Notificaciones", main.getSupportActionBar().getTitle());
    assertEquals("¡Enhorabuena! Tu icon está en trending", message(drawer, 0)); // newest first
    assertEquals(other.username + " te ha dado un you rock", message(drawer, 1));

    assertEquals(View.VISIBLE, drawer.getChildAt(0).findViewById(R.id.unreadImageView).getVisibility());
    main.findViewById(R.id.notificationBadge).performClick();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    waitFor(() -> drawer.getChildAt(0).findViewById(R.id.unreadImageView).getVisibility() == View.INVISIBLE
        && drawer.getChildAt(1).findViewById(R.id.unreadImageView).getVisibility() == View.INVISIBLE);
    assertFalse(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(drawer));
    assertEquals(0, unread());
    assertEquals(View.GONE, main.findViewById(R.id.notificationText).getVisibility());
    assertTrue(statusBar().isEmpty());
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

  private static int unread() {
    return new NotificationDataSource().countUnreadNotifications();
  }

  private static List<Notification> statusBar() {
    return shadowOf((NotificationManager) org.robolectric.RuntimeEnvironment.getApplication()
        .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
  }
}
