/*
 * Drives the chat screen's icon keyboard, suggestions and message bubbles against the test backend
 * to check how icon data and images travel. It covers images over the icons socket with cache
 * reuse, private icons shared before a send, re-authentication after the key is refused, and HTTP
 * fallback while the icons server is down. Each test registers fresh peers and builds its keywords
 * from word(). Results are read from the keyboard grid, the bubbles, the image disk cache and the
 * icon/images endpoint.
 */
package com.valravex.app.icons.framework.server;

import static com.valravex.app.ChatTestSupport.register;
import static com.valravex.app.ChatTestSupport.rest;
import static com.valravex.app.ChatTestSupport.get;
import static com.valravex.app.IconsTestSupport.grid;
import static com.valravex.app.IconsTestSupport.iconsServerDown;
import static com.valravex.app.IconsTestSupport.imageLoaded;
import static com.valravex.app.IconsTestSupport.keyword;
import static com.valravex.app.IconsTestSupport.keywords;
import static com.valravex.app.IconsTestSupport.message;
import static com.valravex.app.IconsTestSupport.openChat;
import static com.valravex.app.IconsTestSupport.openChatWith;
import static com.valravex.app.IconsTestSupport.peerWrites;
import static com.valravex.app.IconsTestSupport.runServices;
import static com.valravex.app.IconsTestSupport.suggested;
import static com.valravex.app.IconsTestSupport.openKeyboard;
import static com.valravex.app.IconsTestSupport.tap;
import static com.valravex.app.IconsTestSupport.type;
import static com.valravex.app.IconsTestSupport.uploadIcon;
import static com.valravex.app.IconsTestSupport.waitFor;
import static com.valravex.app.IconsTestSupport.word;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valravex.app.ChatTestSupport;
import com.valravex.app.ChatTestSupport.Frame;
import com.valravex.app.ChatTestSupport.Peer;
import com.valravex.app.ChatTestSupport.PeerSocket;
import com.valravex.app.IconsTestSupport;
import com.valravex.app.R;
import com.valravex.app.Screens;
import com.valravex.app.TestBackend;
import com.valravex.app.server.api.calls.ApiIcon;
import com.valravex.app.server.cuzz.CuzzHeader;
import com.valravex.app.managers.ChatManager;
import com.valravex.app.model.ChatMessage;
import com.valravex.app.ui.chats.ChatActivity;
import com.valravex.app.ui.chats.keyboard.MyIconsPageFragment;
import com.valravex.app.ui.chats.keyboard.PublicIconsPageFragment;
import com.valravex.app.ui.gallery.RotatingView;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The icons service on the replacement's icons socket, as the chat screen uses it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "es")
public class IconsServiceTest {

  @BeforeClass
  public static void backend() throws Exception {
    TestBackend.start();
  }

  @Before
  @After
  public void reset() throws Exception {
    // Runs before and after each test, so icon state from one test does not leak into the next.
    ChatTestSupport.reset();
    IconsTestSupport.reset();
  }

  /**
   * The service authenticates and fetches the page's images over the icons socket (no
   * HTTP fallback); when the chat is opened again they come from the image cache, with no request.
   */
  @Test
  public void imagesComeOverTheSocketThenFromTheCache() throws Exception {
    Peer me = register("ana");
    Peer other = register("luis");
    // All three keywords share one start from word(); containsAll is used below instead of equals
    // because the page can also hold public icons from earlier tests.
    String start = word();
    List<String> words = List.of(start + "pez", start + "loro", start + "gato");
    for (String word : words) {
      uploadIcon(other, word, true);
    }
    ChatActivity chat = openChatWith(me, other);
    openKeyboard(chat, 5);
    waitFor(() -> keywords(chat, PublicIconsPageFragment.class).containsAll(words)
        && allLoaded(grid(chat, PublicIconsPageFragment.class), words)
        && ChatTestSupport.imageLoaderIdle());   // other tests' public icons on the page are done loading too

    // The count returned here is the baseline: if reopening the chat and drawing the same images
    // leaves it unchanged, no new image request went out.
    int asked = runServices();
    ChatActivity again = openChat();
    openKeyboard(again, 5);
    waitFor(() -> keywords(again, PublicIconsPageFragment.class).containsAll(words)
        && allLoaded(grid(again, PublicIconsPageFragment.class), words));
    assertEquals(asked, runServices());
  }

  /** A private icon in a message is shared with the recipient (ALLOW_PRIVATE_ACCESS) before it goes. */
  @Test
  public void privateIconIsSharedBeforeTheMessageGoes() throws Exception {
    Peer me = register("ana");
    Peer other = register("luis");
    String perroWord = word() + "perro";
    String perro = uploadIcon(me, perroWord, false);
    // Before the send, the recipient can see none of this private icon.
    assertEquals(0, visibleTo(other, perro));
    ChatActivity chat = openChatWith(me, other);

    openKeyboard(chat, 4);
    waitFor(() -> keywords(chat, MyIconsPageFragment.class).equals(List.of(perroWord)));
    GridView mine = grid(chat, MyIconsPageFragment.class);
    // Tapping the only cell puts the icon id into the message field; the wait below makes sure it
    // is there before send is clicked.
    tap(mine, mine.getChildAt(0));
    waitFor(() -> message(chat).getStringText().contains(perro));
    chat.findViewById(R.id.send_button).performClick();
    // The conversation id from the intent picks the conversation whose message states are polled
    // next.
    long chatId = chat.getIntent().getLongExtra(ChatActivity.EXTRA_ID, -1);
    waitFor(() -> {  // the bubble shows it sent
      for (ChatMessage m : ChatManager.get().getConversation(chatId).getMessages()) {
        if (m.getMessage().contains(perro) && m.getState() == ChatMessage.STATE_SENT) {
          return true;
        }
      }
      return false;
    });

    // The recipient's own socket must receive a push whose message is exactly the JSON array with
    // this icon id and keyword.
    try (PeerSocket peer = new PeerSocket(other)) {
      Frame push = peer.next(CuzzHeader.OP_PUSH);
      assertEquals("[{\"icon\":\"" + perro + "\",\"keyword\":\"" + perroWord + "\"}]",
          new JSONObject(push.text()).getString("message"));
    }
    // Going from 0 to 1 shows that sending the message shared the icon with the recipient.
    assertEquals(1, visibleTo(other, perro));
  }

