/*
 * Runs the sign-up and login flow end to end on Robolectric against a shared test backend. Each
 * test boots the app with Start.boot, enters a phone number, and waits for the step fragment the
 * flow moves to. It then fills in that step and checks either the screen's own field errors or
 * what reached the server and the local preferences. Tap objects opened on a backend path record
 * the request bodies sent there, so a test can read the last one or check that none was sent;
 * try-with-resources closes them. Support state is reset around every test, so accounts and
 * contacts from one test do not reach the next.
 */
package com.valravex.app.ui.authentication.v2;

import static com.valravex.app.TestBackend.waitFor;
import static com.valravex.app.ui.authentication.v2.CredentialsSteps.aboutYou;
import static com.valravex.app.ui.authentication.v2.CredentialsSteps.enterPhone;
import static com.valravex.app.ui.authentication.v2.CredentialsSteps.error;
import static com.valravex.app.ChatTestSupport.get;
import static com.valravex.app.ui.authentication.v2.CredentialsSteps.next;
import static com.valravex.app.ui.authentication.v2.CredentialsSteps.password;
import static com.valravex.app.ui.authentication.v2.CredentialsSteps.step;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBarActivity;

import com.valravex.app.ChatTestSupport;
import com.valravex.app.ChatTestSupport.Peer;
import com.valravex.app.DeviceContacts;
import com.valravex.app.R;
import com.valravex.app.Start;
import com.valravex.app.TestBackend;
import com.valravex.app.icons.IconsModule;
import com.valravex.app.managers.PreferencesManager;
import com.valravex.app.managers.SettingsManager;
import com.valravex.app.model.Chat;
import com.valravex.app.model.ChatDatabaseHandler;
import com.valravex.app.model.CuzzContact;
import com.valravex.app.persistence.FriendsDataSource;
import com.valravex.app.ui.chats.ChatsListFragment;
import com.valravex.app.ui.chats.MainActivity;
import com.valravex.app.ui.tutorial.TutorialFirstActivity;
import com.valravex.app.ui.contact.ContactsSupport;
import com.valravex.backend.Tap;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign-up and login through CredentialsActivity's steps. */
@RunWith(RobolectricTestRunner.class)
public class CredentialsJobsTest {

  /**
   * Phone number for new sign-ups, read and then incremented at each use so no two sign-ups in a
   * run share a number. It is static, so the count carries across the tests of the class: the
   * first use enters 655000000 and the next 655000001.
   */
  private static int sNumber = 655000000;

  /**
   * Started once for the class; tests also pass TestBackend.start() to Tap.on to name the backend
   * to listen on.
   */
  @BeforeClass public static void backend() throws Exception {
    TestBackend.start();
  }

  /**
   * Runs both before and after each test, so state left by a failed test is cleared before the
   * next one starts.
   */
  @Before @After public void reset() throws Exception {
    ContactsSupport.reset();
    ChatTestSupport.reset();
  }

  /** A new number: the account is made with the registration token, then the session takes over. */
  @Test public void newNumberSignsUpAndGoesOnToTheTutorial() throws Exception {
    DeviceContacts.install();
    // Built from sNumber before the post-increment in enterPhone, so the user name carries the
    // same digits as the phone number that signs up.
    String user = "lucia" + sNumber;
    // Both taps are opened before boot so they record every body the registration data step and
    // post_login receive during the whole flow.
    try (Tap data = Tap.on(TestBackend.start(), "user/registration/gamma/step/data", 0);
         Tap postLogin = Tap.on(TestBackend.start(), "user/post_login", 0)) {
      final Activity a = Start.boot();
      waitFor(() -> IconsModule.newIconDataSource().getIconsById("d14") != null); // the tutorial's icon
      enterPhone(a, "ES", "" + sNumber++);
      waitFor(() -> step(a) instanceof AboutUserFragment);
      // Only the birth year is given here; the full date and the gender asserted below are
      // whatever the step sends for these inputs.
      aboutYou(a, user, "secreto1", user + "@chatservice.example", 1990);

      Activity top = next(a);

      assertTrue(top instanceof TutorialFirstActivity);
      // The stored session token is used to fetch the profile from the server, which shows the
      // token is live and belongs to the new user.
      String session = PreferencesManager.getToken();
      JSONObject profile = get("profile", "token", session).getJSONObject("data");
      assertEquals(user, profile.getString("display_name"));
      assertEquals("1990-05-17", data.last().get("date_of_birth"));
      assertEquals("Female", data.last().get("gender"));
      // The data step carried its own token, distinct from the session: that is the registration
      // token the session replaces, while post_login gets the session token.
      assertNotNull(data.last().get("token"));
      assertNotEquals(session, data.last().get("token"));
      assertEquals(session, postLogin.last().get("token"));
      // Once the session takes over, the registration token is no longer kept in preferences.
      assertNull(PreferencesManager.getRegistrationToken());
    }
  }

