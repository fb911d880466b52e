/*
 * Drives the contact-blocking flows end to end under Robolectric, against a test backend that is
 * started once for the class. The flows are blocking from a chat's menu, blocking and unblocking
 * from the settings lists, blocks made elsewhere showing up at login, and a block that fails. Each
 * test registers fresh peers, starts the app with a given phone book through ContactsSupport and
 * works the screens. It then checks that three places agree: what the list shows, what
 * blockedOnReplacement reports for the user, and FriendsDataSource's local record. The shared
 * state of both support classes is reset before and after every test, so no peer, contact or
 * screen carries into the next test.
 */
package com.valravex.app.ui.settings;

import static com.valravex.app.TestBackend.waitFor;
import static com.valravex.app.ui.contact.ContactsSupport.blockedOnReplacement;
import static com.valravex.app.ui.contact.ContactsSupport.clickDialogButton;
import static com.valravex.app.ui.contact.ContactsSupport.follow;
import static com.valravex.app.ui.contact.ContactsSupport.openContacts;
import static com.valravex.app.ui.contact.ContactsSupport.shownNames;
import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valravex.app.ChatTestSupport;
import com.valravex.app.ChatTestSupport.Peer;
import com.valravex.app.ChatTestSupport.PeerSocket;
import com.valravex.app.DeviceContacts;
import com.valravex.app.R;
import com.valravex.app.Start;
import com.valravex.app.TestBackend;
import com.valravex.app.managers.ChatManager;
import com.valravex.app.model.Chat;
import com.valravex.app.persistence.ChatMessagesDataSource;
import com.valravex.app.persistence.FriendsDataSource;
import com.valravex.app.server.cuzz.CuzzConnectionClient;
import com.valravex.app.server.cuzz.CuzzHeader;
import com.valravex.app.ui.authentication.v2.CredentialsActivity;
import com.valravex.app.ui.authentication.v2.CredentialsSteps;
import com.valravex.app.ui.chats.ChatActivity;
import com.valravex.app.ui.chats.MainActivity;
import com.valravex.app.ui.contact.ContactsSupport;
import com.valravex.backend.Tap;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The blocking jobs, from the start through the chat and settings screens. */
@RunWith(RobolectricTestRunner.class)
public class BlockingJobsTest {

  @BeforeClass
  public static void backend() throws Exception {
    // Runs once before any test; registration and the REST calls in every test need the backend
    // up.
    TestBackend.start();
  }

  /**
   * Running the same reset before and after each test leaves the shared support state empty even
   * when a test fails partway.
   */
  @Before
  @After
  public void reset() throws Exception {
    ContactsSupport.reset();
    ChatTestSupport.reset();
  }

  @Test
  public void blockingFromAChatBlocksTheContactAndClosesTheChat() throws Exception {
    Peer me = ChatTestSupport.register("ana");
    Peer luis = ChatTestSupport.register("luis");
    // Installs one phone-book entry named Luis with his phone, so the contacts screen has exactly
    // that row to open.
    MainActivity main = ContactsSupport.start(me, new String[] {"Luis", luis.phone});
    ChatActivity chat = ContactsSupport.openChat(main, openContacts(main), "Luis");

    // The block action goes through a confirmation dialog whose text names the contact; the test
    // checks that text, then confirms with the yes button.
    shadowOf(chat).clickMenuItem(R.id.action_block);
    assertEquals("¿Quieres bloquear a Luis?", ContactsSupport.dialogText(chat));
    clickDialogButton(chat, chat.getString(R.string.amigos_bloquear_usuario_boton_si));
    // The chat finishing is the sign the block completed, and the server list and local record are
    // checked only after that.
    waitFor(chat::isFinishing);
    assertEquals(singletonList(luis.id), blockedOnReplacement(me));
    assertTrue(new FriendsDataSource().isBlockedContactById(luis.id));
  }

  @Test
  public void blockingFromSettingsTakesTheContactOffTheList() throws Exception {
    Peer me = ChatTestSupport.register("ana");
    Peer luis = ChatTestSupport.register("luis");
    Peer marta = ChatTestSupport.register("marta");
    MainActivity main = ContactsSupport.start(me, new String[] {"Luis", luis.phone}, new String[] {"Marta", marta.phone});
    SettingsBlockUsersMainActivity blocked = openBlockedUsers(main);
    shadowOf(blocked).clickMenuItem(R.id.add_menu_icon);
    // The add action on the blocked list opens the list of contacts that can be blocked, shown as
    // Luis, then Marta.
    SettingsListUserToBlockActivity toBlock = follow(blocked, SettingsListUserToBlockActivity.class);
    ListView list = (ListView) toBlock.findViewById(R.id.settingsListView);
    assertEquals(asList("Luis", "Marta"), shownNames(list));

    row(list, "Luis").findViewById(R.id.block_user_button).performClick();
    // Success shows as Luis's row leaving the list, so the list is polled until only Marta is
    // left.
    waitFor(() -> shownNames(list).equals(singletonList("Marta")));
    assertEquals(singletonList(luis.id), blockedOnReplacement(me));
    assertTrue(new FriendsDataSource().isBlockedContactById(luis.id));
  }

