/*
 * Robolectric tests that drive the chat list and conversation screens against a shared test
 * backend, with other users acting over their own chat sockets. The backend starts once per class,
 * and ChatJobs is reset before and ended after every test, so tests share no app state. Most tests
 * register users, connect the local one, and have peers send messages before MainActivity boots,
 * so the history is already stored when the list loads. Assertions read rows and texts of list
 * views, socket frames the peers receive, posted notifications, and backend answers through the
 * helpers at the bottom.
 */
package com.valravex.app.ui.chats;

import static com.valravex.app.ChatTestSupport.connect;
import static com.valravex.app.ChatTestSupport.register;
import static com.valravex.app.TestBackend.waitFor;
import static com.valravex.app.ui.chats.ChatJobs.boot;
import static com.valravex.app.ui.chats.ChatJobs.next;
import static com.valravex.app.ui.chats.ChatJobs.openChat;
import static com.valravex.app.ui.chats.ChatJobs.push;
import static com.valravex.app.ui.chats.ChatJobs.received;
import static com.valravex.app.ui.chats.ChatJobs.row;
import static com.valravex.app.ui.chats.ChatJobs.rows;
import static com.valravex.app.ui.chats.ChatJobs.tap;
import static com.valravex.app.ui.chats.ChatJobs.texts;
import static com.valravex.app.ui.chats.ChatJobs.answerDialog;
import static com.valravex.app.ui.chats.ChatJobs.choose;
import static com.valravex.app.ui.chats.ChatJobs.waitTicking;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valravex.app.ChatTestSupport;
import com.valravex.app.ChatTestSupport.Frame;
import com.valravex.app.ChatTestSupport.Peer;
import com.valravex.app.ChatTestSupport.PeerSocket;
import com.valravex.app.R;
import com.valravex.app.Screens;
import com.valravex.app.Start;
import com.valravex.app.TestBackend;
import com.valravex.app.persistence.FriendsDataSource;
import com.valravex.app.server.cuzz.CuzzHeader;
import com.valravex.app.ui.gallery.RotatingView;
import com.valravex.app.ui.profile.PublicProfileActivity;
import com.valravex.app.ui.settings.SettingsChangeRingToneActivity;
import com.valravex.app.utils.TimeUtils;
import com.valravex.app.ui.settings.SettingsChangeBackgroundChatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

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
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** The chat list and a conversation, with the other user on the chat socket. */
@RunWith(RobolectricTestRunner.class)
public class ChatsJobsTest {

  /**
   * Runs once for the whole class, so every test talks to the same backend; isolation between
   * tests rests on the per-test reset and end below.
   */
  @BeforeClass
  public static void backend() throws Exception {
    TestBackend.start();
  }

  @Before
  public void reset() throws Exception {
    // Clears ChatJobs state before each test so users, chats and stored messages from an earlier
    // test do not leak in.
    ChatJobs.reset();
  }

  @After
  public void resetAfter() throws Exception {
    // Ends ChatJobs after each test, including failed ones, because JUnit runs @After even when
    // the test throws.
    ChatJobs.end();
  }

  /** Conversations with their unread counts; tapping one opens it. */
  @Test
  public void chatListShowsUnreadCountsAndOpensAChat() throws Exception {
    Peer me = register("ana");
    Peer luis = register("luis");
    Peer eva = register("eva");
    // The local user connects before any peer sends, so the messages below are addressed to a
    // registered, connected recipient.
    connect(me);
    // Both sockets close at the end of this block, before boot, so the list must show the counts
    // from what the app already received and stored.
    try (PeerSocket l = new PeerSocket(luis); PeerSocket e = new PeerSocket(eva)) {
      received(l, luis, me.id, false, "hola");
      received(l, luis, me.id, false, "qué tal");
      received(e, eva, me.id, false, "buenas");
    }
    MainActivity main = boot();

    ListView list = (ListView) main.findViewById(android.R.id.list);
    // Luis sent two messages and Eva one, so their rows should show 2 and 1 unread among their
    // texts.
    assertTrue(texts(row(list, luis.username)).contains("2"));
    assertTrue(texts(row(list, eva.username)).contains("1"));

    ChatActivity chat = openChat(main, luis.username);
    // The conversation title shows the peer's username in upper case, hence toUpperCase before the
    // check.
    assertTrue(title(chat).contains(luis.username.toUpperCase()));
    assertTrue(texts(chat.findViewById(android.R.id.list)).contains("qué tal"));
  }