  /**
   * After the user signs in on another phone the server refuses the app's key (invalid token);
   * once the app has fetched system/auth again (the user is back in the chat) it re-authenticates
   * and the waiting image comes over the socket.
   */
  @Test
  public void reauthenticatesAfterAnInvalidTokenAnswer() throws Exception {
    Peer me = register("ana");
    Peer other = register("luis");
    String start = word();
    uploadIcon(other, start + "gato", true);
    ChatActivity chat = openChatWith(me, other);
    type(message(chat), start);
    // Suggestions arriving at all show that the icons socket accepted the current key.
    waitFor(() -> suggested(chat).equals(List.of(start + "gato")));  // the socket took the key

    // A second login through REST gives the user a new session, which makes the server refuse the
    // key the app still holds.
    rest("POST", "user/login", "username", me.username, "password", me.password);
    // Two minutes of looper time with nothing to do lets the app's idle handling close the socket.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));  // idle: the app closes the socket
    String loroWord = word() + "loro";
    String loro = uploadIcon(other, loroWord, true);
    peerWrites(other, me, "[{\"icon\":\"" + loro + "\",\"keyword\":\"" + loroWord + "\"}]");
    // Three seconds of wall-clock time give the image every chance to arrive; it must still be
    // missing, because the app's key is refused.
    long later = System.currentTimeMillis() + 3000;
    waitFor(() -> System.currentTimeMillis() > later);
    assertFalse(imageLoaded(bubbleIcon(chat, loro)));

    // Reopening the chat is what makes the app fetch system/auth again and authenticate with the
    // new key.
    ChatActivity again = openChat();
    waitFor(() -> imageLoaded(bubbleIcon(again, loro)), true, 40);
    // A one-element array lets the lambda keep the next retype time between rounds; starting at 0,
    // the first round types at once.
    long[] retype = {0};
    waitFor(() -> {  // suggestions come only from the icons server, once it took the new key
      // Suggestions come only from the icons server, so the keyword is cleared and retyped every 6
      // s until the new key has been taken and an answer shows.
      if (System.currentTimeMillis() > retype[0]) {
        message(again).clear();
        type(message(again), loroWord);
        retype[0] = System.currentTimeMillis() + 6000;
      }
      return suggested(again).equals(List.of(loroWord));
    }, true, 40);
  }

  /** A request that times out while the icons server is down falls back to HTTP icon/image. */
  @Test
  public void requestTimingOutFallsBackToHttp() throws Exception {
    Peer me = register("ana");
    Peer other = register("luis");
    String loroWord = word() + "loro";
    String loro = uploadIcon(other, loroWord, true);
    // Closing the resource at the end of the try brings the icons server back up, even when an
    // assertion fails.
    try (AutoCloseable down = iconsServerDown()) {
      ChatActivity chat = openChatWith(me, other);
        peerWrites(other, me, "[{\"icon\":\"" + loro + "\",\"keyword\":\"" + loroWord + "\"}]");
      waitFor(() -> imageLoaded(bubbleIcon(chat, loro)), true, 20);
      // A disk-cache entry under the HTTP icon URL shows the image took the fallback path, not the
      // socket.
      assertTrue(httpFallback(loro));
    }
  }

  /** The images of these icons are drawn (earlier tests' public icons on the replacement aside). */
  private static boolean allLoaded(GridView grid, List<String> words) {
    // Only cells whose keyword is in the list must be drawn; other tests' icons on the same page
    // may still be loading.
    for (int i = 0; i < grid.getChildCount(); i++) {
      if (words.contains(keyword(grid.getChildAt(i))) && !imageLoaded(grid.getChildAt(i))) {
        return false;
      }
    }
    return true;
  }

  /** The image loader kept the HTTP icon/image answer of this icon, as the fallback asks it. */
  private static boolean httpFallback(String id) {
    // The size in the URL comes from the icon_size dimension, so it must match the one the app
    // used when it asked for the image.
    int size = RuntimeEnvironment.getApplication().getResources().getDimensionPixelSize(R.dimen.icon_size);
    File file = ImageLoader.getInstance().getDiskCache().get(ApiIcon.createGetUrl(id, size));
    return file != null && file.exists();
  }

  /** How many of these icons the replacement lets the user see (icon/images). */
  private static int visibleTo(Peer p, String id) throws Exception {
    // For a single id the data array has length 0 or 1, depending on whether the user may see the
    // icon.
    return get("icon/images", "token", p.token, "icon_ids", "[\"" + id + "\"]").getJSONArray("data").length();
  }

  /** The icon of a message bubble in the chat. */
  private static View bubbleIcon(ChatActivity chat, String id) {
    View icon = Screens.find(chat.findViewById(android.R.id.list), view -> view instanceof RotatingView
        && ((RotatingView) view).getIcon() != null && id.equals(((RotatingView) view).getIcon().getIconId()));
    // Failing here names a missing bubble, rather than a null view further on.
    assertNotNull(icon);
    return icon;
  }
}
