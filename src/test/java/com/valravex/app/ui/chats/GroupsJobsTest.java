/*
 * Robolectric tests that drive the app's group screens against a running test backend, with
 * registered peers acting as the other users. Each test registers fresh peers, connects the app's
 * user and boots the main screen through ChatJobs. It then clicks its way from the chat list to a
 * chat to the group's info, and checks the screen, the backend's REST answers, or the
 * OP_GROUP_CHANGE frames a peer's socket receives. The helpers create a group on the server
 * (newGroup), open its info (groupInfo), check contacts in the picker (addMembers), and fetch and
 * compare the stored group photo. The backend is started once for the class, and every test runs
 * between ChatJobs.reset and ChatJobs.end.
 */
package com.valravex.app.ui.chats;

import static com.valravex.app.ChatTestSupport.connect;
import static com.valravex.app.ChatTestSupport.get;
import static com.valravex.app.ChatTestSupport.getBytes;
import static com.valravex.app.ChatTestSupport.register;
import static com.valravex.app.ChatTestSupport.rest;
import static com.valravex.app.TestBackend.waitFor;
import static com.valravex.app.ui.chats.ChatJobs.answerDialog;
import static com.valravex.app.ui.chats.ChatJobs.boot;
import static com.valravex.app.ui.chats.ChatJobs.next;
import static com.valravex.app.ui.chats.ChatJobs.openChat;
import static com.valravex.app.ui.chats.ChatJobs.row;
import static com.valravex.app.ui.chats.ChatJobs.tap;
import static com.valravex.app.ui.chats.ChatJobs.takePhoto;
import static com.valravex.app.ui.chats.ChatJobs.texts;
import static com.valravex.app.ui.chats.ChatsJobsTest.members;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valravex.app.ChatTestSupport.Frame;
import com.valravex.app.ChatTestSupport.Peer;
import com.valravex.app.ChatTestSupport.PeerSocket;
import com.valravex.app.R;
import com.valravex.app.SocialTestSupport;
import com.valravex.app.TestBackend;
import com.valravex.app.persistence.FriendsDataSource;
import com.valravex.app.server.cuzz.CuzzHeader;
import com.valravex.backend.Stored;

import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Groups made, edited, silenced and left through the app, and changed by another member. */
@RunWith(RobolectricTestRunner.class)
public class GroupsJobsTest {

  @BeforeClass
  public static void backend() throws Exception {
    // The class starts the backend once; groupIsSilencedFromItsInfo calls start() again to pass
    // its result to Stored.groupMuted.
    TestBackend.start();
  }

  @Before
  public void reset() throws Exception {
    ChatJobs.reset();
  }

  @After
  public void end() throws Exception {
    ChatJobs.end();
  }

  /** A group with a title, a photo and two contacts; they are told of it. */
  @Test
  public void newGroupWithTitlePhotoAndMembersReachesThem() throws Exception {
    Peer me = register("ana");
    Peer luis = register("luis");
    Peer eva = register("eva");
    connect(me);
    MainActivity main = boot(new String[] {"Luis", luis.phone}, new String[] {"Eva", eva.phone});
    // Eva's contact must be matched to her id in the app's store before the picker opens, or
    // addMembers could not find her row.
    waitFor(() -> new FriendsDataSource().findContactByCuzzId(eva.id) != null);
    // Luis's socket is opened before the group exists so the change sent to him is captured;
    // try-with-resources closes it after the assertions.
    try (PeerSocket l = new PeerSocket(luis)) {
      main.findViewById(R.id.btn_new_group).performClick();
      GroupInfoChatActivity info = next(main);
      assertEquals("Nuevo grupo", info.getSupportActionBar().getTitle());
      ((EditText) info.findViewById(R.id.edit_name)).setText("Amigos");
      info.findViewById(R.id.group_photo).performClick();
      takePhoto(info, Color.BLUE);
      addMembers(info, "Luis", "Eva");
      ListView users = (ListView) info.findViewById(R.id.listview_users);
      assertNotNull(row(users, "Eva"));
      // With the picker closed, the same add_menu_icon id confirms the whole new group.
      shadowOf(info).clickMenuItem(R.id.add_menu_icon);

      // Saving happens asynchronously; the chat screen is taken only after the info screen has
      // finished.
      waitFor(() -> info.isFinishing());
      ChatActivity chat = next(info);
      // The chat header shows the name upper-cased, so "Amigos" is read back as "AMIGOS".
      assertEquals("AMIGOS", ((TextView) chat.findViewById(R.id.action_bar_title)).getText().toString());
      // Luis's first group frame carries JSON whose op, name and id describe the creation; the id
      // is then used to query the server.
      JSONObject change = new JSONObject(l.next(CuzzHeader.OP_GROUP_CHANGE).text());
      assertEquals("CREATE", change.getString("op"));
      assertEquals("Amigos", change.getString("name"));
      long group = change.getLong("id");
      // containsAll lets the server list extra ids, but the creator and both chosen contacts must
      // all be present.
      assertTrue(members(luis, group).containsAll(java.util.Arrays.asList(me.id, luis.id, eva.id)));
      // The photo was taken as solid blue and comes back through JPEG, so the corner pixel is
      // compared with a tolerance.
      assertColor(Color.BLUE, image(luis, group).getPixel(0, 0));
    }
  }