  /** Back from the settings, pressed once the screen's state was saved: the chats list shows again. */
  @Test
  public void backAfterTheStateWasSavedShowsTheChats() throws Exception {
    connect(register("ana"));
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity main = controller.get();
    // Opens section 4 of the main screen, which the test then leaves with back.
    Screens.openSection(main, 4);
    // Saves the instance state before back is pressed, the case where a fragment change after
    // saving could otherwise be lost or refused.
    controller.saveInstanceState(new Bundle());
    main.onBackPressed();
    // Idling the main looper runs the pending fragment transaction before the content frame is
    // inspected.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content_frame) instanceof ChatsListFragment);
  }

  /** The new-chat button, a search in the contacts, the picked contact's chat. */
  @Test
  public void newChatButtonOpensThePickedContactsChat() throws Exception {
    Peer me = register("ana");
    Peer luis = register("luis");
    Peer eva = register("eva");
    connect(me);
    // Boots with two device contacts given as name and phone pairs, which the app matches to
    // backend users by phone.
    MainActivity main = boot(new String[] {"Luis", luis.phone}, new String[] {"Eva", eva.phone});
    // Waits until the contact sync has stored Eva, so the picker below has both contacts to list.
    waitFor(() -> new FriendsDataSource().findContactByCuzzId(eva.id) != null);

    main.findViewById(R.id.btn_new_chat).performClick();
    NewSingleChatActivity picker = next(main);
    ListView users = (ListView) picker.findViewById(R.id.listview_users);
    // The picker's adapter is set asynchronously; querying rows before it exists would find
    // nothing.
    waitFor(() -> users.getAdapter() != null);
    ((EditText) picker.findViewById(R.id.edit_name)).setText("lu");
    assertNull(row(users, "Eva"));
    tap(users, row(users, "Luis"));

    // Picking a contact finishes the picker and starts the chat, which next(picker) then returns.
    assertTrue(picker.isFinishing());
    ChatActivity chat = next(picker);
    assertEquals("LUIS", title(chat));
  }

