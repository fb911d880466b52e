/*
 * Robolectric tests run in the Spanish locale (the "es" qualifier) against a backend started once
 * per class. They check that a new sign-up gets the three coach screens once, that a login on a
 * fresh install gets none, and that each one-time overlay shows on a user's first visit only. Each
 * test drives screens through the helpers below. signUp and phoneStep begin the flow,
 * throughTutorial walks the coach screens, and overlay reads and closes the latest tutorial
 * dialog. back hands activity results on by hand, and the main looper is idled explicitly wherever
 * a step posts work to it.
 */
package com.valravex.app.ui.tutorial;

import static com.valravex.app.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.valravex.app.ChatTestSupport;
import com.valravex.app.ChatTestSupport.Peer;
import com.valravex.app.DeviceContacts;
import com.valravex.app.ProcessSupport;
import com.valravex.app.R;
import com.valravex.app.Screens;
import com.valravex.app.Start;
import com.valravex.app.TestBackend;
import com.valravex.app.ui.authentication.v2.CredentialsActivity;
import com.valravex.app.ui.authentication.v2.CredentialsSteps;
import com.valravex.app.ui.chats.ChatActivity;
import com.valravex.app.ui.chats.MainActivity;
import com.valravex.app.ui.chats.keyboard.BasicIconsPageFragment;
import com.valravex.app.ui.contact.ContactsSupport;
import com.valravex.app.ui.dialog.TutorialCustomDialog;
import com.valravex.app.ui.gallery.CreateNewIconActivity;
import com.valravex.app.ui.gallery.GalleryFragment;
import com.valravex.app.ui.gallery.RotatingView;
import com.valravex.app.ui.other.WebViewActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The tutorial jobs: the first-run coach screens and the one-time overlays. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es")
public class TutorialJobsTest {

  /**
   * Runs once before any test of the class; every test's sign-up, login and chat calls go to this
   * backend.
   */
  @BeforeClass
  public static void backend() throws Exception {
    TestBackend.start();
  }

  /**
   * Runs both before and after each test, so each test starts from a cleared state and leaves none
   * behind, even when a test fails partway.
   */
  @Before
  @After
  public void reset() throws Exception {
    ContactsSupport.reset();
    ProcessSupport.iconsSaved();
    ChatTestSupport.reset();
    ProcessSupport.reset();
  }