  /** Renaming a group, a new photo and a member added; the members are told. */
  @Test
  public void editedGroupReachesItsMembers() throws Exception {
    Peer me = register("ana");
    Peer luis = register("luis");
    Peer eva = register("eva");
    connect(me);
    // Luis creates the group on the server with the app's user in it, so the app already knows it
    // when it boots.
    long group = newGroup(luis, me);
    MainActivity main = boot(new String[] {"Luis", luis.phone}, new String[] {"Eva", eva.phone});
    waitFor(() -> new FriendsDataSource().findContactByCuzzId(eva.id) != null);
    try (PeerSocket l = new PeerSocket(luis)) {
      GroupInfoChatActivity info = groupInfo(main);
      EditText name = (EditText) info.findViewById(R.id.edit_name);
      name.setText("Viejos amigos");
      info.findViewById(R.id.group_photo).performClick();
      takePhoto(info, Color.GREEN);
      addMembers(info, "Eva");
      shadowOf(info).clickMenuItem(R.id.add_menu_icon);

      waitFor(() -> info.isFinishing());
      // One edit yields three frames, two MODIFY and one INVITE, in an order the test does not
      // rely on, so they are sorted before comparing.
      java.util.List<String> ops = new java.util.ArrayList<>();
      for (int i = 0; i < 3; i++) {
        ops.add(new JSONObject(l.next(CuzzHeader.OP_GROUP_CHANGE).text()).getString("op"));
      }
      java.util.Collections.sort(ops);
      assertEquals(java.util.Arrays.asList("INVITE", "MODIFY", "MODIFY"), ops);
      // The title is read back from the server's stored group, not from the app's screen.
      JSONObject stored = get(luis, "groups", "idGroup", "" + group).getJSONObject("data");
      assertEquals("Viejos amigos", stored.getString("title"));
      assertTrue(members(luis, group).contains(eva.id));
      assertColor(Color.GREEN, image(luis, group).getPixel(0, 0));
    }
  }

  /** Silencing a group from its info; the button offers to reactivate it. */
  @Test
  public void groupIsSilencedFromItsInfo() throws Exception {
    Peer me = register("ana");
    Peer luis = register("luis");
    connect(me);
    long group = newGroup(luis, me);
    GroupInfoChatActivity info = groupInfo(boot());
    Button silence = (Button) info.findViewById(R.id.btn_silence);
    // The button's label is only checked after it reads "Silenciar grupo", which is what the click
    // below toggles.
    waitFor(() -> "Silenciar grupo".contentEquals(silence.getText()));

    silence.performClick();
    assertEquals("Reactivar sonido", silence.getText().toString());
    // The label flips at once, but the server's mute flag is set asynchronously, so it is polled.
    waitFor(() -> Stored.groupMuted(TestBackend.start(), me.id, group));
  }

  /** Leaving a group from its info closes it and removes it from the chats. */
  @Test
  public void leftGroupIsGoneAndItsMembersAreTold() throws Exception {
    Peer me = register("ana");
    Peer luis = register("luis");
    connect(me);
    long group = newGroup(luis, me);
    MainActivity main = boot();
    try (PeerSocket l = new PeerSocket(luis)) {
      ChatActivity chat = openChat(main, "Amigos");
      chat.findViewById(R.id.action_bar_container).performClick();
      // The intent is peeked rather than consumed so that it can be handed back to receiveResult
      // once the info screen finishes.
      Intent infoIntent = shadowOf(chat).peekNextStartedActivityForResult().intent;
      GroupInfoChatActivity info = next(chat);
      info.findViewById(R.id.btn_remove).performClick();
      answerDialog(info, "Eliminar y salir");

      waitFor(() -> info.isFinishing());
      // Delivering the info screen's result code to the chat, as Android would, is what makes the
      // chat finish.
      shadowOf(chat).receiveResult(infoIntent, shadowOf(info).getResultCode(), null);
      ChatJobs.close(info);
      assertTrue(chat.isFinishing());
      JSONObject change = new JSONObject(l.next(CuzzHeader.OP_GROUP_CHANGE).text());
      assertEquals("EXIT", change.getString("op"));
      assertFalse(members(luis, group).contains(me.id));
      ChatJobs.close(chat);
      // Once the chat is closed, the main list must hold no "Amigos" row.
      assertNull(row((ListView) main.findViewById(android.R.id.list), "Amigos"));
    }
  }