  @Test
  public void blockingTwoContactsBeforeTheFirstAnswerTakesThoseTwoOffTheList() throws Exception {
    Peer me = ChatTestSupport.register("ana");
    Peer luis = ChatTestSupport.register("luis");
    Peer marta = ChatTestSupport.register("marta");
    Peer pedro = ChatTestSupport.register("pedro");
    MainActivity main = ContactsSupport.start(me, new String[] {"Luis", luis.phone}, new String[] {"Marta", marta.phone},
        new String[] {"Pedro", pedro.phone});
    SettingsBlockUsersMainActivity blocked = openBlockedUsers(main);
    shadowOf(blocked).clickMenuItem(R.id.add_menu_icon);
    SettingsListUserToBlockActivity toBlock = follow(blocked, SettingsListUserToBlockActivity.class);
    ListView list = (ListView) toBlock.findViewById(R.id.settingsListView);
    assertEquals(asList("Luis", "Marta", "Pedro"), shownNames(list));
    // Both rows are looked up before any click, so each click lands on a row found while all three
    // names were still on screen.
    View luisRow = row(list, "Luis");
    View martaRow = row(list, "Marta");

    // Both are tapped before the app takes in an answer; Marta's answer is held until Luis's is in.
    try (Tap block = Tap.on(TestBackend.start(), "contacts/block", 0)) {
      luisRow.findViewById(R.id.block_user_button).performClick();
      // Busy-waits until the backend has recorded Luis's block, so his request is fully in before
      // Marta's is made.
      while (!blockedOnReplacement(me).equals(singletonList(luis.id))) {
        Thread.onSpinWait();
      }
      synchronized (block) {
        martaRow.findViewById(R.id.block_user_button).performClick();
        // Marta's click is made and waited on while this thread holds block's monitor; the loop
        // ends once block.calls has recorded both block requests.
        while (block.calls.size() < 2) {
          Thread.onSpinWait();
        }
        // At this point Luis's answer has been taken in and Marta's has not, so only Luis is gone
        // and Marta still shows.
        waitFor(() -> shownNames(list).equals(asList("Marta", "Pedro")));
      }
      // After the monitor is released Marta's block completes too: both blocks must be on the
      // server and only Pedro left on screen.
      waitFor(() -> blockedOnReplacement(me).size() == 2 && shownNames(list).size() == 1);
    }
    assertEquals(singletonList("Pedro"), shownNames(list));
  }

  @Test
  public void unblockingFromTheBlockedListUnblocksOnTheReplacement() throws Exception {
    Peer me = ChatTestSupport.register("ana");
    Peer luis = ChatTestSupport.register("luis");
    // Luis is blocked through the REST endpoint before the app starts, so the blocked list must
    // load him from the server rather than from a block made in the app.
    ChatTestSupport.rest("PUT", "contacts/block", "token", me.token, "idUser", "" + luis.id); // blocked before
    MainActivity main = ContactsSupport.start(me, new String[] {"Luis", luis.phone});
    ListView list = (ListView) openBlockedUsers(main).findViewById(R.id.settingsListView);
    assertEquals(singletonList("Luis"), shownNames(list));

    row(list, "Luis").findViewById(R.id.unblock_user_button).performClick();
    // Unblocking removes the row; once the list is empty, the server list and the local record
    // must both be clear.
    waitFor(() -> shownNames(list).isEmpty());
    assertEquals(asList(), blockedOnReplacement(me));
    assertFalse(new FriendsDataSource().isBlockedContactById(luis.id));
  }

  @Test
  public void blocksFromPostLoginHoldAndMessagesFromBlockedUsersAreNotShown() throws Exception {
    Peer me = ChatTestSupport.register("ana");
    Peer luis = ChatTestSupport.register("luis");
    Peer marta = ChatTestSupport.register("marta");
    ChatTestSupport.rest("PUT", "contacts/block", "token", me.token, "idUser", "" + luis.id); // on another phone
    DeviceContacts.install(new String[] {"Marta", marta.phone}); // Luis is not in the phone book: no sync names him
    // The block was made outside this install and Luis is not a phone-book contact, so the local
    // record checked next can only come from what the login path fetched.
    MainActivity main = logInThroughScreens(me);
    assertTrue(new FriendsDataSource().isBlockedContactById(luis.id));

    ChatManager.get().init();
    // Waits until at least one chat-socket service has run and the client reports a connection, so
    // the pushed messages below have a live socket to arrive on.
    waitFor(() -> ChatTestSupport.runCuzzServices() > 0);
    waitFor(() -> CuzzConnectionClient.getInstance().isConnected());
    // Luis's message goes first, and both are sent the same way, so the block is the only
    // difference between them.
    long fromLuis = send(luis, me, "hola, soy Luis");
    long fromMarta = send(marta, me, "hola, soy Marta");
    waitFor(() -> new ChatMessagesDataSource().getMessage(fromMarta) != null);
    // Luis's message was sent before Marta's, so once hers is stored his absence is checked rather
    // than just pending.
    assertNull(new ChatMessagesDataSource().getMessage(fromLuis));
    // Section 0 is the chats list; it must hold exactly one chat, Marta's, so no chat was created
    // for Luis's message either.
    ListView chats = (ListView) ContactsSupport.openSection(main, 0).getView().findViewById(android.R.id.list);
    waitFor(() -> chats.getAdapter() != null && chats.getAdapter().getCount() == 1);
    assertEquals(marta.id, ((Chat) chats.getAdapter().getItem(0)).getChatId());
  }

