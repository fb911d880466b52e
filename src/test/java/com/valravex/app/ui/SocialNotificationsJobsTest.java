package com.valravex.app.ui;

import static com.valravex.app.ChatTestSupport.logIn;
import static com.valravex.app.ChatTestSupport.register;
import static com.valravex.app.ChatTestSupport.rest;
import static com.valravex.app.ChatTestSupport.runCuzzServices;
import static com.valravex.app.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;

import com.valravex.app.ChatTestSupport;
import com.valravex.app.ChatTestSupport.Peer;
import com.valravex.app.DeviceContacts;
import com.valravex.app.Start;
import com.valravex.app.TestBackend;
import com.valravex.app.persistence.NotificationDataSource;
import com.valravex.app.server.cuzz.CuzzConnectionClient;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SocialNotificationsJobsTest {

  @BeforeClass public static void backend() throws Exception {
    TestBackend.start();
  }

  @Before @After public void reset() throws Exception {
    ChatTestSupport.reset();
  }

  @Test public void youRock() throws Exception {
    Peer me = register("ana");
    Peer other = register("luis");
    logIn(me);
    DeviceContacts.install();
    final Activity main = Start.boot();
    waitFor(() -> runCuzzServices() > 0);
    waitFor(() -> CuzzConnectionClient.getInstance().isConnected());
    rest("PUT", "notifications/yourocks_group", "token", me.token, "number", "1");
    String icon = com.valravex.app.SocialTestSupport.createIcon(me, "gato", true);
    rest("PUT", "icon/yourock", "token", other.token, "icon_id", icon);
    waitFor(() -> new NotificationDataSource().countUnreadNotifications() >= 1); Thread.sleep(500); shadowOf(android.os.Looper.getMainLooper()).idle(); System.out.println("COUNT " + new NotificationDataSource().countUnreadNotifications() + " " + new NotificationDataSource().getLastestNotifications());
    NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    System.out.println("NOTIFS " + shadowOf(nm).getAllNotifications());
  }
}