  /** Leaving the group's info while its contact picker still loads: the late load changes nothing. */
  @Test
  public void groupInfoLeftWhileItsPickerLoads() throws Exception {
    Peer me = register("ana");
    Peer luis = register("luis");
    connect(me);
    newGroup(luis, me);
    GroupInfoChatActivity info = groupInfo(boot());
    // The picker's load starts here, and the info screen is closed before that load can finish.
    info.findViewById(R.id.add_contacts_button).performClick();
    info.getSupportFragmentManager().executePendingTransactions();
    ChatJobs.close(info);

    // The test waits until the AsyncTask pool has nothing running or queued, then drains the main
    // looper so any late result reaches the destroyed screen.
    ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
    waitFor(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(info.isDestroyed());
  }

  /** Another member's rename, photo and invitation show as system rows and a new title. */
  @Test
  public void otherMembersChangesShowAsSystemRows() throws Exception {
    Peer me = register("ana");
    Peer luis = register("luis");
    Peer eva = register("eva");
    connect(me);
    long group = newGroup(luis, me);
    ChatActivity chat = openChat(boot(), "Amigos");
    ListView list = (ListView) chat.findViewById(android.R.id.list);
    TextView title = (TextView) chat.findViewById(R.id.action_bar_title);

    // Luis renames through REST, outside the app, so the app can learn of it only through its
    // connection.
    rest("PUT", "groups/title", "token", luis.token, "group_id", "" + group, "title", "Viejos amigos");
    waitFor(() -> row(list, "ha cambiado el nombre del grupo") != null);
    // The rename row's first text names Luis by username.
    assertTrue(texts(row(list, "ha cambiado el nombre")).get(0).contains(luis.username));
    assertEquals("VIEJOS AMIGOS", title.getText().toString());

    // An 8-pixel red PNG is uploaded as the new group image under Luis's token.
    SocialTestSupport.multipart("groups/image", "group_image", SocialTestSupport.png(Color.RED, 8), "token", luis.token,
        "group_id", "" + group);
    waitFor(() -> row(list, "ha cambiado la foto del grupo") != null);

    rest("PUT", "groups/invite", "token", luis.token, "group_id", "" + group, "users", "" + eva.id);
    // The invitation row ends with Eva's username followed by ") se ha unido al grupo".
    waitFor(() -> row(list, eva.username + ") se ha unido al grupo") != null);
  }

  /** A group the other user made with the app's user in it, as the app stored it once told. */
  private static long newGroup(Peer owner, Peer member) throws Exception {
    // Luis's token makes him the owner, and the only listed member is the app's user; the new id
    // is read from the answer's data.
    final long group = rest("POST", "groups", "token", owner.token, "title", "Amigos", "users", "" + member.id)
        .getJSONObject("data").getLong("id");
    // The helper returns only once the app has stored the group's chat locally, so later screens
    // can list it.
    waitFor(() -> new com.valravex.app.persistence.ChatsDataSource().findByChatId(group, true) != null);
    return group;
  }

  /** The group's chat, then its info through the chat header. */
  private static GroupInfoChatActivity groupInfo(MainActivity main) throws Exception {
    ChatActivity chat = openChat(main, "Amigos");
    chat.findViewById(R.id.action_bar_container).performClick();
    GroupInfoChatActivity info = next(chat);
    // The name field holds the stored title only after the info screen has loaded the group.
    waitFor(() -> "Amigos".equals(((EditText) info.findViewById(R.id.edit_name)).getText().toString()));
    return info;
  }

  /** The header's add button, the contacts checked in the picker, its add action. */
  private static void addMembers(GroupInfoChatActivity info, String... names) throws Exception {
    info.findViewById(R.id.add_contacts_button).performClick();
    // The looper is drained so the picker's view appears, and its adapter, which fills later, is
    // then waited for.
    shadowOf(android.os.Looper.getMainLooper()).idle();
    ListView picker = (ListView) info.findViewById(R.id.listview_users);
    waitFor(() -> picker.getAdapter() != null);
    for (String name : names) {
      tap(picker, row(picker, name));
    }
    // This is the picker's own add action; the info screen's confirm uses the same menu id
    // afterwards.
    shadowOf(info).clickMenuItem(R.id.add_menu_icon);
    shadowOf(android.os.Looper.getMainLooper()).idle();
  }

  /** The photo is stored as a JPEG: its colours come back within a few steps. */
  private static void assertColor(int expected, int actual) {
    // Every channel must differ by less than 8: expected blue (0,0,255) passes for (3,2,248) and
    // fails for (0,0,247).
    assertTrue(Math.abs(Color.red(expected) - Color.red(actual)) < 8
        && Math.abs(Color.green(expected) - Color.green(actual)) < 8
        && Math.abs(Color.blue(expected) - Color.blue(actual)) < 8);
  }

  private static Bitmap image(Peer member, long group) throws Exception {
    // The image is fetched as the given member over REST and decoded from its raw bytes.
    byte[] bytes = getBytes("groups/image", "token", member.token, "idGroup", "" + group);
    return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
  }
}