  @Test
  public void failedBlockLeavesTheContactAsItWas() throws Exception {
    Peer me = ChatTestSupport.register("ana");
    Peer luis = ChatTestSupport.register("luis");
    MainActivity main = ContactsSupport.start(me, new String[] {"Luis", luis.phone});
    ChatActivity chat = ContactsSupport.openChat(main, openContacts(main), "Luis");

    // Makes the block request fail; the checks after it confirm the failure leaves the chat, the
    // server and the local record untouched.
    ContactsSupport.lockOut(me);
    shadowOf(chat).clickMenuItem(R.id.action_block);
    clickDialogButton(chat, chat.getString(R.string.amigos_bloquear_usuario_boton_si));
    String error = chat.getString(R.string.generic_network_error);
    // The generic network error toast is the failure signal, and the chat stays open instead of
    // finishing as it does on success.
    waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
    assertFalse(chat.isFinishing());
    assertEquals(asList(), blockedOnReplacement(me));
    assertFalse(new FriendsDataSource().isBlockedContactById(luis.id));
  }

  /** A fresh install: the phone step, then the password step; follows to the screen it ends on. */
  private static MainActivity logInThroughScreens(Peer me) throws Exception {
    // On a fresh install Start.boot lands on the credentials screen, hence the cast.
    CredentialsActivity credentials = (CredentialsActivity) Start.boot();
    CredentialsSteps.enterPhone(credentials, "ES", me.phone);
    // editText2 appears only once the phone step is done, so the password is entered only after it
    // shows.
    waitFor(() -> credentials.findViewById(R.id.editText2) != null);
    CredentialsSteps.password(credentials, me.password);
    MainActivity main = ContactsSupport.follow(credentials, MainActivity.class);
    // Waits for the contact sync that follows login, so the phone book is in place before the test
    // checks anything.
    ContactsSupport.awaitSync();
    return main;
  }

  /** A chat message from one user to another over the chat socket; returns its id. */
  private static long send(Peer from, Peer to, String text) throws Exception {
    try (PeerSocket socket = new PeerSocket(from)) {
      // The sending time doubles as message id and date, e.g. a time of 1000 ms gives messageId
      // 1000 and date 1000.
      long id = System.currentTimeMillis();
      String json = new JSONObject().put("messageId", id).put("from", from.id).put("to", to.id).put("date", id)
          .put("type", 0).put("isGroup", false).put("message", "[{\"text\":\"" + text + "\"}]").toString();
      // Pushed as a one-to-one message (isGroup false, type 0) addressed to the recipient's id.
      socket.send(CuzzHeader.OP_PUSH, id, to.id, 0, json.getBytes(StandardCharsets.UTF_8));
      // Waits for an OP_CHECK frame on the socket before the try block closes it.
      socket.next(CuzzHeader.OP_CHECK);
      // The pause keeps two sends in a row, such as Luis's and Marta's, from landing in the same
      // millisecond and so sharing an id.
      Thread.sleep(5); // message ids are the sending time
      return id;
    }
  }

  /** Settings, then its "block users" row: the blocked list, whose add action lists whom to block. */
  private static SettingsBlockUsersMainActivity openBlockedUsers(MainActivity main) throws Exception {
    // Section 4 is settings; row 3 of its list is the blocked-users entry, the last of Aplicación,
    // Acerca de, Ayuda, Usuarios bloqueados.
    ListView settings = (ListView) ContactsSupport.openSection(main, 4).getView().findViewById(R.id.settingsListView);
    settings.performItemClick(settings.getChildAt(3), 3, settings.getItemIdAtPosition(3));
    return follow(main, SettingsBlockUsersMainActivity.class);
  }

  /** The row on screen showing this name. */
  private static View row(ListView list, String name) {
    // Idles the main looper first so pending list updates are drawn before the rows are scanned.
    shadowOf(android.os.Looper.getMainLooper()).idle();
    // Only rows currently laid out as children are searched, so a name scrolled off screen is not
    // found.
    for (int i = 0; i < list.getChildCount(); i++) {
      TextView text = (TextView) list.getChildAt(i).findViewById(R.id.user_name);
      // contentEquals compares against the CharSequence the view holds; rows without a user_name
      // view are skipped.
      if (text != null && name.contentEquals(text.getText())) {
        return list.getChildAt(i);
      }
    }
    // A missing name fails the test with that name instead of returning null.
    throw new AssertionError("no row " + name);
  }
}
