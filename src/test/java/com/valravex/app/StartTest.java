/*
 * Boots the app from a cold start under Robolectric and checks which screen the launcher ends on
 * in three states: no login, a login with the tutorial still due, and a plain login. Every test
 * relies on the backend started once for the class. It also relies on the contact and chat state
 * being cleared around each test, so a login left by one test never changes where the next boot
 * lands.
 */
package com.valravex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBarActivity;

import com.valravex.app.icons.IconsModule;
import com.valravex.app.managers.PreferencesTutorialManager;
import com.valravex.app.ui.authentication.v2.CheckPhoneFragment;
import com.valravex.app.ui.authentication.v2.CredentialsActivity;
import com.valravex.app.ui.chats.ChatsListFragment;
import com.valravex.app.ui.chats.MainActivity;
import com.valravex.app.ui.contact.ContactsSupport;
import com.valravex.app.ui.tutorial.TutorialFirstActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: App, then the launcher MainActivity, as Android runs them. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

  @BeforeClass public static void backend() throws Exception {
    TestBackend.start();
  }

  /**
   * Runs both before and after each test, so even a failing test leaves no stored login for the
   * next one.
   */
  @Before @After public void reset() throws Exception {
    ContactsSupport.reset();
    ChatTestSupport.reset();
  }

  @Test public void freshInstallOpensThePhoneNumberStep() throws Exception {
    Activity activity = Start.boot();

    assertTrue(activity instanceof CredentialsActivity);
    assertTrue(((FragmentActivity) activity).getSupportFragmentManager()
        .findFragmentById(R.id.fragment_container) instanceof CheckPhoneFragment);
    // isShown checks that the container is visible on screen, not only present in the layout.
    assertTrue(activity.findViewById(R.id.fragment_container).isShown());
  }

  @Test public void loggedInWithTheTutorialDueOpensTheTutorial() throws Exception {
    DeviceContacts.install();
    Start.boot(); // the first launch stores the basic icons; the tutorial shows one
    // The second boot opens the tutorial only once this icon is stored, so the test waits for the
    // first launch's fetch instead of depending on its speed.
    TestBackend.waitFor(() -> IconsModule.newIconDataSource().getIconsById("d14") != null);
    ChatTestSupport.logIn(ChatTestSupport.register("tere"));
    PreferencesTutorialManager.saveDisableLoginTutorials(false); // as sign-up leaves it

    Activity activity = Start.boot();

    assertTrue(activity instanceof TutorialFirstActivity);
    assertTrue(activity.findViewById(R.id.tutorial_header).isShown());
  }

  @Test public void loggedInOpensTheChats() throws Exception {
    DeviceContacts.install();
    ChatTestSupport.logIn(ChatTestSupport.register("mateo"));

    Activity activity = Start.boot();

    assertTrue(activity instanceof MainActivity);
    // The title check shows the chats section is the one selected, alongside the fragment check
    // below.
    assertEquals("Chats", ((ActionBarActivity) activity).getSupportActionBar().getTitle());
    assertTrue(((FragmentActivity) activity).getSupportFragmentManager()
        .findFragmentById(R.id.main_content_frame) instanceof ChatsListFragment);
  }
}