  /** The history, marked read; the older-messages row loads 20 more; the chosen background. */
  @Test
  public void openingAChatShowsItsHistoryReadAndLoadsOlderMessages() throws Exception {
    Peer me = register("ana");
    Peer luis = register("luis");
    connect(me);
    try (PeerSocket l = new PeerSocket(luis)) {
      // Twenty-five messages, more than one page, so the history opens with an older-messages row.
      for (int i = 1; i <= 25; i++) {
        received(l, luis, me.id, false, "mensaje " + i);
      }
    }
    MainActivity main = boot();
    // Writes an 8 by 8 solid red PNG into the app's files directory to serve as the chat
    // background.
    File image = new File(RuntimeEnvironment.getApplication().getFilesDir(), "fondo.png");
    Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
    red.eraseColor(Color.RED);
    try (FileOutputStream out = new FileOutputStream(image)) {
      red.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    Activity background = Start.launch(SettingsChangeBackgroundChatActivity.class, null);
    // Feeds the settings screen a successful result carrying the image file's URI, as a picker
    // would return it.
    shadowOf(background).receiveResult(shadowOf(background).getNextStartedActivity(), Activity.RESULT_OK,
        new Intent().setData(Uri.fromFile(image)));

    ChatActivity chat = openChat(main, luis.username);
    ListView list = (ListView) chat.findViewById(android.R.id.list);
    // 21 rows fit the 20 newest messages (6 to 25) plus the older-messages row, which is why
    // message 25 shows and message 5 does not.
    assertEquals(21, rows(list).size());
    assertTrue(texts(list).contains("mensaje 25"));
    assertFalse(texts(list).contains("mensaje 5"));
    tap(list, row(list, "Ver mensajes anteriores"));
    // After loading older messages the list holds all 25 messages and no older-messages row, so
    // message 1 is now shown.
    list.findViewById(R.id.textButton).performClick();
    assertEquals(25, rows(list).size());
    assertTrue(texts(list).contains("mensaje 1"));

    ImageView back = (ImageView) chat.findViewById(R.id.background_chat_image);
    // The background bitmap loads asynchronously; the pixel is read only after a BitmapDrawable is
    // in place, and (4, 4) lies inside the 8 by 8 image.
    waitFor(() -> back.getDrawable() instanceof BitmapDrawable);
    assertEquals(Color.RED, ((BitmapDrawable) back.getDrawable()).getBitmap().getPixel(4, 4));

    ChatJobs.close(chat);
    ListView chats = (ListView) main.findViewById(android.R.id.list);
    // Once the chat was open its messages count as read, so Luis's row no longer shows an unread
    // count of 25.
    assertFalse(texts(row(chats, luis.username)).contains("25"));
  }

  /** Typed text with an icon from the keyboard goes out; the bubble turns sent, then received. */
  @Test
  public void textWithAKeyboardIconGoesOutSentThenReceived() throws Exception {
    Peer me = register("ana");
    Peer luis = register("luis");
    connect(me);
    try (PeerSocket l = new PeerSocket(luis)) {
      received(l, luis, me.id, false, "hola");
      MainActivity main = boot();
      ChatActivity chat = openChat(main, luis.username);

      // Placing the cursor after the text makes the icon chosen below follow "mira ".
      type((EditText) chat.findViewById(R.id.message_field), "mira ");
      chat.findViewById(R.id.icons_keyboard).performClick();
      // The icon panel appears only after the keyboard button's work runs, so the test waits until
      // it is shown.
      ChatJobs.waitTicking(() -> chat.findViewById(R.id.icons_keyboard_panel).isShown());
      RotatingView icon = Screens.find(chat.findViewById(R.id.icons_keyboard_panel), RotatingView.class);
      AdapterView<?> grid = (AdapterView<?>) icon.getParent();
      // Clicks the first RotatingView found in the panel through its grid, at the position the
      // grid reports for it.
      grid.performItemClick(icon, grid.getPositionForView(icon), 0);
      // A wait whose condition is already true, passed to waitTicking before the send button is
      // pressed.
      ChatJobs.waitTicking(() -> true);
      chat.findViewById(R.id.send_button).performClick();
      // Runs the app's chat services so the outgoing message is written to the socket.
      ChatTestSupport.runCuzzServices();

      Frame push = l.next(CuzzHeader.OP_PUSH);
      // The push payload's "message" field is itself a JSON string: an array of parts, here the
      // text first and the icon second.
      JSONArray parts = new JSONArray(new JSONObject(push.text()).getString("message"));
      assertEquals("mira ", parts.getJSONObject(0).getString("text"));
      assertEquals(icon.getIcon().getIconId(), parts.getJSONObject(1).getString("icon"));
      ListView list = (ListView) chat.findViewById(android.R.id.list);
      TextView date = (TextView) row(list, "mira").findViewById(R.id.date);
      // The date view's left drawable shows a single check once the server has taken the message.
      waitFor(() -> state(date) == R.drawable.ic_simple_check);
      l.ack(push);
      // After the peer acknowledges the push frame, the check turns double.
      waitFor(() -> state(date) == R.drawable.ic_double_check);
    }
  }

  /** With the chat closed, the peer's messages are a notification with the chosen tone; open, a bubble. */
  @Test
  public void peerMessageIsANotificationWithTheChatClosedAndABubbleInIt() throws Exception {
    Peer me = register("ana");
    Peer luis = register("luis");
    Peer eva = register("eva");
    connect(me);
    MainActivity main = boot();
    // Opens the ringtone settings with the current sound set to "0", then picks the sixth entry
    // (index 5).
    Activity tones = ChatJobs.launch(SettingsChangeRingToneActivity.class,
        new Intent().putExtra("settings_notify_sound", "0"));
    ListView toneList = (ListView) tones.findViewById(R.id.ringtone_list);
    toneList.performItemClick(rows(toneList).get(5), 5, 5);
    ChatJobs.close(tones);
    try (PeerSocket l = new PeerSocket(luis); PeerSocket e = new PeerSocket(eva)) {
      // Two within moments, the first's avatar still loading (held) when the second's notification is made
      ImageLoader.getInstance().pause();
      // Both pushes are sent while the image loader is paused, so the first sender's avatar is
      // still loading when the second notification is built.
      long first = push(l, luis, me.id, false, "hola");
      long second = push(e, eva, me.id, false, "buenas");
      // Waits until both messages are stored before letting the avatar loads resume.
      waitFor(() -> ChatJobs.message(first) != null && ChatJobs.message(second) != null);
      ImageLoader.getInstance().resume();
      NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
      // The two messages from different senders end up in one notification, which is checked only
      // once the image loader is idle.
      waitFor(() -> shadowOf(nm).size() == 1 && ChatTestSupport.imageLoaderIdle());
      shadowOf(Looper.getMainLooper()).idle();
      Notification n = shadowOf(nm).getAllNotifications().get(0);
      assertEquals("Valravex", n.extras.getString(Notification.EXTRA_TITLE));
      // With two messages pending, the notification text counts them instead of showing either
      // one.
      assertEquals("2 mensajes nuevos", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
      // The sixth ringtone entry is expected to resolve to the raw resource soda, addressed by an
      // android.resource URI built from the package name.
      assertEquals("android.resource://" + main.getPackageName() + "/" + R.raw.soda, n.sound.toString());
      assertArrayEquals(new long[] {0, 500, 100, 500}, n.vibrate);

      ChatActivity chat = openChat(main, luis.username);
      // With the chat open, a new message from the same peer appears as a bubble in the list.
      received(l, luis, me.id, false, "¿estás?");
      assertTrue(texts(chat.findViewById(android.R.id.list)).contains("¿estás?"));
    }
  }

  /** The peer's typing shows in the header for 4 s; then its last-seen time. */
  @Test
  public void peerTypingShowsInTheHeaderThenItsLastSeen() throws Exception {
    Peer me = register("ana");
    Peer luis = register("luis");
    connect(me);
    try (PeerSocket l = new PeerSocket(luis)) {
      received(l, luis, me.id, false, "hola");
      // Marks Luis as active on the backend, which makes the header read "en línea".
      ChatTestSupport.rest("POST", "chat/active", "token", luis.token);
      ChatActivity chat = openChat(boot(), luis.username);
      TextView subtitle = (TextView) chat.findViewById(R.id.action_bar_subtitle);
      waitTicking(() -> "en línea".equals(subtitle.getText().toString()));

      // A typing frame with an empty payload addressed to the local user.
      l.send(CuzzHeader.OP_TYPING, 0, me.id, 0, new byte[0]);
      long typed = System.currentTimeMillis();
      waitTicking(() -> "escribiendo…".equals(subtitle.getText().toString()));
      // The inactive call is bracketed by two times in whole seconds; the last-seen time the
      // server records falls into one of them, so the shown text may match either.
      long before = System.currentTimeMillis() / 1000;
      ChatTestSupport.rest("POST", "chat/inactive", "token", luis.token);
      long after = System.currentTimeMillis() / 1000;
      waitTicking(() -> !"escribiendo…".equals(subtitle.getText().toString()));
      // The typing label must have stayed at least 4000 ms after the typing frame was sent.
      assertTrue(System.currentTimeMillis() - typed >= 4000);
      String shown = subtitle.getText().toString();
      // For example, with before 100 and after 101, the subtitle must equal formatDate(100000) or
      // formatDate(101000); the shown text is the failure message.
      assertTrue(shown, shown.equals(TimeUtils.formatDate(before * 1000)) || shown.equals(TimeUtils.formatDate(after * 1000)));
    }
  }

  /** Silencing from the chat menu and reactivating from the chat-list row. */
  @Test
  public void conversationIsSilencedFromItsMenuAndReactivatedFromTheList() throws Exception {
    Peer me = register("ana");
    Peer luis = register("luis");
    connect(me);
    try (PeerSocket l = new PeerSocket(luis)) {
      received(l, luis, me.id, false, "hola");
    }
    MainActivity main = boot();
    ChatActivity chat = openChat(main, luis.username);
    shadowOf(chat).clickMenuItem(R.id.action_silence);
    // The menu item's title switches to "Reactivar sonido" once silencing has gone through.
    waitFor(() -> "Reactivar sonido".contentEquals(shadowOf(chat).getOptionsMenu().findItem(R.id.action_silence).getTitle()));
    // The backend is asked directly, so the check covers the stored mute and not only the menu
    // title.
    assertTrue(muted(me, luis));
    ChatJobs.close(chat);

    ListView list = (ListView) main.findViewById(android.R.id.list);
    TextView name = (TextView) row(list, luis.username).findViewById(R.id.name);
    // Index 2 of the compound drawables is the right-hand one, where a silenced chat shows its
    // icon.
    assertEquals(R.drawable.ic_silenced_chat, shadowOf(name.getCompoundDrawables()[2]).getCreatedFromResId());
    row(list, luis.username).findViewById(R.id.overflow_menu).performClick();
    // The row's popup offers to reactivate because the chat is silenced.
    assertEquals("Reactivar sonido", ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.silence).getTitle());
    choose(R.id.silence);
    waitFor(() -> !muted(me, luis));
    // Reactivating removes the right-hand icon from the name once the row is redrawn.
    waitFor(() -> ((TextView) row(list, luis.username).findViewById(R.id.name)).getCompoundDrawables()[2] == null);
  }

  /** Deleting conversations from the list; a group one also leaves the group. */
  @Test
  public void deletedConversationsLeaveTheListAndAGroupIsLeft() throws Exception {
    Peer me = register("ana");
    Peer luis = register("luis");
    connect(me);
    // Luis creates a group with the local user as member; the backend answers with the new group's
    // id under data.
    long group = ChatTestSupport.rest("POST", "groups", "token", luis.token, "title", "Amigos", "users", "" + me.id)
        .getJSONObject("data").getLong("id");
    try (PeerSocket l = new PeerSocket(luis)) {
      received(l, luis, me.id, false, "hola");
      // The true flag sends this message to the group instead of the user.
      received(l, luis, group, true, "hola grupo");
    }
    MainActivity main = boot();
    ListView list = (ListView) main.findViewById(android.R.id.list);

    // Deletes the one-to-one chat first and then the group chat, each confirmed with OK and
    // awaited until its row is gone.
    for (String name : new String[] {luis.username, "Amigos"}) {
      row(list, name).findViewById(R.id.overflow_menu).performClick();
      choose(R.id.delete);
      answerDialog(main, "OK");
      waitFor(() -> row(list, name) == null);
    }
    // Deleting a group conversation also removes the local user from the group on the backend.
    assertFalse(members(luis, group).contains(me.id));
  }

  /** A bubble's menu copies its text, forwards it and deletes it. */
  @Test
  public void bubbleMenuCopiesForwardsAndDeletes() throws Exception {
    Peer me = register("ana");
    Peer luis = register("luis");
    connect(me);
    long id;
    try (PeerSocket l = new PeerSocket(luis)) {
      // received returns the id of the stored message, used to check its deletion below.
      id = received(l, luis, me.id, false, "hola");
    }
    ChatActivity chat = openChat(boot(), luis.username);
    ListView list = (ListView) chat.findViewById(android.R.id.list);

    row(list, "hola").findViewById(R.id.overflow_menu).performClick();
    choose(R.id.copy);
    ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
    // Copying puts the bubble's text on the system clipboard and shows a confirmation toast.
    assertEquals("hola", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    assertEquals("Mensaje copiado", ShadowToast.getTextOfLatestToast());

    row(list, "hola").findViewById(R.id.overflow_menu).performClick();
    choose(R.id.forward);
    Intent forward = shadowOf(chat).getNextStartedActivity();
    assertEquals(ForwardMessageActivity.class.getName(), forward.getComponent().getClassName());
    // The forward screen gets the message as a JSON array of parts under the MESSAGE extra.
    assertEquals("[{\"text\":\"hola\"}]", forward.getStringExtra(MessageView.MESSAGE));

    row(list, "hola").findViewById(R.id.overflow_menu).performClick();
    choose(R.id.delete);
    assertNull(row(list, "hola"));
    // Deleting removes both the bubble and the stored message.
    assertNull(ChatJobs.message(id));
  }

  /** The chat header opens the peer's profile, or the group's info. */
  @Test
  public void chatHeaderOpensTheProfileOrTheGroupInfo() throws Exception {
    Peer me = register("ana");
    Peer luis = register("luis");
    connect(me);
    long group = ChatTestSupport.rest("POST", "groups", "token", luis.token, "title", "Amigos", "users", "" + me.id)
        .getJSONObject("data").getLong("id");
    try (PeerSocket l = new PeerSocket(luis)) {
      received(l, luis, me.id, false, "hola");
      received(l, luis, group, true, "hola grupo");
    }
    MainActivity main = boot();

    ChatActivity chat = openChat(main, luis.username);
    // Tapping the header of a one-to-one chat opens the peer's public profile.
    chat.findViewById(R.id.action_bar_container).performClick();
    Activity profile = next(chat);
    assertTrue(profile instanceof PublicProfileActivity);
    // The profile loads asynchronously, so the test waits for the upper-cased username to appear
    // anywhere in its window.
    waitFor(() -> texts(profile.getWindow().getDecorView()).contains(luis.username.toUpperCase()));
    ChatJobs.close(profile);
    ChatJobs.close(chat);

    // The same header tap in a group chat opens the group's info instead.
    chat = openChat(main, "Amigos");
    chat.findViewById(R.id.action_bar_container).performClick();
    Activity info = next(chat);
    assertTrue(info instanceof GroupInfoChatActivity);
    EditText title = (EditText) info.findViewById(R.id.edit_name);
    // The info screen fills in the group title asynchronously.
    waitFor(() -> "Amigos".equals(title.getText().toString()));
    assertTrue(row((ListView) info.findViewById(R.id.listview_users), luis.username) != null);
  }

  /** Whether the replacement keeps the user's chat with the other silenced (as contacts/sync tells). */
  private static boolean muted(Peer me, Peer other) throws Exception {
    // Syncs a single phone number and reads the muted flag of the first and only entry returned.
    JSONArray found = ChatTestSupport.rest("PUT", "contacts/sync", "token", me.token,
        "contacts", "[\"" + other.phone + "\"]").getJSONArray("data");
    return found.getJSONObject(0).getBoolean("muted");
  }

  /** The members of a group, as the replacement answers one of them. */
  static List<Long> members(Peer member, long group) throws Exception {
    // Asks the backend for the group as one of its members and collects each user's id.
    JSONArray users = ChatTestSupport.get(member, "groups", "idGroup", "" + group).getJSONObject("data").getJSONArray("users");
    List<Long> ids = new ArrayList<>();
    for (int i = 0; i < users.length(); i++) {
      ids.add(users.getJSONObject(i).getLong("id"));
    }
    return ids;
  }

  /** Types the text into the field, the cursor after it. */
  private static void type(EditText field, String text) {
    field.setText(text);
    // Moves the cursor to the end of the text, after its last character.
    field.setSelection(text.length());
  }

  /**
   * Returns the resource id of the date view's left drawable, the simple or double check that
   * marks the message's delivery state.
   */
  private static int state(TextView date) {
    return shadowOf(date.getCompoundDrawables()[0]).getCreatedFromResId();
  }

  /**
   * Reads the conversation title shown in the chat's action bar.
   */
  private static String title(ChatActivity chat) {
    return ((TextView) chat.findViewById(R.id.action_bar_title)).getText().toString();
  }
}
