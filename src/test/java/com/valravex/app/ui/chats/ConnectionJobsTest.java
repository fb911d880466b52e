/*
 * Drives the chat app under Robolectric against a running test backend, covering reconnection
 * after a dropped socket, pushes that either notify or reconnect, the alarm that wakes the chat
 * service, blocked senders, and messages from groups the app has not stored yet. Each test
 * registers fresh users and opens a PeerSocket for the other side, which sends messages and reads
 * the frames the server forwards. It then steps the app's screens and polls with waitFor until the
 * expected state appears. Chat-service starts the app asks for stay queued in the shadow
 * application until a test runs them, which lets a test keep the app offline on purpose.
 */
package com.valravex.app.ui.chats;

import static com.valravex.app.ChatTestSupport.connect;
import static com.valravex.app.ChatTestSupport.logIn;
import static com.valravex.app.ChatTestSupport.register;
import static com.valravex.app.ChatTestSupport.rest;
import static com.valravex.app.ChatTestSupport.runCuzzServices;
import static com.valravex.app.TestBackend.waitFor;
import static com.valravex.app.ui.chats.ChatJobs.answerDialog;
import static com.valravex.app.ui.chats.ChatJobs.boot;
import static com.valravex.app.ui.chats.ChatJobs.message;
import static com.valravex.app.ui.chats.ChatJobs.next;
import static com.valravex.app.ui.chats.ChatJobs.openChat;
import static com.valravex.app.ui.chats.ChatJobs.push;
import static com.valravex.app.ui.chats.ChatJobs.received;
import static com.valravex.app.ui.chats.ChatJobs.row;
import static com.valravex.app.ui.chats.ChatJobs.tap;
import static com.valravex.app.ui.chats.ChatJobs.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.valravex.app.ChatTestSupport;
import com.valravex.app.ChatTestSupport.Frame;
import com.valravex.app.ChatTestSupport.Peer;
import com.valravex.app.ChatTestSupport.PeerSocket;
import com.valravex.app.R;
import com.valravex.app.TestBackend;
import com.valravex.app.managers.ChatManager;
import com.valravex.app.model.Chat;
import com.valravex.app.model.ChatMessage;
import com.valravex.app.persistence.ChatsDataSource;
import com.valravex.app.persistence.FriendsDataSource;
import com.valravex.app.server.cuzz.CuzzConnectionClient;
import com.valravex.app.server.cuzz.CuzzHeader;
import com.valravex.app.services.CuzzService;

import java.io.IOException;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