  /** A registered number: a wrong password shows the field's error, the right one the chats. */
  @Test public void registeredNumberLogsInWithThePassword() throws Exception {
    DeviceContacts.install();
    // The account is created on the backend directly, so the number is already registered when it
    // is entered and the flow goes to the password step.
    Peer peer = ChatTestSupport.register("hugo");
    final Activity a = Start.boot();
    enterPhone(a, "ES", peer.phone);
    waitFor(() -> step(a) instanceof PasswordFragment);

    // A wrong password puts its error on the password field and stores no session token.
    password(a, "incorrecta1");
    waitFor(() -> error(a, R.id.editText2) != null);
    assertEquals("Contraseña incorrecta", error(a, R.id.editText2).toString());
    assertNull(PreferencesManager.getToken());

    // The second attempt reuses the same password step without entering the number again.
    password(a, peer.password);
    Activity top = next(a);

    assertTrue(top instanceof MainActivity);
    assertEquals("Chats", ((ActionBarActivity) top).getSupportActionBar().getTitle());
    assertTrue(((FragmentActivity) top).getSupportFragmentManager()
        .findFragmentById(R.id.main_content_frame) instanceof ChatsListFragment);
    assertEquals(peer.username, get("profile", "token", PreferencesManager.getToken())
        .getJSONObject("data").getString("display_name"));
  }

  /** An empty number is the screen's own check; nothing is sent. */
  @Test public void emptyNumberIsCheckedOnTheScreen() throws Exception {
    // The tap on the start step proves that the empty number never leaves the device.
    try (Tap start = Tap.on(TestBackend.start(), "user/registration/gamma/step/start", 0)) {
      Activity a = Start.boot();
      enterPhone(a, "ES", "");
      // An always-true condition only gives pending work one pass, so a request sent
      // asynchronously would already show in the tap.
      TestBackend.waitFor(() -> true);

      assertEquals("Número de teléfono no válido", error(a, R.id.checkphone_edittext1).toString());
      assertTrue(step(a) instanceof CheckPhoneFragment);
      assertTrue(start.calls.isEmpty());
    }
  }

  /** The screen's own age check, then the replacement's taken username and e-mail. */
  @Test public void aboutYouShowsEachFieldsError() throws Exception {
    // A second account whose username and e-mail serve below as the values already taken.
    Peer other = ChatTestSupport.register("nora");
    final Activity a = Start.boot();
    enterPhone(a, "ES", "" + sNumber++);
    waitFor(() -> step(a) instanceof AboutUserFragment);
    String user = "pablo" + sNumber;

    // The data tap is scoped to the age check alone, since the later submissions are meant to
    // reach the server.
    try (Tap data = Tap.on(TestBackend.start(), "user/registration/gamma/step/data", 0)) {
      // The birth year is the current year minus 12, so the user is at most 12, below the 13 in
      // the error, and the screen refuses it without sending the data step.
      aboutYou(a, user, "secreto1", user + "@chatservice.example", java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 12);
      TestBackend.waitFor(() -> true);
      assertEquals("Debes tener al menos 13 años", error(a, R.id.editText4).toString());
      assertTrue(data.calls.isEmpty());
    }

    // With a valid age, only the username now clashes, and the server's answer places its error on
    // the username field.
    aboutYou(a, other.username, "secreto1", user + "@chatservice.example", 1990);
    waitFor(() -> error(a, R.id.editText) != null);
    assertEquals("Este nombre de usuario ya está en uso", error(a, R.id.editText).toString());

    String taken = other.username + "@chatservice.example";
    // A free username but a taken e-mail; the error quotes the address back and offers to log in
    // instead.
    aboutYou(a, user, "secreto1", taken, 1990);
    waitFor(() -> error(a, R.id.editText3) != null);
    assertEquals("El correo " + taken + " ya está registrado. ¿Quieres iniciar sesión?", error(a, R.id.editText3).toString());
    assertTrue(step(a) instanceof AboutUserFragment);
    assertNull(PreferencesManager.getToken());
  }

