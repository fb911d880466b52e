/*
 * Checks the app's work off the screens: boot with a stored login, the retry limit on system/auth,
 * push registration and its token at login, device boot, presence timing, batched usage
 * statistics, and the forced logout after failed logins. Taps on backend endpoints record the
 * parameters the app sends. restartProcess reruns App.onCreate over the stored data, so start-up
 * paths can run again without a new sandbox.
 */
package com.valravex.app.managers;

import static com.valravex.app.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.valravex.app.ChatTestSupport;
import com.valravex.app.ChatTestSupport.Peer;
import com.valravex.app.DeviceContacts;
import com.valravex.app.ProcessSupport;
import com.valravex.app.R;
import com.valravex.app.Start;
import com.valravex.app.TestBackend;
import com.valravex.app.model.AnalyticIconModel;
import com.valravex.app.persistence.AnalyticsDataSource;
import com.valravex.app.server.cuzz.CuzzConnectionClient;
import com.valravex.app.services.CuzzService;
import com.valravex.app.ui.App;
import com.valravex.app.ui.authentication.v2.CheckPhoneFragment;
import com.valravex.app.ui.chats.MainActivity;
import com.valravex.app.ui.contact.ContactsSupport;
import com.valravex.backend.Tap;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The app's background work: boot, push registration, device boot, presence, statistics, session end. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

  @BeforeClass public static void backend() throws Exception {
    TestBackend.start();
  }

  /**
   * Runs before and after each test, so no login or contact state carries over between tests.
   */
  @Before @After public void reset() throws Exception {
    ContactsSupport.reset();
    ChatTestSupport.reset();
  }

  /** The process starting again: the app's singletons go, what it stored stays, App.onCreate runs. */
  private static void restartProcess() throws Exception {
    ChatTestSupport.reset();
    // defaultUEH is read before onCreate reruns and written back afterwards, so the handler in
    // that field is the same before and after the restart.
    Object handedOn = ProcessSupport.field(App.class, null, "defaultUEH");
    ((App) RuntimeEnvironment.getApplication()).onCreate();
    ProcessSupport.setField(App.class, null, "defaultUEH", handedOn); // as reset() leaves it
  }

  /** App.onCreate with a stored login fetches system/auth, starts CuzzService, connects the chat socket. */
  @Test public void bootWithAStoredLoginConnectsTheChat() throws Exception {
    ChatTestSupport.logIn(ChatTestSupport.register("bruno"));
    try (Tap auth = Tap.on(TestBackend.start(), "system/auth", 0)) {
      restartProcess();

      // At least one CuzzService start must be run before the chat socket can connect.
      waitFor(() -> ChatTestSupport.runCuzzServices() > 0);
      waitFor(() -> CuzzConnectionClient.getInstance().isConnected());
      // The token sent with system/auth must be the one stored at login.
      assertEquals(PreferencesManager.getToken(), auth.last().get("token"));
    }
  }

  /** Rule: system/auth answered with an unexpected error is asked once more, not twice. */
  @Test public void systemAuthIsRetriedOnceOnAnUnexpectedError() throws Exception {
    ChatTestSupport.logIn(ChatTestSupport.register("celia"));
    try (Tap auth = Tap.on(TestBackend.start(), "system/auth", 1)) {
      ChatManager.get().init();
      // Two calls in this round: the first request and its one retry.
      waitFor(() -> auth.calls.size() == 2);
      waitFor(() -> ChatTestSupport.runCuzzServices() > 0);
    }
    try (Tap auth = Tap.on(TestBackend.start(), "system/auth", 2)) {
      ChatManager.get().init();
      waitFor(() -> auth.calls.size() == 2);
      // A pause plus one more looper pass gives a third call time to show up; the count must still
      // be two.
      Thread.sleep(300);
      waitFor(() -> true);
      assertEquals(2, auth.calls.size());
    }
  }

  /** The launcher registers with the Play Services stand-in; the id goes as notif_token at login. */
  @Test public void pushRegistrationIdIsStoredAndSentAtLogin() throws Exception {
    Start.boot();
    waitFor(() -> !PreferencesManager.getGcmToken().isEmpty() && PreferencesManager.getAppVersion() != -1); // saved one after the other
    Application app = RuntimeEnvironment.getApplication();
    // The stored app version must equal the installed package's versionCode.
    assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode,
        PreferencesManager.getAppVersion());

    try (Tap login = Tap.on(TestBackend.start(), "user/login", 0)) {
      ChatTestSupport.logIn(ChatTestSupport.register("dario"));
      // The registration id saved at boot must reach the server as notif_token in the login
      // request.
      assertEquals(PreferencesManager.getGcmToken(), login.last().get("notif_token"));
    }
  }

  /** BOOT_COMPLETED reaches BootReceiver, which connects the chat service under a wake lock. */
  @Test public void deviceBootConnectsTheChat() throws Exception {
    ChatTestSupport.logIn(ChatTestSupport.register("elsa"));
    Application app = RuntimeEnvironment.getApplication();

    app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

    waitFor(() -> shadowOf(app).peekNextStartedService() != null);
    // The started service intent must carry the WAKE_LOCK extra set to true.
    assertTrue(shadowOf(app).peekNextStartedService().getBooleanExtra(CuzzService.WAKE_LOCK, false));
    ChatTestSupport.runCuzzServices();
    waitFor(() -> CuzzConnectionClient.getInstance().isConnected());
  }

  /** chat/active while the app is in the foreground, chat/inactive 2 s after it leaves. */
  @Test public void presenceFollowsTheForeground() throws Exception {
    DeviceContacts.install();
    final Peer me = ChatTestSupport.register("fede"), other = ChatTestSupport.register("gala");
    ChatTestSupport.logIn(me);

    ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
    // Presence is read from the other user's side, through chat/last_seen for this user.
    waitFor(() -> "on".equals(lastSeen(other, me).getString("code")));

    main.pause().stop();
    // 1900 ms after leaving the foreground the status is still "on"; 200 ms more makes 2100 ms,
    // past the 2 s delay, so "off" follows.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
    assertEquals("on", lastSeen(other, me).getString("code"));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    waitFor(() -> "off".equals(lastSeen(other, me).getString("code")));
  }

  private static JSONObject lastSeen(Peer who, Peer of) throws Exception {
    return ChatTestSupport.get("chat/last_seen", "token", who.token, "idUser", "" + of.id).getJSONObject("data");
  }

  /** Icon events are stored and go to statistics in one batch once 30 are held. */
  @Test public void usageStatisticsAreSentInBatchesOf30() throws Exception {
    ChatTestSupport.logIn(ChatTestSupport.register("hector"));
    final AnalyticsDataSource stored = new AnalyticsDataSource();
    // made once per process: give it this test's database
    ProcessSupport.setField(null, ProcessSupport.field(CuzzAnalyticsManager.class, null, "db"), "db", DbManager.getDb());

    try (Tap statistics = Tap.on(TestBackend.start(), "statistics", 0)) {
      for (int i = 1; i <= 30; i++) {
        AnalyticIconModel icon = new AnalyticIconModel();
        // Icon ids run from 101 to 130, so the 30th and last event has id "130".
        icon.setIdIcon("" + (100 + i));
        icon.setKeyword("hola");
        CuzzAnalyticsManager.get().statisticsCuzz(CuzzAnalyticsManager.EVENT_GALLERY_DETAIL, icon, "1", "" + i);
        final int n = i;
        // Each round waits until this event is stored, or until a batch has already gone out.
        waitFor(() -> stored.getAnalytics().size() == n || !statistics.calls.isEmpty());
        if (i < 30) {
          // The first 29 events must not trigger any statistics request.
          assertTrue(statistics.calls.isEmpty());
        }
      }
      // The stored events are deleted once the batch is sent, so an empty table marks the end of
      // the send.
      waitFor(() -> stored.getAnalytics().isEmpty());

      assertEquals(1, statistics.calls.size());
      JSONArray sent = new JSONArray(statistics.last().get("stats"));
      assertEquals(30, sent.length());
      // The last entry of the batch holds the 30th event, with the event code and icon id checked
      // here.
      assertEquals("gid", sent.getJSONObject(29).getString("e"));
      assertEquals("130", sent.getJSONObject(29).getString("i"));
      assertEquals(PreferencesManager.getToken(), statistics.last().get("token"));
    }
  }

  /**
   * The end of the re-login loop: the session expired and the password was changed on
   * another device; the permanent login and three password logins fail, then the user is logged
   * out and the app is back at the phone step.
   */
  @Test public void forcedReloginAfterThreeFailedLoginsReturnsToThePhoneStep() throws Exception {
    DeviceContacts.install();
    Peer me = ChatTestSupport.register("ines");
    ChatTestSupport.logIn(me);
    // A second login gives a separate session token, used only to change the password, so the
    // password the app holds no longer works.
    String elsewhere = ChatTestSupport.rest("POST", "user/login", "username", me.username, "password", me.password)
        .getJSONObject("data").getString("session_token");
    ChatTestSupport.rest("POST", "user/change_password", "token", elsewhere, "password", "nueva123");
    // The stored token is replaced with one the server never issued, so the permanent login at
    // restart fails.
    PreferencesManager.saveToken("caducado");

    try (Tap perm = Tap.on(TestBackend.start(), "user/permanent/login", 0);
         Tap login = Tap.on(TestBackend.start(), "user/login", 0)) {
      restartProcess();
      Application app = RuntimeEnvironment.getApplication();
      // The app starts an activity only at the end of the failed logins, so this wait marks the
      // end of the loop.
      waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);

      assertEquals(1, perm.calls.size());
      // One permanent login, then three password logins, before the user is logged out.
      assertEquals(3, login.calls.size());
      assertNull(PreferencesManager.getToken());
      Intent relaunch = shadowOf(app).getNextStartedActivity();
      // The relaunch is started with FLAG_ACTIVITY_NEW_TASK.
      assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
      // With no token, MainActivity starts another activity; that activity's class is read from
      // the intent's component and launched in turn, which must show the phone step.
      Activity main = Start.launch(MainActivity.class, relaunch);
      Intent next = shadowOf(main).getNextStartedActivity();
      Activity credentials = Start.launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
      assertTrue(((FragmentActivity) credentials).getSupportFragmentManager()
          .findFragmentById(R.id.fragment_container) instanceof CheckPhoneFragment);
    }
  }
}
