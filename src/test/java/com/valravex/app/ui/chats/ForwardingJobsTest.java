/*
 * Robolectric tests for one-to-many sending and forwarding, run against the shared test backend
 * with each recipient listening on its own chat socket. Each test registers users, boots
 * MainActivity with device contacts and waits for Eva's contact to be stored, then drives the
 * broadcast or forward screens through the helpers at the bottom. broadcastTo opens the broadcast
 * screen and uses pick to choose recipients, send writes and sends the text, and pick taps named
 * rows in a user list and confirms them. Delivery is checked by running the chat services until
 * they report work and then reading the push frames each peer receives.
 */
package com.valravex.app.ui.chats;

import static com.valravex.app.ChatTestSupport.connect;
import static com.valravex.app.ChatTestSupport.register;
import static com.valravex.app.ChatTestSupport.rest;
import static com.valravex.app.ChatTestSupport.runCuzzServices;
import static com.valravex.app.TestBackend.waitFor;
import static com.valravex.app.ui.chats.ChatJobs.boot;
import static com.valravex.app.ui.chats.ChatJobs.choose;
import static com.valravex.app.ui.chats.ChatJobs.next;
import static com.valravex.app.ui.chats.ChatJobs.openChat;
import static com.valravex.app.ui.chats.ChatJobs.received;
import static com.valravex.app.ui.chats.ChatJobs.row;
import static com.valravex.app.ui.chats.ChatJobs.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;

import com.valravex.app.ChatTestSupport;
import com.valravex.app.ChatTestSupport.Frame;
import com.valravex.app.ChatTestSupport.Peer;
import com.valravex.app.ChatTestSupport.PeerSocket;
import com.valravex.app.R;
import com.valravex.app.SocialTestSupport;
import com.valravex.app.TestBackend;
import com.valravex.app.model.ChatMessage;
import com.valravex.app.persistence.ChatsDataSource;
import com.valravex.app.persistence.FriendsDataSource;
import com.valravex.app.server.cuzz.CuzzHeader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** One message to many chats, forwarded texts and media. */
@RunWith(RobolectricTestRunner.class)
public class ForwardingJobsTest {

  /**
   * Starts the backend once for all tests in the class.
   */
  @BeforeClass
  public static void backend() throws Exception {
    TestBackend.start();
  }

  @Before
  public void reset() throws Exception {
    // Clears ChatJobs state so each test starts with no chats or contacts.
    ChatJobs.reset();
  }

  @After
  public void end() throws Exception {
    // Ends ChatJobs after every test, failed ones included.
    ChatJobs.end();
  }

  /** A broadcast composed for two contacts reaches each one's chat. */
  @Test
  public void broadcastReachesEachChosenContact() throws Exception {
    Peer me = register("ana");
    Peer luis = register("luis");
    Peer eva = register("eva");
    connect(me);
    MainActivity main = boot(new String[] {"Luis", luis.phone}, new String[] {"Eva", eva.phone});
    // Waits until the contact sync has stored Eva, so both contacts can be picked.
    waitFor(() -> new FriendsDataSource().findContactByCuzzId(eva.id) != null);
    try (PeerSocket l = new PeerSocket(luis); PeerSocket e = new PeerSocket(eva)) {
      NewBroadcastMessageActivity broadcast = broadcastTo(main, "Luis", "Eva");
      ListView chosen = (ListView) broadcast.findViewById(R.id.listview_users);
      assertNotNull(row(chosen, "Luis"));
      assertNotNull(row(chosen, "Eva"));
      // Sending closes the broadcast screen, which is why it must be finishing right after.
      send(broadcast, "hola a todos");
      assertTrue(broadcast.isFinishing());

      // Keeps running the chat services until a run reports work done, so the outgoing pushes have
      // been written.
      waitFor(() -> runCuzzServices() > 0);
      // Each chosen recipient gets one push with the same single text part and the local user as
      // sender.
      for (PeerSocket peer : new PeerSocket[] {l, e}) {
        JSONObject message = new JSONObject(peer.next(CuzzHeader.OP_PUSH).text());
        assertEquals("[{\"text\":\"hola a todos\"}]", message.getString("message"));
        assertEquals(me.id, message.getLong("from"));
      }
      ChatJobs.close(broadcast);
      ListView chats = (ListView) main.findViewById(android.R.id.list);
      // Sending a broadcast also creates a chat row for each recipient in the main list.
      assertNotNull(row(chats, "Luis"));
      assertNotNull(row(chats, "Eva"));
    }
  }