  /** Groups, blocked users, sounds and push settings come from user/post_login; contacts are synced. */
  @Test public void postLoginStoresWhatTheAccountHasOnTheServer() throws Exception {
    // Four accounts: the one that logs in, a group member, a user to block, and one who appears in
    // the device contacts.
    Peer me = ChatTestSupport.register("irene"), friend = ChatTestSupport.register("olga"),
        blocked = ChatTestSupport.register("raul"), contact = ChatTestSupport.register("sara");
    // The group id comes back as a string in the response data and is parsed to a long further
    // down to find the local chat.
    String group = ChatTestSupport.rest("POST", "groups", "token", me.token, "title", "Cena del viernes",
        "users", "" + friend.id).getJSONObject("data").getString("id");
    // Everything from here to the contacts install is set on the server for this account before
    // the app ever logs in, so any of it found locally afterwards must have come from post_login.
    ChatTestSupport.rest("PUT", "notifications/stop", "token", me.token, "for_group", "1", "id", group);
    ChatTestSupport.rest("PUT", "contacts/block", "token", me.token, "idUser", "" + blocked.id);
    // The social flag separates the two tones: 0 sets the message tone and 1 the social tone,
    // which the test expects at positions 5 and 7.
    ChatTestSupport.rest("PUT", "notifications/sound_filename", "token", me.token, "filename", "soda.mp3", "social", "0");
    ChatTestSupport.rest("PUT", "notifications/sound_filename", "token", me.token, "filename", "ufo.mp3", "social", "1");
    ChatTestSupport.rest("PUT", "notifications/social/stop", "token", me.token, "type", "friend"); // the app names its trending icons "friend"
    ChatTestSupport.rest("PUT", "notifications/yourocks_group", "token", me.token, "number", "5");
    // The contact is stored with the country prefix and a space before the registered phone, so
    // the sync has to match it to the server account.
    DeviceContacts.install(new String[] {"Sara", "+34 " + contact.phone});

    final Activity a = Start.boot();
    enterPhone(a, "ES", me.phone);
    waitFor(() -> step(a) instanceof PasswordFragment);
    password(a, me.password);
    assertTrue(next(a) instanceof MainActivity);

    Chat chat = new ChatDatabaseHandler().getConversationByChatId(Long.parseLong(group), true);
    assertEquals("Cena del viernes", chat.getDisplayName());
    assertTrue(chat.isSilenced());
    assertTrue(new FriendsDataSource().isBlockedContactById(blocked.id));
    assertEquals(5, PreferencesManager.getCurrentRingMessageTonePosition());
    assertEquals(7, PreferencesManager.getCurrentSocialRingTonePosition());
    // Only the "friend" social type was stopped, so the trending-icons setting is off while the
    // new-friends setting stays on.
    assertFalse(SettingsManager.getBooleanSetting(SettingsManager.SETTING_MY_TRENDING_ICONS));
    assertTrue(SettingsManager.getBooleanSetting(SettingsManager.SETTING_NEW_FRIENDS));
    // The group notification count is kept as the string "5", as it was sent.
    assertEquals("5", SettingsManager.getReceivedYourcksNumNotification());
    // Contact sync runs asynchronously after login, so this polls until the synced contact with
    // the server id of that account carries the device book's name "Sara".
    waitFor(() -> {
      for (CuzzContact c : new FriendsDataSource().getAllCuzzContacts()) {
        if (c.getId() == contact.id) return "Sara".equals(c.getDisplayName());
      }
      return false;
    });
  }

