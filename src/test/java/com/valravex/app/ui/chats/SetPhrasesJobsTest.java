/*
 * Exercises the set-phrases page of a chat's icons keyboard. Picking a phrase fills the message
 * field, creating one stores it on the server and lists it, and deleting one removes it from both.
 * Phrases are seeded through the REST API. The chat page shows them only after a first visit has
 * downloaded them, which chatWithPhrases handles by opening the page, waiting for the download
 * flag and reopening the chat. Each phrase list has one row ahead of the phrases, so the first
 * phrase is at position 1.
 */
package com.valravex.app.ui.chats;

import static com.valravex.app.Screens.*;
import static com.valravex.app.TestBackend.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.valravex.app.ChatTestSupport;
import com.valravex.app.R;
import com.valravex.app.TestBackend;
import com.valravex.app.ui.contact.ContactsSupport;
import com.valravex.app.managers.PreferencesManager;
import com.valravex.backend.Kept;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Set phrases from a chat's icons keyboard, its "more icons" page. */
@RunWith(RobolectricTestRunner.class)
public class SetPhrasesJobsTest {

  /**
   * Position, among the tab host's children, of the tab that holds the set-phrases button.
   */
  private static final int MORE_ICONS_TAB = 5;

  @BeforeClass public static void backend() throws Exception {
    TestBackend.start();
  }

  /**
   * Runs before and after each test so users and contacts from one test don't carry into the next.
   */
  @Before @After public void reset() throws Exception {
    ChatTestSupport.reset();
    ContactsSupport.reset();
  }

  @Test public void savedPhraseGoesIntoTheMessage() throws Exception {
    Activity main = bootLoggedIn("vera", ChatTestSupport.register("luis"));
    Activity chat = chatWithPhrases(main, "Voy de camino");
    ListView phrases = (ListView) chat.findViewById(R.id.phrase_list);
    assertEquals("Voy de camino", text(row(phrases, 1)));

    // Tapping a phrase row puts its text into the message field. The text is trimmed, so
    // surrounding whitespace is not checked.
    phrases.performItemClick(row(phrases, 1), 1, phrases.getAdapter().getItemId(1));
    assertEquals("Voy de camino", ((EditText) chat.findViewById(R.id.message_field)).getText().toString().trim());
  }

  @Test public void newPhraseIsSavedAndListed() throws Exception {
    Activity main = bootLoggedIn("gema", ChatTestSupport.register("luis"));
    Activity chat = openChat(main, 0);
    final ListView phrases = openPhrases(chat);
    // The new-phrase button starts NewSetPhraseActivity, and sending from its menu finishes it.
    chat.findViewById(R.id.btn_new_set_phrase).performClick();
    Activity create = next(chat);
    assertTrue(create instanceof NewSetPhraseActivity);
    ((EditText) create.findViewById(R.id.write_message_field)).setText("Ahora te llamo");
    shadowOf(create).clickMenuItem(R.id.ic_send);
    assertTrue(create.isFinishing());
    close(create);

    // Two rows: the leading row and the new phrase.
    waitFor(() -> phrases.getAdapter().getCount() == 2);
    showIconsKeyboard(chat); // back in the chat the keyboard is closed: the user opens it again
    assertEquals("Ahora te llamo", text(row(phrases, 1)));
    // The server must keep exactly one phrase for the user, and its stored text must contain the
    // new one.
    Map<Long, String> kept = Kept.phrases(TestBackend.start(), sPeer.id);
    assertEquals(1, kept.size());
    assertTrue(kept.values().iterator().next().contains("Ahora te llamo"));
  }

  @Test public void deletedPhraseLeavesTheListAndTheServer() throws Exception {
    Activity main = bootLoggedIn("iris", ChatTestSupport.register("luis"));
    final Activity chat = chatWithPhrases(main, "Hasta luego", "Estoy ocupada");
    final ListView phrases = (ListView) chat.findViewById(R.id.phrase_list);
    assertEquals(3, phrases.getAdapter().getCount());

    // Edit mode shows a delete icon on each phrase row; tapping a row then asks for confirmation
    // in a dialog.
    chat.findViewById(R.id.btn_edit_phrase).performClick();
    assertEquals(View.VISIBLE, row(phrases, 1).findViewById(R.id.ic_delete).getVisibility());
    String deleted = text(row(phrases, 1));
    phrases.performItemClick(row(phrases, 1), 1, phrases.getAdapter().getItemId(1));
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(text(dialogView(chat)).contains("¿Quieres borrar esta frase?"));
    clickText(dialogView(chat), "Sí, borrar");

    waitFor(() -> phrases.getAdapter().getCount() == 2);
    // The test does not assume which phrase sat in row 1; the one left must be the other.
    String kept = deleted.equals("Hasta luego") ? "Estoy ocupada" : "Hasta luego";
    assertEquals(kept, text(row(phrases, 1)));
    Map<Long, String> stored = Kept.phrases(TestBackend.start(), sPeer.id);
    assertEquals(1, stored.size());
    assertTrue(stored.values().iterator().next().contains(kept));
  }

  /**
   * The user's phrases as the server keeps them (saved from another device); a chat's phrases page
   * downloads them once, and shows them when next opened.
   */
  private static Activity chatWithPhrases(Activity main, String... texts) throws Exception {
    // Each phrase is posted separately as a one-element JSON array.
    for (String t : texts) {
      ChatTestSupport.rest("POST", "set_phrases", "token", sPeer.token, "phrase", "[{\"text\":\"" + t + "\"}]");
    }
    Activity chat = openChat(main, 0);
    openPhrases(chat);
    // Waits for the preference that marks phrases as downloaded; the page opened just now does not
    // show them yet.
    waitFor(PreferencesManager::isDownloadPhrases);
    close(chat);
    // The chat is reopened so the page is built from the downloaded phrases.
    chat = openChat(main, 0);
    openPhrases(chat);
    return chat;
  }

  private static ListView openPhrases(Activity chat) {
    showIconsKeyboard(chat);
    ViewGroup tabs = (ViewGroup) chat.findViewById(R.id.contentTabHostView);
    // Tabs are found by position, and each tap is followed by settle so the page can update.
    tabs.getChildAt(MORE_ICONS_TAB).performClick();
    settle(tabs);
    chat.findViewById(R.id.keyboard_set_phrases).performClick();
    settle(tabs);
    return (ListView) chat.findViewById(R.id.phrase_list);
  }

  /** Taps the footer's keyboard button until the icons keyboard shows (it toggles with the system one). */
  private static void showIconsKeyboard(Activity chat) {
    // At most two taps, because the button switches between the icons keyboard and the system one.
    // It stops as soon as the panel is visible.
    for (int i = 0; i < 2 && chat.findViewById(R.id.icons_keyboard_panel).getVisibility() != View.VISIBLE; i++) {
      chat.findViewById(R.id.icons_keyboard).performClick();
      settle(chat.findViewById(R.id.icons_keyboard));
    }
  }
}