  @Test
  public void newUserSeesThreeCoachScreensThenTheGalleryOnce() throws Exception {
    DeviceContacts.install();
    // The cast holds only when signUp returned an activity started after the main screen; if
    // sign-up went straight to the main screen, it fails with a ClassCastException.
    TutorialFirstActivity first = (TutorialFirstActivity) signUp(ContactsSupport.freeNumber());
    assertEquals("Bienvenido a Valravex", text(first, R.id.tutorial_header));
    // The header's parent background is assumed to be a ColorDrawable; a luminance under 0.2 means
    // a dark colour.
    assertTrue(Color.luminance(((ColorDrawable) ((View) first.findViewById(R.id.tutorial_header).getParent()).getBackground()).getColor()) < 0.2f); // its white text can be read
    RotatingView icon = (RotatingView) first.findViewById(R.id.tutorial_icon);
    // Waits until the flip card has its icon, since a click before that does nothing (see
    // throughTutorial).
    waitFor(() -> icon.getIcon() != null);
    assertEquals("bienvenido", text(icon, R.id.flip_card_back_side_text));
    icon.performClick(); // the icon spins, then the next screen follows
    // Three seconds of simulated time on the main looper let the delayed work posted by the click
    // run, including the start of the next screen.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

    TutorialSecondActivity second = ContactsSupport.follow(first, TutorialSecondActivity.class);
    assertEquals("Chatea con icons en lugar de palabras", text(second, R.id.tutorial_header));
    // A long click, not a tap, is what moves on from the second screen.
    second.findViewById(R.id.tutorial_icon).performLongClick();

    TutorialThirdActivity third = ContactsSupport.follow(second, TutorialThirdActivity.class);
    // The visibility check comes after three simulated seconds, so anything posted with a delay up
    // to then has already run.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    assertEquals(View.VISIBLE, third.findViewById(R.id.linearLayoutYourock).getVisibility());
    third.findViewById(R.id.tutorial_button).performClick();

    MainActivity main = ContactsSupport.follow(third, MainActivity.class);
    assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content_frame) instanceof GalleryFragment);
    // A null next started activity means the main screen launched no further tutorial screen.
    assertNull(shadowOf(main).getNextStartedActivity());

    // the app started again goes straight to its main screen
    assertTrue(Start.boot() instanceof MainActivity);
  }

  @Test
  public void userLoggingInOnANewInstallSeesNoTutorial() throws Exception {
    Peer me = ChatTestSupport.register("ana");
    DeviceContacts.install();
    CredentialsActivity credentials = phoneStep(me.phone);
    // A known number leads to the password field (editText2) without the about-you field
    // (editText4); signUp waits for the opposite.
    waitFor(() -> credentials.findViewById(R.id.editText2) != null && credentials.findViewById(R.id.editText4) == null);
    CredentialsSteps.password(credentials, me.password);
    MainActivity main = ContactsSupport.follow(credentials, MainActivity.class);
    // As in the sign-up test, nothing further is started over the main screen.
    assertNull(shadowOf(main).getNextStartedActivity());
    assertTrue(Start.boot() instanceof MainActivity);
  }

  @Test
  public void overlaysShowOnceEachToANewUser() throws Exception {
    // External storage is reported as mounted for the whole test, before any screen that creates
    // icons is opened.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    Peer luis = ChatTestSupport.register("luis");
    // The device contact "Luis" carries the registered peer's phone, so the chat opened by that
    // name later reaches a real user.
    DeviceContacts.install(new String[] {"Luis", luis.phone});
    MainActivity main = throughTutorial(signUp(ContactsSupport.freeNumber()));
    ContactsSupport.awaitSync();

    // Round 0 expects every overlay. Round 1 repeats the same steps and expects each check to give
    // null, or no double-tap view, proving each overlay shows only once.
    for (int round = 0; round < 2; round++) {
      boolean first = round == 0;
      if (!first) {
        // Only the second round reopens section 1 of the main screen; the first round already
        // starts there after the tutorial.
        ContactsSupport.openSection(main, 1);
      }
      // the gallery's first tab points at where icons are created
      shadowOf(Looper.getMainLooper()).idle();
      // In round 1, null means no TutorialCustomDialog is showing.
      assertEquals(first ? "Crea un icon nuevo con tus fotos" : null, overlay(R.id.title_create_icon_gallery, R.id.createIconTutorialLayout));

      // the trending tab
      ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
      // Passing false jumps without smooth scrolling, so the 100 ms idle that follows is enough
      // for the page change to settle.
      pager.setCurrentItem(1, false); // swiped to the tab
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      assertEquals(first ? "Trending" : null, overlay(R.id.title, R.id.button_trending));
      pager.setCurrentItem(0, false);
      shadowOf(Looper.getMainLooper()).idle();

      // the web image search, from the create cell of the first tab
      GridView mine = (GridView) main.findViewById(R.id.gridview);
      // Position 0 is the create cell; the null view is accepted by performItemClick.
      mine.performItemClick(null, 0, 0);
      // The click opens a dialog fragment whose browser button starts icon creation.
      clickInDialog(main, R.id.button_layout_browser);
      CreateNewIconActivity create = ContactsSupport.follow(main, CreateNewIconActivity.class);
      WebViewActivity search = ContactsSupport.follow(create, WebViewActivity.class);
      assertEquals(first ? "Busca una imagen" : null, overlay(R.id.title1, R.id.button_ok));
      // Back on the search screen finishes it. The results are then handed back in order: search
      // to create, then create to main.
      search.onBackPressed();
      back(create, search);
      back(main, create);

      // a chat, then a tap on an icon of its keyboard
      ChatActivity chat = ContactsSupport.openChat(main, ContactsSupport.openContacts(main), "Luis");
      assertEquals(first ? "Bienvenido al chat" : null, overlay(R.id.title1, R.id.button_close));
      chat.findViewById(R.id.icons_keyboard).performClick();
      GridView icons = basicIcons(chat);
      // The real child view and item id are passed, so the grid's item listener gets the same
      // arguments as a real tap.
      icons.performItemClick(icons.getChildAt(0), 0, icons.getAdapter().getItemId(0));
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
      // The double-tap tutorial is a view in the chat's window, not a dialog, so it is searched
      // for in the decor view.
      View doubleTap = Screens.find(chat.getWindow().getDecorView(), DoubleTapTutorial.class);
      assertEquals(first, doubleTap != null);
      if (first) {
        assertEquals("Toca dos veces un icono", text(doubleTap, R.id.tutorial_header));
        doubleTap.findViewById(R.id.tutorial_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(Screens.find(chat.getWindow().getDecorView(), DoubleTapTutorial.class));
      }
      chat.finish();
    }
  }

  /** The title of the overlay on screen, closed with its close control; null when none shows. */
  private static String overlay(int title, int close) {
    // The latest dialog may be an old one, for example round 0's overlay, already closed; the
    // isShowing check makes that count as none.
    Dialog latest = ShadowDialog.getLatestDialog();
    if (!(latest instanceof TutorialCustomDialog) || !latest.isShowing()) {
      return null;
    }
    // The title is read before the close click, because closing may clear the dialog.
    String text = ((TextView) latest.findViewById(title)).getText().toString();
    latest.findViewById(close).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // A close control that leaves the dialog showing fails the test, so each check also proves the
    // overlay can be dismissed.
    if (latest.isShowing()) {
      throw new AssertionError("overlay not closed");
    }
    return text;
  }

  /** The keyboard's page of basic icons, once it shows them. */
  private static GridView basicIcons(ChatActivity chat) throws Exception {
    // A one-element array lets the lambda hand out the grid, since captured locals must be
    // effectively final.
    GridView[] grid = new GridView[1];
    waitFor(() -> {
      for (android.support.v4.app.Fragment f : chat.getSupportFragmentManager().getFragments()) {
        if (f instanceof BasicIconsPageFragment && f.getView() != null) {
          grid[0] = (GridView) f.getView().findViewById(R.id.gridview);
          // A fixed 480x400 measure and layout make the grid create its child views. Without that,
          // getChildCount stays 0 and waitFor never sees the grid as ready.
          grid[0].measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
              View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
          grid[0].layout(0, 0, 480, 400);
        }
      }
      return grid[0] != null && grid[0].getChildCount() > 0;
    });
    return grid[0];
  }

  /** Hands the result of a finished activity back to the one that started it, as Android does. */
  private static void back(Activity to, Activity finished) {
    // The finished activity must already have called finish, for example through onBackPressed.
    assertTrue(finished.isFinishing());
    // This takes the next intent that `to` started for result and replays the finished activity's
    // result code and intent into it. Each call consumes one entry, so results must be handed back
    // in the order the activities were started.
    shadowOf(to).receiveResult(shadowOf(to).getNextStartedActivityForResult().intent,
        shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Idles first so that a dialog fragment shown by the previous click is attached. It clicks in
   * the first dialog fragment that has a view, and fails when there is none.
   */
  private static void clickInDialog(MainActivity main, int id) {
    shadowOf(Looper.getMainLooper()).idle();
    for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
      if (f instanceof android.support.v4.app.DialogFragment && f.getView() != null) {
        f.getView().findViewById(id).performClick();
        return;
      }
    }
    throw new AssertionError("no dialog");
  }

  /**
   * Throws ClassCastException when the id is not a TextView.
   */
  private static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  private static String text(View view, int id) {
    return ((TextView) view.findViewById(id)).getText().toString();
  }

  /** The three coach screens passed as the user does; the main screen they end on. */
  static MainActivity throughTutorial(Activity first) throws Exception {
    // Walks the same steps as the first test without its assertions; only the first screen needs
    // an explicit wait and idle.
    RotatingView icon = (RotatingView) first.findViewById(R.id.tutorial_icon);
    waitFor(() -> icon.getIcon() != null); // a tap before the icon is shown spins nothing
    icon.performClick();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    Activity second = ContactsSupport.follow(first, TutorialSecondActivity.class);
    second.findViewById(R.id.tutorial_icon).performLongClick();
    Activity third = ContactsSupport.follow(second, TutorialThirdActivity.class);
    third.findViewById(R.id.tutorial_button).performClick();
    return ContactsSupport.follow(third, MainActivity.class);
  }

  /** A fresh install: the phone step with a new number, then the about-you step; follows on. */
  static Activity signUp(String phone) throws Exception {
    CredentialsActivity credentials = phoneStep(phone);
    // Only a new number gets the about-you field (editText4); waiting for it makes sign-up fail
    // early for a known number.
    waitFor(() -> credentials.findViewById(R.id.editText4) != null);
    CredentialsSteps.aboutYou(credentials, "nuevo" + phone.substring(3), "secreto1", "nuevo" + phone + "@chatservice.example", 1990);
    MainActivity main = ContactsSupport.follow(credentials, MainActivity.class);
    // If the main screen started another activity, that activity is launched from its intent and
    // returned; otherwise the main screen itself is returned.
    Intent next = shadowOf(main).getNextStartedActivity();
    return next == null ? main : Start.launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
  }

  private static CredentialsActivity phoneStep(String phone) throws Exception {
    // The cast assumes a fresh install boots into the credentials screen; the number is entered
    // with "ES" as its country.
    CredentialsActivity credentials = (CredentialsActivity) Start.boot();
    CredentialsSteps.enterPhone(credentials, "ES", phone);
    return credentials;
  }
}