  /** A recipient deleted from the broadcast's list gets nothing; the one kept gets the message. */
  @Test
  public void broadcastSkipsADeletedRecipient() throws Exception {
    Peer me = register("ana");
    Peer luis = register("luis");
    Peer eva = register("eva");
    connect(me);
    MainActivity main = boot(new String[] {"Luis", luis.phone}, new String[] {"Eva", eva.phone});
    waitFor(() -> new FriendsDataSource().findContactByCuzzId(eva.id) != null);
    // Only Luis's socket is opened, as Eva is removed from the recipients before sending.
    try (PeerSocket l = new PeerSocket(luis)) {
      NewBroadcastMessageActivity broadcast = broadcastTo(main, "Luis", "Eva");
      ListView chosen = (ListView) broadcast.findViewById(R.id.listview_users);
      // Removes Eva from the chosen recipients with her row's delete button.
      row(chosen, "Eva").findViewById(R.id.delete_button).performClick();
      assertNull(row(chosen, "Eva"));
      send(broadcast, "hola a todos");

      waitFor(() -> runCuzzServices() > 0);
      assertEquals("[{\"text\":\"hola a todos\"}]", new JSONObject(l.next(CuzzHeader.OP_PUSH).text()).getString("message"));
      ChatJobs.close(broadcast);
      ListView chats = (ListView) main.findViewById(android.R.id.list);
      assertNotNull(row(chats, "Luis"));
      // No chat is created for the removed recipient.
      assertNull(row(chats, "Eva"));
    }
  }

  /** A text forwarded to a contact and a group goes out to both. */
  @Test
  public void textIsForwardedToAContactAndAGroup() throws Exception {
    Peer me = register("ana");
    Peer luis = register("luis");
    Peer eva = register("eva");
    connect(me);
    final long group = rest("POST", "groups", "token", luis.token, "title", "Amigos", "users", "" + me.id)
        .getJSONObject("data").getLong("id");
    // Waits until the group chat is stored locally, so the forward screen can list it.
    waitFor(() -> new ChatsDataSource().findByChatId(group, true) != null);
    MainActivity main = boot(new String[] {"Luis", luis.phone}, new String[] {"Eva", eva.phone});
    waitFor(() -> new FriendsDataSource().findContactByCuzzId(eva.id) != null);
    try (PeerSocket l = new PeerSocket(luis); PeerSocket e = new PeerSocket(eva)) {
      received(l, luis, me.id, false, "mira esto");
      ChatActivity chat = openChat(main, "Luis");
      ListView list = (ListView) chat.findViewById(android.R.id.list);
      row(list, "mira esto").findViewById(R.id.overflow_menu).performClick();
      choose(R.id.forward);
      // Forwarding warns that private icons will not show in the forwarded copy.
      assertEquals("Cuidado: los icons privados no se verán al reenviar", ShadowToast.getTextOfLatestToast());
      ForwardMessageActivity forward = next(chat);
      // Runs the chat services once before the targets are picked.
      runCuzzServices();
      pick(forward, "Eva", "Amigos");
      assertEquals("Mensaje reenviado", ShadowToast.getTextOfLatestToast());
      assertTrue(forward.isFinishing());

      waitFor(() -> runCuzzServices() > 0);
      Frame toEva = e.next(CuzzHeader.OP_PUSH);
      assertEquals("[{\"text\":\"mira esto\"}]", new JSONObject(toEva.text()).getString("message"));
      Frame toGroup = l.next(CuzzHeader.OP_PUSH);
      // Luis is a member of the group and receives the group's copy, tagged with the group id.
      assertEquals(group, toGroup.group);
      assertEquals("[{\"text\":\"mira esto\"}]", new JSONObject(toGroup.text()).getString("message"));
    }
  }

