package com.valravex.app.ui.chats;

import static com.valravex.app.ChatTestSupport.connect;
import static com.valravex.app.ChatTestSupport.register;
import static com.valravex.app.TestBackend.waitFor;
import static com.valravex.app.ui.chats.ChatJobs.boot;
import static com.valravex.app.ui.chats.ChatJobs.next;
import static com.valravex.app.ui.chats.ChatJobs.openChat;
import static com.valravex.app.ui.chats.ChatJobs.received;
import static com.valravex.app.ui.chats.ChatJobs.row;
import static com.valravex.app.ui.chats.ChatJobs.rows;
import static com.valravex.app.ui.chats.ChatJobs.tap;
import static com.valravex.app.ui.chats.ChatJobs.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valravex.app.ChatTestSupport;
import com.valravex.app.ChatTestSupport.Frame;
import com.valravex.app.ChatTestSupport.Peer;
import com.valravex.app.ChatTestSupport.PeerSocket;
import com.valravex.app.R;
import com.valravex.app.Start;
import com.valravex.app.TestBackend;
import com.valravex.app.persistence.FriendsDataSource;
import com.valravex.app.server.cuzz.CuzzHeader;
import com.valravex.app.ui.gallery.RotatingView;
import com.valravex.app.ui.settings.SettingsChangeBackgroundChatActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs C1-C10: the chat list and a conversation, with the other user on the chat socket. */
@RunWith(RobolectricTestRunner.class)
public class ChatsJobsTest {

  @BeforeClass
  public static void backend() throws Exception {
    TestBackend.start();
  }

  @Before
  public void reset() throws Exception {
    ChatJobs.reset();
  }

  @After
  public void resetAfter() throws Exception {
    ChatTestSupport.reset();
  }

  /** C1: conversations with their unread counts; tapping one opens it. */
  @Test
  public void chatListShowsUnreadCountsAndOpensAChat() throws Exception {
    Peer me = register("ana");
    Peer luis = register("luis");
    Peer eva = register("eva");
    connect(me);
    try (PeerSocket l = new PeerSocket(luis); PeerSocket e = new PeerSocket(eva)) {
      received(l, luis, me.id, false, "hola");
      received(l, luis, me.id, false, "qué tal");
      received(e, eva, me.id, false, "buenas");
    }
    MainActivity main = boot();

    ListView list = (ListView) main.findViewById(android.R.id.list);
    assertTrue(texts(row(list, luis.username)).contains("2"));
    assertTrue(texts(row(list, eva.username)).contains("1"));

    ChatActivity chat = openChat(main, luis.username);
    assertTrue(title(chat).contains(luis.username.toUpperCase()));
    assertTrue(texts(chat.findViewById(android.R.id.list)).contains("qué tal"));
  }

  /** C2: the new-chat button, a search in the contacts, the picked contact's chat. */
  @Test
  public void newChatButtonOpensThePickedContactsChat() throws Exception {
    Peer me = register("ana");
    Peer luis = register("luis");
    Peer eva = register("eva");
    connect(me);
    MainActivity main = boot(new String[] {"Luis", luis.phone}, new String[] {"Eva", eva.phone});
    waitFor(() -> new FriendsDataSource().findContactByCuzzId(eva.id) != null);

    main.findViewById(R.id.btn_new_chat).performClick();
    NewSingleChatActivity picker = next(main);
    ListView users = (ListView) picker.findViewById(R.id.listview_users);
    waitFor(() -> users.getAdapter() != null);
    ((EditText) picker.findViewById(R.id.edit_name)).setText("lu");
    assertNull(row(users, "Eva"));
    tap(users, row(users, "Luis"));

    assertTrue(picker.isFinishing());
    ChatActivity chat = next(picker);
    assertEquals("LUIS", title(chat));
  }