/** The connection jobs, and the rules of received and re-sent messages. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionJobsTest {

  /**
   * Starts the backend once for the class; every test reaches it through REST calls and peer
   * sockets.
   */
  @BeforeClass
  public static void backend() throws Exception {
    TestBackend.start();
  }

  /**
   * Runs before every test so none depends on state a previous test left in the app.
   */
  @Before
  public void reset() throws Exception {
    ChatJobs.reset();
  }

  @After
  public void end() throws Exception {
    ChatJobs.end();
  }

  /**
   * A message written just before the socket drops goes out once the app reconnects; sent
   * again while its CHECK is on its way, the replacement keeps and relays it once.
   */
  @Test
  public void connectionComesBackAndTheUnsentMessageGoesOutOnce() throws Exception {
    Peer me = register("ana");
    Peer luis = register("luis");
    connect(me);
    try (PeerSocket l = new PeerSocket(luis)) {
      // Receiving a message from the other user first creates the chat with them, so openChat can
      // find it by username.
      received(l, luis, me.id, false, "hola");
      ChatActivity chat = openChat(boot(), luis.username);
      EditText field = (EditText) chat.findViewById(R.id.message_field);
      field.setText("sigues ahí");
      chat.findViewById(R.id.send_button).performClick();

      // the same user connecting elsewhere makes the replacement drop the app's socket; the app
      // reconnecting drops that other connection in turn
      try (PeerSocket elsewhere = new PeerSocket(me)) {
        // closedByServer blocks until the server closes this second connection, so getting past it
        // means the app has connected again.
        assertTrue(closedByServer(elsewhere));
      }
      // The first PUSH the other peer sees after the reconnect carries the queued text as a
      // one-part JSON array; its id is how the local copy is found below.
      Frame push = l.next(CuzzHeader.OP_PUSH);
      assertEquals("[{\"text\":\"sigues ahí\"}]", new JSONObject(push.text()).getString("message"));

      runCuzzServices(); // the send the chat screen asked for, while the message still waits for its CHECK
      waitFor(() -> message(push.id).getState() == ChatMessage.STATE_SENT);
      // The ECHO reply marks the end of what the server had queued for this socket, so the loop
      // counts every PUSH that came before it; zero means the second send was not relayed again.
      l.send(CuzzHeader.OP_ECHO, 0, 0, 0, new byte[0]);
      int pushes = 0;
      for (Frame f = l.read(); f.op != CuzzHeader.OP_ECHO; f = l.read()) {
        pushes += f.op == CuzzHeader.OP_PUSH ? 1 : 0;
      }
      assertEquals(0, pushes);
      int copies = 0;
      // The chat's local id comes from the intent that opened the screen; -1 is returned only if
      // the extra is missing.
      long chatId = chat.getIntent().getLongExtra(ChatActivity.EXTRA_ID, -1);
      // Counts stored messages with exactly this text: the resend must leave one copy, not a
      // duplicate row.
      for (ChatMessage m : ChatManager.get().getConversation(chatId).getMessages()) {
        copies += "[{\"text\":\"sigues ahí\"}]".equals(m.getMessage()) ? 1 : 0;
      }
      assertEquals(1, copies);
    }
  }

  /** A push with a message shows it as a notification; any other push reconnects the app. */
  @Test
  public void pushShowsItsNotificationOrReconnects() throws Exception {
    Peer me = register("ana");
    Peer luis = register("luis");
    logIn(me);
    // The app is logged in and booted but not connected, so the message pushed next waits on the
    // server.
    boot();
    Context app = RuntimeEnvironment.getApplication();
    try (PeerSocket l = new PeerSocket(luis)) {
      final long id = push(l, luis, me.id, false, "¿me oyes?");

      // A cuzz_message push carries its own text; the app shows it as a notification and, as
      // asserted below, stays disconnected.
      gcm(app, "{\"data\":{\"type\":\"cuzz_message\",\"message\":\"Tienes mensajes nuevos\"}}");
      NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
      waitFor(() -> shadowOf(nm).size() == 1);
      Notification n = shadowOf(nm).getAllNotifications().get(0);
      assertEquals("Tienes mensajes nuevos", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
      assertFalse(CuzzConnectionClient.getInstance().isConnected());

      // Any other push type, here ping, makes the app queue a chat-service start;
      // runServices(true) runs it, and the held message then arrives over the new connection.
      gcm(app, "{\"data\":{\"type\":\"ping\"}}");
      waitFor(() -> runServices(true) > 0);
      waitFor(() -> message(id) != null);
      assertTrue(CuzzConnectionClient.getInstance().isConnected());
    }
  }

  /** The alarm App schedules wakes the chat service, which connects under a wake lock. */
  @Test
  public void alarmWakesTheChatService() throws Exception {
    Peer me = register("ana");
    Peer luis = register("luis");
    logIn(me);
    try (PeerSocket l = new PeerSocket(luis)) {
      final long id = push(l, luis, me.id, false, "despierta");
      android.app.Application app = RuntimeEnvironment.getApplication();
      ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
      // This is the alarm the login scheduled; sending its PendingIntent below plays the part of
      // the system firing it.
      ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
      assertEquals(AlarmManager.INTERVAL_FIFTEEN_MINUTES, alarm.interval);
      // getNextStartedService removes each queued start as it returns it, so this empty loop
      // discards them all.
      while (shadowOf(app).getNextStartedService() != null) {
        // the starts the login asked for are not run: the app stays offline until the alarm
      }
      // Firing the alarm's operation queues a chat-service start with the wake-lock extra, which
      // runServices(true) then counts and runs.
      alarm.operation.send();
      waitFor(() -> runServices(true) > 0);
      waitFor(() -> message(id) != null);
      assertTrue(CuzzConnectionClient.getInstance().isConnected());
      assertNotNull(ShadowPowerManager.getLatestWakeLock());
    }
  }

  /** A blocked user's message waiting on the replacement is dropped when it arrives. */
  @Test
  public void messagesFromABlockedUserAreDropped() throws Exception {
    Peer me = register("ana");
    Peer luis = register("luis");
    logIn(me);
    try (PeerSocket l = new PeerSocket(luis)) {
      final long id = push(l, luis, me.id, false, "no me bloquees");
      // Booting with a name and phone pair gives the app a device contact that it matches to the
      // other user.
      MainActivity main = boot(new String[] {"Luis", luis.phone});
      waitFor(() -> new FriendsDataSource().findContactByCuzzId(luis.id) != null);
      main.findViewById(R.id.btn_new_chat).performClick();
      NewSingleChatActivity picker = next(main);
      ListView users = (ListView) picker.findViewById(R.id.listview_users);
      waitFor(() -> users.getAdapter() != null);
      tap(users, row(users, "Luis"));
      ChatActivity chat = next(picker);
      // Blocking from the chat menu is confirmed in the dialog, after which the chat screen
      // finishes.
      shadowOf(chat).clickMenuItem(R.id.action_block);
      answerDialog(chat, "Sí, bloquear");
      waitFor(chat::isFinishing);

      // The queued service starts run only now, so the app connects after the block and meets the
      // held message.
      runCuzzServices();
      assertEquals(id, l.next(CuzzHeader.OP_DCHECK).id); // the app took it
      // The message was acknowledged with DCHECK but never stored, so the lookup by its id finds
      // nothing.
      assertNull(message(id));
    }
  }

  /** A message from a group the app does not know yet fetches the group, title and members. */
  @Test
  public void messageFromAnUnknownGroupFetchesTheGroup() throws Exception {
    Peer me = register("ana");
    Peer luis = register("luis");
    logIn(me);
    // The group is created through REST by the other user, so the app learns of it from the
    // message rather than from its own screens.
    final long group = rest("POST", "groups", "token", luis.token, "title", "Amigos", "users", "" + me.id)
        .getJSONObject("data").getLong("id");
    try (PeerSocket l = new PeerSocket(luis)) {
      final long id = push(l, luis, group, true, "bienvenida");
      MainActivity main = boot();
      runCuzzServices();
      waitFor(() -> message(id) != null);
      // The title appears once the group has been fetched, so the test waits on it separately from
      // the message itself.
      waitFor(() -> "Amigos".equals(groupChat(group).getDisplayName()));
      assertEquals(groupChat(group).getId(), message(id).getChatId());
      ChatActivity chat = openChat(main, "Amigos");
      assertTrue(texts(chat.findViewById(android.R.id.list)).contains("bienvenida"));
      // The subtitle lists the group's members, which must include the sender.
      assertTrue(((android.widget.TextView) chat.findViewById(R.id.action_bar_subtitle)).getText().toString()
          .contains(luis.username));
    }
  }

  /**
   * Reads the stored chat for a server group id; it is null until the app has stored that group.
   */
  private static Chat groupChat(long group) {
    return new ChatsDataSource().findByChatId(group, true);
  }

  /** A GCM push as Google Play services hands it to the app: an ordered broadcast. */
  private static void gcm(Context app, String payload) {
    Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
        .setPackage(app.getPackageName()).putExtra("default", payload);
    // No receiver permission is demanded of the receivers.
    app.sendOrderedBroadcast(push, null);
    // Idling the main looper delivers the broadcast before the method returns, so callers can
    // check its effects at once.
    shadowOf(android.os.Looper.getMainLooper()).idle();
  }

  /** Runs the chat-service starts the app asked for, as the system would; returns how many wanted a wake lock. */
  private static int runServices(boolean wakeLock) {
    android.app.Application app = RuntimeEnvironment.getApplication();
    int n = 0;
    Intent intent;
    while ((intent = shadowOf(app).getNextStartedService()) != null) {
      // A start with no wake-lock extra reads as false, so runServices(false) also counts starts
      // that lack it.
      n += intent.getBooleanExtra("CuzzService:wakelock", false) == wakeLock ? 1 : 0;
      // Each start runs in a freshly built service, created and then given the intent with flags 0
      // and start id 1.
      Robolectric.buildService(CuzzService.class, intent).create().startCommand(0, 1);
    }
    return n;
  }

  /** Reads until the replacement closes the connection. */
  private static boolean closedByServer(PeerSocket socket) {
    try {
      while (true) {
        // Frames are read and thrown away; only the end of the stream matters here.
        socket.read();
      }
    } catch (IOException closed) {
      // The close surfaces as an IOException from read; the method returns on it and never returns
      // false.
      return true;
    }
  }
}