  /** user/post_login carries every number of the device's contacts beside the session token. */
  @Test public void postLoginSendsTheDeviceContactsNumbers() throws Exception {
    Peer me = ChatTestSupport.register("ines");
    // One number with a prefix and a space, one bare, to show how each is sent.
    DeviceContacts.install(new String[] {"Sara", "+34 600111222"}, new String[] {"Tomás", "600333444"});
    try (Tap postLogin = Tap.on(TestBackend.start(), "user/post_login", 0)) {
      final Activity a = Start.boot();
      enterPhone(a, "ES", me.phone);
      waitFor(() -> step(a) instanceof PasswordFragment);
      password(a, me.password);
      assertTrue(next(a) instanceof MainActivity);

      assertEquals(PreferencesManager.getToken(), postLogin.last().get("token"));
      // The numbers go out as a JSON array string, exactly as written in the device book and in
      // install order, with prefix and spaces kept.
      assertEquals("[\"+34 600111222\",\"600333444\"]", postLogin.last().get("contacts"));
    }
  }

  /** The links of the password and "about you" steps. */
  @Test public void helpForgotPasswordAndTermsLinks() throws Exception {
    Peer peer = ChatTestSupport.register("teo");
    new File(Environment.getExternalStorageDirectory(), "Cuzz").mkdirs(); // made by the app's earlier use
    final Activity a = Start.boot();
    enterPhone(a, "ES", "" + sNumber++);
    waitFor(() -> step(a) instanceof AboutUserFragment);

    // The terms link opens a dialog in which item 0 leads to the privacy page and item 1 to the
    // conditions page.
    a.findViewById(R.id.textView4).performClick();
    AlertDialog terms = (AlertDialog) ShadowAlertDialog.getLatestDialog();
    shadowOf(terms).clickOnItem(0);
    assertEquals(Uri.parse("http://www.chatservice.example/privacidad"), shadowOf(a).getNextStartedActivity().getData());
    // The dialog is opened again for the second item, and the latest dialog is read afresh.
    a.findViewById(R.id.textView4).performClick();
    shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
    assertEquals(Uri.parse("http://www.chatservice.example/condiciones"), shadowOf(a).getNextStartedActivity().getData());
    // The help icon of the about-you step sends a help e-mail whose subject is about creating the
    // account.
    a.findViewById(R.id.imageView3).performClick();
    assertHelpEmail(shadowOf(a).getNextStartedActivity(), "Ayuda para crear mi cuenta");

    // Back from the about-you step returns to the phone step; the registered number entered next
    // then leads to the password step and its links.
    a.onBackPressed();
    TestBackend.waitFor(() -> step(a) instanceof CheckPhoneFragment);
    enterPhone(a, "ES", peer.phone);
    waitFor(() -> step(a) instanceof PasswordFragment);
    a.findViewById(R.id.textView2).performClick();
    Intent forgot = shadowOf(a).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, forgot.getAction());
    assertEquals(Uri.parse("http://www.chatservice.example/recuperar-contrasena"), forgot.getData());
    a.findViewById(R.id.linearLayout1).performClick();
    assertHelpEmail(shadowOf(a).getNextStartedActivity(), "Ayuda para entrar en mi cuenta");
  }

  /**
   * Checks that a help e-mail was offered through a chooser: the wrapped intent is an RFC 822
   * message to support with the given subject. An attached report file must name the OS.
   */
  private static void assertHelpEmail(Intent chooser, String subject) throws Exception {
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals("message/rfc822", email.getType());
    assertEquals("soporte@chatservice.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    assertEquals(subject, email.getStringExtra(Intent.EXTRA_SUBJECT));
    Uri report = email.getParcelableExtra(Intent.EXTRA_STREAM);
    // The stream URI's path is read as a local file, so this holds only when the report is
    // attached by a file URI.
    String text = new String(Files.readAllBytes(new File(report.getPath()).toPath()), "UTF-8");
    assertTrue(text.contains("OS NAME: Android"));
  }
}