  /** C3: the history, marked read; the older-messages row loads 20 more; the chosen background. */
  @Test
  public void openingAChatShowsItsHistoryReadAndLoadsOlderMessages() throws Exception {
    Peer me = register("ana");
    Peer luis = register("luis");
    connect(me);
    try (PeerSocket l = new PeerSocket(luis)) {
      for (int i = 1; i <= 25; i++) {
        received(l, luis, me.id, false, "mensaje " + i);
      }
    }
    MainActivity main = boot();
    File image = new File(RuntimeEnvironment.getApplication().getFilesDir(), "fondo.png");
    Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
    red.eraseColor(Color.RED);
    try (FileOutputStream out = new FileOutputStream(image)) {
      red.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    Activity background = Start.launch(SettingsChangeBackgroundChatActivity.class, null);
    shadowOf(background).receiveResult(shadowOf(background).getNextStartedActivity(), Activity.RESULT_OK,
        new Intent().setData(Uri.fromFile(image)));

    ChatActivity chat = openChat(main, luis.username);
    ListView list = (ListView) chat.findViewById(android.R.id.list);
    assertEquals(21, rows(list).size());
    assertTrue(texts(list).contains("mensaje 25"));
    assertFalse(texts(list).contains("mensaje 5"));
    tap(list, row(list, "Ver mensajes anteriores"));
    list.findViewById(R.id.textButton).performClick();
    assertEquals(25, rows(list).size());
    assertTrue(texts(list).contains("mensaje 1"));

    ImageView back = (ImageView) chat.findViewById(R.id.background_chat_image);
    waitFor(() -> back.getDrawable() instanceof BitmapDrawable);
    assertEquals(Color.RED, ((BitmapDrawable) back.getDrawable()).getBitmap().getPixel(4, 4));

    chat.finish();
    Start.launch(MainActivity.class, null);
    ListView chats = (ListView) Start.launch(MainActivity.class, null).findViewById(android.R.id.list);
    assertFalse(texts(row(chats, luis.username)).contains("25"));
  }

  /** C4: typed text with an icon from the keyboard goes out; the bubble turns sent, then received. */
  @Test
  public void textWithAKeyboardIconGoesOutSentThenReceived() throws Exception {
    Peer me = register("ana");
    Peer luis = register("luis");
    connect(me);
    try (PeerSocket l = new PeerSocket(luis)) {
      received(l, luis, me.id, false, "hola");
      MainActivity main = boot();
      ChatActivity chat = openChat(main, luis.username);

      type((EditText) chat.findViewById(R.id.message_field), "mira ");
      chat.findViewById(R.id.icons_keyboard).performClick();
      ChatJobs.waitTicking(() -> chat.findViewById(R.id.icons_keyboard_panel).isShown());
      RotatingView icon = ChatJobs.find(chat.findViewById(R.id.icons_keyboard_panel), RotatingView.class);
      AdapterView<?> grid = (AdapterView<?>) icon.getParent();
      grid.performItemClick(icon, grid.getPositionForView(icon), 0);
      ChatJobs.waitTicking(() -> true);
      chat.findViewById(R.id.send_button).performClick();
      ChatTestSupport.runCuzzServices();

      Frame push = l.next(CuzzHeader.OP_PUSH);
      JSONArray parts = new JSONArray(new JSONObject(push.text()).getString("message"));
      assertEquals("mira ", parts.getJSONObject(0).getString("text"));
      assertEquals(icon.getIcon().getIconId(), parts.getJSONObject(1).getString("icon"));
      ListView list = (ListView) chat.findViewById(android.R.id.list);
      TextView date = (TextView) row(list, "mira").findViewById(R.id.date);
      waitFor(() -> state(date) == R.drawable.ic_simple_check);
      l.ack(push);
      waitFor(() -> state(date) == R.drawable.ic_double_check);
    }
  }

  /** Types the text into the field, the cursor after it. */
  private static void type(EditText field, String text) {
    field.setText(text);
    field.setSelection(text.length());
  }

  private static int state(TextView date) {
    return shadowOf(date.getCompoundDrawables()[0]).getCreatedFromResId();
  }

  private static String title(ChatActivity chat) {
    return ((TextView) chat.findViewById(R.id.action_bar_title)).getText().toString();
  }
}
