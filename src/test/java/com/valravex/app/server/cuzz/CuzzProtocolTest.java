/*
 * Runs the app's chat socket against the test backend, with the other user as a raw PeerSocket,
 * and checks both directions. Outgoing messages are saved through ChatConversationPresenter and
 * flushed by runCuzzServices. They reach the peer as OP_PUSH frames that carry the text and both
 * user ids. Their stored state then moves to STATE_SENT, and to STATE_RECEIVED after the peer's
 * ack. Incoming, a hand-built push must be stored and answered with OP_DCHECK, a typing frame must
 * mark the chat, and group creation and renaming done through REST must reach the local chats
 * table.
 */
package com.valravex.app.server.cuzz;

import static com.valravex.app.ChatTestSupport.connect;
import static com.valravex.app.ChatTestSupport.register;
import static com.valravex.app.ChatTestSupport.rest;
import static com.valravex.app.ChatTestSupport.runCuzzServices;
import static com.valravex.app.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;

import com.valravex.app.ChatTestSupport;
import com.valravex.app.ChatTestSupport.Frame;
import com.valravex.app.ChatTestSupport.Peer;
import com.valravex.app.ChatTestSupport.PeerSocket;
import com.valravex.app.TestBackend;
import com.valravex.app.async.AsyncHandler;
import com.valravex.app.managers.ChatManager;
import com.valravex.app.model.Chat;
import com.valravex.app.model.ChatMessage;
import com.valravex.app.persistence.ChatMessagesDataSource;
import com.valravex.app.persistence.ChatsDataSource;
import com.valravex.app.presenters.ChatConversationPresenter;
import com.valravex.app.services.helpers.ChatConversationViewFake;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app on the chat socket of the backend replacement, with the other user as a raw client. */
@RunWith(RobolectricTestRunner.class)
public class CuzzProtocolTest {

  /**
   * Message bodies in the form the presenter saves them: JSON arrays of segments. The peer must
   * receive each one unchanged as the string in the "message" field.
   */
  private static final String TEXT = "[{\"text\":\"hola\"}]";
  private static final String ICON = "[{\"text\":\"mira \"},{\"icon\":\"7\",\"keyword\":\"gato\"}]";

  @BeforeClass
  public static void backend() throws Exception {
    TestBackend.start();
  }

  @Before
  @After
  public void reset() throws Exception {
    ChatTestSupport.reset();
  }

  @Test
  public void textAndIconMessagesReachThePeerAndGoSentThenReceived() throws Exception {
    Peer me = register("ana");
    Peer other = register("luis");
    connect(me);
    try (PeerSocket peer = new PeerSocket(other)) {
      ChatConversationPresenter presenter = presenter(chatWith(other.id));
      presenter.saveMessage(TEXT);
      Thread.sleep(5); // message ids are the creation time
      presenter.saveMessage(ICON);
      // Runs only after both saves, so the peer is expected to get the two pushes in the order
      // they were saved, which the loop below relies on.
      runCuzzServices();

      for (String sent : new String[] {TEXT, ICON}) {
        final Frame push = peer.next(CuzzHeader.OP_PUSH);
        JSONObject json = new JSONObject(push.text());
        assertEquals(sent, json.getString("message"));
        assertEquals(me.id, push.origin);
        assertEquals(me.id, json.getLong("from"));
        assertEquals(other.id, json.getLong("to"));
        // Waiting for STATE_SENT before acking means the later STATE_RECEIVED can only come from
        // the peer's ack, not from a state reached earlier.
        waitFor(() -> state(push.id) == ChatMessage.STATE_SENT);
        peer.ack(push);
        waitFor(() -> state(push.id) == ChatMessage.STATE_RECEIVED);
      }
    }
  }

  @Test
  public void peerMessageTypingAndGroupChangesAreStored() throws Exception {
    Peer me = register("ana");
    Peer other = register("luis");
    connect(me);
    try (PeerSocket peer = new PeerSocket(other)) {
      // The current time serves as both message id and date, following the id scheme noted in the
      // test above.
      final long id = System.currentTimeMillis();
      String json = new JSONObject().put("messageId", id).put("from", other.id).put("to", me.id)
          .put("date", id).put("type", 0).put("isGroup", false).put("message", TEXT).toString();
      // The header repeats the message id and carries me.id next to the UTF-8 JSON body.
      peer.send(CuzzHeader.OP_PUSH, id, me.id, 0, json.getBytes(StandardCharsets.UTF_8));
      waitFor(() -> message(id) != null);
      // The chat is looked up through the stored message's chat id. Its getChatId must equal the
      // sender's user id, so this one-to-one chat is keyed by the other user.
      final Chat chat = ChatManager.get().getConversation(message(id).getChatId());
      assertEquals(other.id, chat.getChatId());
      assertEquals(TEXT, message(id).getMessage());
      assertEquals(other.id, message(id).getFrom());
      assertEquals(id, peer.next(CuzzHeader.OP_DCHECK).id); // the app acknowledged it

      // The typing frame has id 0 and an empty body. The only effect checked is that the chat's
      // getLastConnection becomes -2.
      peer.send(CuzzHeader.OP_TYPING, 0, me.id, 0, new byte[0]);
      waitFor(() -> chat.getLastConnection() == -2L);

      // The other user creates the group through REST with me as a member, and the app is never
      // called. The title has to reach the local ChatsDataSource by itself, which is why the test
      // polls for it.
      final long group = rest("POST", "groups", "token", other.token, "title", "Amigos", "users", "" + me.id)
          .getJSONObject("data").getLong("id");
      waitFor(() -> "Amigos".equals(groupName(group)));
      rest("PUT", "groups/title", "token", other.token, "group_id", "" + group, "title", "Viejos amigos");
      waitFor(() -> "Viejos amigos".equals(groupName(group)));
    }
  }

  /**
   * Turns the asynchronous lookup into a blocking call: the result is parked in an
   * AtomicReference, and the method polls until it is non-null.
   */
  private static Chat chatWith(long userId) throws Exception {
    final AtomicReference<Chat> chat = new AtomicReference<>();
    ChatManager.get().findChatByFriendIdAsync(userId, false, new AsyncHandler<Chat>() {
      @Override
      public void onResult(Chat result) {
        chat.set(result);
      }
    });
    waitFor(() -> chat.get() != null);
    return chat.get();
  }

  /**
   * The fake view and the presenter get the same local id from getId. This is not the friend-keyed
   * getChatId used elsewhere.
   */
  private static ChatConversationPresenter presenter(Chat chat) {
    ChatConversationViewFake view = new ChatConversationViewFake();
    view.chatId = chat.getId();
    return new ChatConversationPresenter(view, chat.getId());
  }

  /**
   * Reads the row again from the database on every call, which is what lets waitFor see state
   * changes made by the socket code.
   */
  private static ChatMessage message(long id) {
    return new ChatMessagesDataSource().getMessage(id);
  }

  private static int state(long id) {
    return message(id).getState();
  }

  /**
   * Returns null while no chat row exists for the group, so the waiting lambda stays false instead
   * of failing.
   */
  private static String groupName(long group) {
    Chat chat = new ChatsDataSource().findByChatId(group, true);
    return chat == null ? null : chat.getDisplayName();
  }
}