  /** A received photo forwarded to a contact reaches it as a copy of the stored media. */
  @Test
  public void mediaIsForwardedAsACopyOfTheStoredFile() throws Exception {
    Peer me = register("ana");
    Peer luis = register("luis");
    Peer eva = register("eva");
    connect(me);
    MainActivity main = boot(new String[] {"Luis", luis.phone}, new String[] {"Eva", eva.phone});
    waitFor(() -> new FriendsDataSource().findContactByCuzzId(eva.id) != null);
    // Luis uploads an 8 by 8 red PNG as media for the local user, not a group; the backend returns
    // the media id under data.
    byte[] photo = SocialTestSupport.png(Color.RED, 8);
    long media = SocialTestSupport.multipart("chat/upload/media", "upload_file", photo, "token", luis.token,
        "for_group", "0", "idUser", "" + me.id).getLong("data");
    try (PeerSocket l = new PeerSocket(luis); PeerSocket e = new PeerSocket(eva)) {
      // Pushes a media message whose content describes the uploaded file as image/jpeg.
      final long id = ChatJobs.push(l, luis, me.id, false, ChatMessage.TYPE_MEDIA_LOADED,
          MessageTransformer.convertMediaFileInfoToString(media, "image/jpeg", 1));
      waitFor(() -> ChatJobs.message(id) != null);
      ChatActivity chat = openChat(main, "Luis");
      ListView list = (ListView) chat.findViewById(android.R.id.list);
      // The media button starts the download; each poll runs the services and checks that the
      // stored message has reached the loaded-media type.
      ChatJobs.rows(list).get(0).findViewById(R.id.mediaNetButton).performClick();
      waitFor(() -> ChatJobs.runServices() >= 0 && ChatJobs.message(id).getType() == ChatMessage.TYPE_MEDIA_LOADED);

      ChatJobs.rows(list).get(0).findViewById(R.id.overflow_menu).performClick();
      choose(R.id.forward);
      ForwardMediaMessageActivity forward = next(chat);
      pick(forward, "Eva");
      // The forward screen finishes on its own once the forwarded media is sent, so the test waits
      // for it.
      waitFor(forward::isFinishing);
      assertEquals("Mensaje reenviado", ShadowToast.getTextOfLatestToast());

      waitFor(() -> ChatJobs.runServices() > 0);
      JSONObject copy = new JSONObject(e.next(CuzzHeader.OP_PUSH).text());
      assertEquals(ChatMessage.TYPE_MEDIA_LOADED, copy.getInt("type"));
      // The forwarded part's "i" field carries the media id the recipient gets.
      long copied = new JSONArray(copy.getString("message")).getJSONObject(0).getLong("i");
      // A new id shows the backend stored a copy instead of reusing Luis's upload.
      assertTrue(copied != media);
      // The copy downloaded as Eva holds the same bytes as the uploaded photo.
      assertArrayEquals(photo, ChatTestSupport.getBytes("chat/download/media", "token", eva.token, "idMedia", "" + copied));
    }
  }

  /** Checks the named rows of the contact picker shown now and takes them with its add action. */
  /** Opens the broadcast screen from the chats and picks the named contacts as its recipients. */
  private static NewBroadcastMessageActivity broadcastTo(MainActivity main, String... names) throws Exception {
    // The broadcast button starts the broadcast screen, returned by next.
    main.findViewById(R.id.btn_broadcast).performClick();
    NewBroadcastMessageActivity broadcast = next(main);
    // The add-contacts button brings up the picker whose user list pick then reads.
    broadcast.findViewById(R.id.add_contacts_button).performClick();
    pick(broadcast, names);
    return broadcast;
  }

  /** Writes the text in the broadcast's composer and sends it. */
  private static void send(NewBroadcastMessageActivity broadcast, String text) {
    // The add menu item leads to the composer; idling the main looper lets it appear before its
    // field is found.
    shadowOf(broadcast).clickMenuItem(R.id.add_menu_icon);
    shadowOf(Looper.getMainLooper()).idle();
    ((EditText) broadcast.findViewById(R.id.write_message_field)).setText(text);
    // Runs the chat services before the send action is clicked.
    runCuzzServices();
    shadowOf(broadcast).clickMenuItem(R.id.ic_send);
  }

  /**
   * Idles the main looper so the picker shown last is in place, waits for its adapter, taps the
   * row for each name in order, then confirms with the add action and idles again so the result is
   * applied before returning.
   */
  private static void pick(FragmentActivity host, String... names) throws Exception {
    shadowOf(Looper.getMainLooper()).idle();
    ListView picker = (ListView) host.findViewById(R.id.listview_users);
    waitFor(() -> picker.getAdapter() != null);
    for (String name : names) {
      tap(picker, row(picker, name));
    }
    shadowOf(host).clickMenuItem(R.id.add_menu_icon);
    shadowOf(Looper.getMainLooper()).idle();
  }
}
