/*
 * Runs the contacts jobs end to end under Robolectric: each test installs a device address book,
 * logs a registered user in, boots the app through ContactsSupport.start, which waits for the
 * first sync, and opens the Contacts section from the drawer. Results are read from the rows of
 * the two tabs, tab 0 listing cards whose numbers belong to registered users and tab 1 the rest.
 * Tests cover syncs from the menu and from a pull-down, batching and number formats, retries and
 * failure, opening a chat, SMS invitations, the share chooser and status icons. Reset runs before
 * and after each test because the sync state lives in statics.
 */
package com.valravex.app.ui.contact;

import static com.valravex.app.TestBackend.waitFor;
import static com.valravex.app.ui.contact.ContactsSupport.freeNumber;
import static com.valravex.app.ui.contact.ContactsSupport.names;
import static com.valravex.app.ui.contact.ContactsSupport.openContacts;
import static com.valravex.app.ui.contact.ContactsSupport.page;
import static com.valravex.app.ui.contact.ContactsSupport.row;
import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valravex.app.ChatTestSupport;
import com.valravex.app.ChatTestSupport.Peer;
import com.valravex.app.DeviceContacts;
import com.valravex.app.R;
import com.valravex.app.TestBackend;
import com.valravex.app.managers.ChatManager;
import com.valravex.app.ui.chats.ChatActivity;
import com.valravex.app.ui.chats.MainActivity;
import com.valravex.app.ui.gallery.RotatingView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** The contacts jobs, from the start through the Contacts section. */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobsTest {

  @BeforeClass
  public static void backend() throws Exception {
    TestBackend.start();
  }

  /**
   * The contacts reset waits for a running sync to end before it clears the static lists that sync
   * would write.
   */
  @Before
  @After
  public void reset() throws Exception {
    ContactsSupport.reset();
    ChatTestSupport.reset();
  }

  @Test
  public void phoneBookSyncSplitsContactsAndRefreshesSyncAgain() throws Exception {
    Peer me = ChatTestSupport.register("ana");
    Peer luis = ChatTestSupport.register("luis");
    String pepeNumber = freeNumber();
    // The number is written with a country code, a space and a dash, so matching must ignore
    // format: a number 612345678 becomes "+34 612 345-678".
    String[] luisCard = {"Luis", "+34 " + luis.phone.substring(0, 3) + " " + luis.phone.substring(3, 6) + "-" + luis.phone.substring(6)};
    // freeNumber returns a number no user owns, so this card lands in the without-app tab.
    String[] pepeCard = {"Pepe", pepeNumber};
    MainActivity main = ContactsSupport.start(me, luisCard, pepeCard);
    ContactsFragment contacts = openContacts(main);
    // Only tab 0 is polled; the same sync fills tab 1, so a plain assertion follows.
    waitFor(() -> names(contacts, 0).equals(singletonList("Luis")));
    assertEquals(singletonList("Pepe"), names(contacts, 1));

    // Pepe joins; the refresh action syncs again
    ChatTestSupport.register("pepe", pepeNumber);
    shadowOf(main).clickMenuItem(R.id.refresh_menu_icon);
    waitFor(() -> names(contacts, 0).equals(asList("Luis", "Pepe")));
    assertEquals(asList(), names(contacts, 1));

    // a new card in the phone book; pulling the list down syncs again
    DeviceContacts.install(luisCard, pepeCard, new String[] {"Marta", freeNumber()});
    // Sends a drag gesture down the list of tab 0, which starts another sync.
    pull(page(contacts, 0));
    waitFor(() -> names(contacts, 1).equals(singletonList("Marta")));
    assertEquals(asList("Luis", "Pepe"), names(contacts, 0));
  }

  @Test
  public void syncGoesInBatchesOf100AndMatchesNumbersWrittenAnyWay() throws Exception {
    Peer me = ChatTestSupport.register("ana");
    Peer[] known = {ChatTestSupport.register("luis"), ChatTestSupport.register("marta"), ChatTestSupport.register("pepe")};
    // Three spellings: a "0034 " prefix with groups of 3, 2, 2 and the rest, a "(+34) " prefix
    // with one dash, and the grouped number alone.
    String[] written = {"0034 " + spaced(known[0].phone), "(+34) " + known[1].phone.substring(0, 3) + "-"
        + known[1].phone.substring(3), spaced(known[2].phone)};
    List<String[]> book = new ArrayList<>();
    List<String> strangers = new ArrayList<>();
    // Zero-padded names make sorted order and insertion order agree, so tab 1 can be compared with
    // the strangers list as built.
    for (int i = 0; i < 150; i++) {
      strangers.add(String.format("Desconocido %03d", i));
      book.add(new String[] {strangers.get(i), freeNumber()});
    }
    // The inserts make 153 cards: the first known card at index 0, the second at 120, after the
    // first 100-card batch, and the third at 152, the last card of a 53-card second batch.
    book.add(0, new String[] {"Luis", written[0]});     // first batch
    book.add(120, new String[] {"Marta", written[1]});  // second batch
    book.add(new String[] {"Pepe", written[2]});        // last of the second batch

    // The String[0][] argument yields the String[][] that start's varargs parameter takes.
    MainActivity main = ContactsSupport.start(me, book.toArray(new String[0][]));
    ContactsFragment contacts = openContacts(main);
    waitFor(() -> names(contacts, 0).equals(asList("Luis", "Marta", "Pepe")));
    assertEquals(strangers, names(contacts, 1));
  }

  @Test
  public void failedSyncIsRetriedWithGrowingWaitsThenReportedAndTheListsStay() throws Exception {
    Peer me = ChatTestSupport.register("ana");
    Peer luis = ChatTestSupport.register("luis");
    String[] luisCard = {"Luis", luis.phone};
    MainActivity main = ContactsSupport.start(me, luisCard);
    ContactsFragment contacts = openContacts(main);
    waitFor(() -> names(contacts, 0).equals(singletonList("Luis")));

    // lockOut leaves the app with a token the backend rejects, so every try of the next sync
    // fails.
    ContactsSupport.lockOut(me);
    // The new card would land in tab 1 if any try succeeded; an empty tab 1 afterwards shows the
    // old lists stayed.
    DeviceContacts.install(luisCard, new String[] {"Marta", freeNumber()});
    shadowOf(main).clickMenuItem(R.id.refresh_menu_icon);
    // Elapsed time is taken from SystemClock, the clock Robolectric's looper drives, so the retry
    // waits are measured on it.
    long start = SystemClock.uptimeMillis();
    String error = main.getString(R.string.generic_network_error);
    // The toast must show the generic network error string once the retries are used up.
    waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()), Duration.ofMillis(500), 30);
    assertEquals(error, ShadowToast.getTextOfLatestToast());
    // 0 + 0 + 5 + 10 + 15 + 20 = 50 s, the least time six tries can take.
    assertTrue(SystemClock.uptimeMillis() - start >= 50000); // six tries, waits of 0, 0, 5, 10, 15 and 20 s
    assertEquals(singletonList("Luis"), names(contacts, 0));
    assertEquals(asList(), names(contacts, 1));
  }

  /**
   * Groups a number as 3, 2, 2 and the rest, e.g. "612345678" becomes "612 34 56 78"; needs at
   * least 7 characters.
   */
  private static String spaced(String phone) {
    return phone.substring(0, 3) + " " + phone.substring(3, 5) + " " + phone.substring(5, 7) + " " + phone.substring(7);
  }

  @Test
  public void tappingAContactOpensItsChat() throws Exception {
    Peer me = ChatTestSupport.register("ana");
    Peer luis = ChatTestSupport.register("luis");
    MainActivity main = ContactsSupport.start(me, new String[] {"Luis", luis.phone});
    ContactsFragment contacts = openContacts(main);
    waitFor(() -> names(contacts, 0).equals(singletonList("Luis")));
    // The row's user_state view is a RotatingView whose icon is set once the contact's status has
    // loaded.
    RotatingView status = (RotatingView) row(page(contacts, 0), "Luis").findViewById(R.id.user_state);
    waitFor(() -> status.getIcon() != null);
    assertEquals("d1", status.getIcon().getIconId()); // Luis set no status: a new user's basic icon

    // Taps the row and launches the ChatActivity that the tap started.
    ChatActivity chat = ContactsSupport.openChat(main, contacts, "Luis");

    // The intent's id selects the conversation in ChatManager; with no extra the -1 default is
    // looked up instead.
    long chatId = chat.getIntent().getLongExtra(ChatActivity.EXTRA_ID, -1);
    assertEquals(luis.id, ChatManager.get().getConversation(chatId).getChatId());
    // The action bar shows the contact's name in capitals.
    assertEquals("LUIS", ((TextView) chat.findViewById(R.id.action_bar_title)).getText().toString());
  }

  @Test
  public void inviteBySmsSendsTheInvitationWithTheAppUrl() throws Exception {
    // Registered before the app starts, so SmsManager can find the service when the invitation is
    // sent.
    ContactsSupport.installSmsService();
    Peer me = ChatTestSupport.register("ana");
    String pepe = freeNumber();
    MainActivity main = ContactsSupport.start(me, new String[] {"Pepe", pepe});
    ContactsFragment contacts = openContacts(main);
    waitFor(() -> names(contacts, 1).equals(singletonList("Pepe")));

    // The invite button belongs to the row in tab 1, the without-app list.
    row(page(contacts, 1), "Pepe").findViewById(R.id.user_invite_button).performClick();
    assertEquals("¿Quieres invitar a Pepe a Valravex por SMS?", ContactsSupport.dialogText(main));
    // The dialog's yes button is found by its text.
    ContactsSupport.clickDialogButton(main, main.getString(R.string.telefono_popup_enviar_sms_boton_si));

    // Robolectric's SmsManager records a multipart send, so its parts are joined before comparing
    // the text.
    ShadowSmsManager.TextMultipartParams sms =
        shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
    assertEquals(pepe, sms.getDestinationAddress());
    assertEquals("¡Únete a Valravex! http://www.chatservice.example/descargar", String.join("", sms.getParts()));
  }

  @Test
  public void shareButtonsOfBothTabsOfferTheInvitationToTheChooser() throws Exception {
    // Started with no cards, so both tabs are empty yet each still shows its share button.
    MainActivity main = ContactsSupport.start(ChatTestSupport.register("ana"));
    ContactsFragment contacts = openContacts(main);
    // Each click starts one chooser, and getNextStartedActivity consumes it, so each pass checks
    // only its own intent.
    for (int tab = 0; tab < 2; tab++) {
      page(contacts, tab).findViewById(R.id.share_friends_cuzz_button).performClick();
      Intent chooser = shadowOf(main).getNextStartedActivity();
      assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
      // The chooser wraps the send intent in EXTRA_INTENT.
      Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
      assertEquals(Intent.ACTION_SEND, send.getAction());
      assertEquals("text/plain", send.getType());
      assertEquals("Chatea conmigo con icons en Valravex: http://www.chatservice.example/descargar",
          send.getStringExtra(Intent.EXTRA_TEXT));
    }
  }

  @Test
  public void statusIconSpinsOnTapAndOpensItsDetailOnLongPress() throws Exception {
    Peer me = ChatTestSupport.register("ana");
    Peer luis = ChatTestSupport.register("luis");
    // The status icon is created and set on the backend before the app starts, so the first sync
    // sees it.
    ContactsSupport.setStatusIcon(luis, "playa");
    MainActivity main = ContactsSupport.start(me, new String[] {"Luis", luis.phone});
    ContactsFragment contacts = openContacts(main);
    waitFor(() -> names(contacts, 0).equals(singletonList("Luis")));

    RotatingView status = (RotatingView) row(page(contacts, 0), "Luis").findViewById(R.id.user_state);
    TextView back = (TextView) status.findViewById(R.id.flip_card_back_side_text);
    // Before any tap only the front side shows.
    assertEquals(View.INVISIBLE, back.getVisibility());
    status.performClick();
    // The flip happens within performClick, so it is asserted with no wait.
    assertEquals(View.VISIBLE, back.getVisibility()); // turned over to its keyword
    assertEquals("playa", back.getText().toString());

    status.performLongClick();
    // the dialog shows the author 50 ms after the icon's answer arrives: the main looper's clock goes on
    waitFor(() -> dialogShows(main, "Creado por ", luis.username), Duration.ofMillis(50), 30);
    assertTrue(dialogShows(main, "Palabra: playa"));
  }

  /** Whether a dialog the activity shows has these texts. */
  private static boolean dialogShows(FragmentActivity activity, String... texts) {
    // Only dialog fragments with a created view are searched; returns true as soon as one dialog
    // shows every given text.
    for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
      if (f instanceof DialogFragment && f.getView() != null) {
        List<String> shown = new ArrayList<>();
        collectTexts(f.getView(), shown);
        // Texts must equal whole TextView contents exactly, in any order; partial matches don't
        // count.
        if (shown.containsAll(asList(texts))) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Depth-first walk collecting the text of every shown TextView; isShown also rejects views under
   * a hidden ancestor.
   */
  private static void collectTexts(View view, List<String> texts) {
    if (view instanceof TextView && view.isShown()) {
      texts.add(((TextView) view).getText().toString());
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        collectTexts(((ViewGroup) view).getChildAt(i), texts);
      }
    }
  }

  /** A finger pulling the list down from its top. */
  private static void pull(View page) {
    View layout = page.findViewById(R.id.ptr_layout);
    // Down at y 10, a small move to 40, then a move to half the list's height below the start,
    // then up there, 50 ms apart; an 800 px tall list ends at y 410.
    float x = layout.getWidth() / 2f;
    long t = SystemClock.uptimeMillis();
    layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
    layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, 40, 0));
    layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, 10 + layout.getHeight() / 2f, 0));
    layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, 10 + layout.getHeight() / 2f, 0));
  }
}
