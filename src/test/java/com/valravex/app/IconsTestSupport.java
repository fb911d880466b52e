/*
 * Drives icon tests through the app's real screens. uploadIcon puts icons on the backend
 * replacement, and runServices does the system's part for started services. waitFor polls a
 * condition while running those services, and reset clears the statics and the single IconsService
 * controller before each test. openChatWith and the keyboard helpers then walk from login to the
 * chat's icon keyboard, and the view helpers read keywords and images off the laid-out grids.
 */
package com.valravex.app;

import static com.valravex.app.ProcessSupport.field;
import static com.valravex.app.ProcessSupport.setField;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valravex.app.ChatTestSupport.Peer;
import com.valravex.app.ChatTestSupport.PeerSocket;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valravex.app.bus.BusProvider;
import com.valravex.app.icons.IconsModule;
import com.valravex.app.icons.framework.server.IconsService;
import com.valravex.app.icons.framework.server.model.IconsServerOperation;
import com.valravex.app.icons.framework.server.model.SuggestMode;
import com.valravex.app.icons.framework.server.requests.SuggestIcons2Request;
import com.valravex.app.icons.framework.server.responses.SuggestIcon2ServerResponse;
import com.valravex.app.managers.DbManager;
import com.valravex.app.server.api.calls.ApiGallery;
import com.valravex.app.server.api.calls.ApiProfile;
import com.valravex.app.server.cuzz.CuzzHeader;
import com.valravex.app.services.CuzzService;
import com.valravex.app.ui.App;
import com.valravex.app.ui.chats.ChatActivity;
import com.valravex.app.ui.chats.IconifiedEditText;
import com.valravex.app.ui.chats.keyboard.SuggestPageFragment;
import com.valravex.backend.Main;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * What icon tests share: icons uploaded to the backend replacement by a user, the app's started
 * services run as the system would (one IconsService instance takes every start until it is
 * destroyed), a reset of the icon singletons, which outlive Robolectric's per-test Application,
 * and the chat screen's keyboard and suggestion bar as the user sees them.
 */
public final class IconsTestSupport {

  /** A real PNG: the bundled placeholder of a basic icon. */
  public static final String PNG = "src/main/assets/basic_icons/sol.png";

  /** The IconsService starts of this test, in order. */
  public static final List<Intent> ICONS_STARTS = new ArrayList<>();

  /**
   * Not seeded, so the words differ from run to run.
   */
  private static final Random RANDOM = new Random();
  /**
   * Fed every IconsService start until reset destroys it, as one running service receives each new
   * start.
   */
  private static ServiceController<IconsService> sIconsService;
  /**
   * The main activity that openChatWith boots; openChat reads its chats list and its next started
   * activity, so openChatWith must run first.
   */
  private static Activity sMain;

  private IconsTestSupport() {
  }

  /**
   * Letters no keyword on the replacement has yet: every test of the JVM shares it, and the icons
   * server matches keywords that contain the query.
   */
  public static String word() {
    // Eighteen consonants picked four times with repeats gives 18^4 = 104,976 possible words, none
    // of them containing a vowel.
    String letters = "bcdfhjkmnpqrstvwxz";
    StringBuilder word = new StringBuilder();
    for (int i = 0; i < 4; i++) {
      word.append(letters.charAt(RANDOM.nextInt(letters.length())));
    }
    return word.toString();
  }

  /** The user uploads an icon as the app's create screen does (multipart icon/create); its id. */
  public static String uploadIcon(Peer p, String keyword, boolean isPublic) throws Exception {
    // The returned envelope's data.id is the new icon's id; the public flag is sent as 1 or 0.
    return SocialTestSupport.multipart("icon/create", "icon_file", Files.readAllBytes(Paths.get(PNG)), "token", p.token,
        "keyword", keyword, "public", isPublic ? "1" : "0").getJSONObject("data").getString("id");
  }

  /** The replacement's icons server takes no connections until the handle is closed: an outage. */
  public static AutoCloseable iconsServerDown() throws Exception {
    Main main = TestBackend.start();
    // Reflection reaches the backend's icons server, its state and its listening socket. Closing
    // the socket refuses new connections while the state stays in memory.
    Object icons = field(null, main, "icons");
    Object state = field(null, icons, "state");
    ServerSocket server = (ServerSocket) field(null, icons, "server");
    int port = server.getLocalPort();
    server.close();
    // Closing the handle builds a new icons server on the same state and port through its (state,
    // port) constructor and puts it in place of the old one, so icons uploaded before the outage
    // are still there.
    return () -> {
      Constructor<?> restart = icons.getClass().getDeclaredConstructor(state.getClass(), int.class);
      restart.setAccessible(true);
      setField(null, main, "icons", restart.newInstance(state, port));
    };
  }

  /**
   * Runs the CuzzService and IconsService starts the app asked for, as the system would; returns
   * how many IconsService starts there were so far in this test.
   */
  public static int runServices() {
    Application app = RuntimeEnvironment.getApplication();
    Intent intent;
    while ((intent = shadowOf(app).getNextStartedService()) != null) {
      String cls = intent.getComponent().getClassName();
      if (CuzzService.class.getName().equals(cls)) {
        Robolectric.buildService(CuzzService.class, intent).create().startCommand(0, 1);
      } else if (IconsService.class.getName().equals(cls)) {
        // The controller is created on the first start only; every later start goes to the same
        // instance.
        if (sIconsService == null) {
          sIconsService = Robolectric.buildService(IconsService.class, intent).create();
        }
        ICONS_STARTS.add(intent);
        // The start id is the running count, so starts get ids 1, 2, 3 in order. Starts for
        // services other than these two are taken off the queue and not run.
        sIconsService.withIntent(intent).startCommand(0, ICONS_STARTS.size());
      }
    }
    return ICONS_STARTS.size();
  }

  /**
   * Lets time pass on the main looper as it does on a device (the app's delayed taps and lookups
   * run), and runs started services, until the condition holds.
   */
  public static void waitFor(Callable<Boolean> condition) throws Exception {
    waitFor(condition, true, 30);
  }

  /** The same, with the started services left waiting when runServices is false. */
  public static void waitFor(Callable<Boolean> condition, boolean runServices, int seconds) throws Exception {
    TestBackend.waitFor(() -> {
      if (runServices) {
        // Started services run on every poll, before the condition is checked, so a start the app
        // makes while waiting is handled in the same round.
        runServices();
      }
      return condition.call();
    }, Duration.ofMillis(20), seconds);
  }

  /**
   * Puts back the process statics an earlier test left (ProcessSupport: its animations keep new
   * ones from getting frames), ends the IconsService, drops the icon singletons and the icons-socket statics, sets the image
   * loader up with this test's Application, and points the DAOs that ApiGallery and ApiProfile
   * keep for the process at this test's database.
   */
  public static void reset() throws Exception {
    ProcessSupport.reset();
    if (sIconsService != null) {
      // The connection's own threads may still post to it (a re-auth after a pause): as when the
      // process ends, they reach no one.
      Object socket = field(null, field(null, sIconsService.get(), "connection"), "clientSocket");
      sIconsService.destroy();
      sIconsService = null;
      // This thread exists only to yield a looper, which is quit at once.
      HandlerThread ended = new HandlerThread("ended");
      ended.start();
      Looper looper = ended.getLooper();  // null once the quit thread has ended
      ended.quit();
      setField(null, socket, "responseHandler", new Handler(looper));
    }
    // The start log and the booted activity belong to a single test, so both are emptied here.
    ICONS_STARTS.clear();
    sMain = null;
    // setField returns the old icons server, which is taken off the event bus so it no longer
    // receives this test's events.
    Object server = setField(IconsModule.class, null, "mInstanceIconsServer", null);
    if (server != null) {
      BusProvider.getInstance().unregister(server);
    }
    setField(IconsModule.class, null, "mInstanceImagesCache", null);
    // The stored last query, last sent query and last response are cleared, so this test's first
    // suggestion request starts with none of the previous test's.
    setField(SuggestIcons2Request.class, null, "LAST_QUERY", null);
    setField(SuggestIcons2Request.class, null, "LAST_QUERY_SENT", null);
    setField(SuggestIcon2ServerResponse.class, null, "LAST_RESPONSE", null);
    // LAST_RESPONSE_MAXIMUM is a boolean, so it goes back to false rather than null.
    setField(SuggestIcon2ServerResponse.class, null, "LAST_RESPONSE_MAXIMUM", false);
    // the image loader keeps the first Application's caches: it is set up again with this one's
    ImageLoader.getInstance().destroy();
    Method initImageLoader = App.class.getDeclaredMethod("initImageLoader");
    initImageLoader.setAccessible(true);
    initImageLoader.invoke(RuntimeEnvironment.getApplication());
    for (Object dao : new Object[] {field(ApiGallery.class, null, "iconsDAO"), field(ApiProfile.class, null, "ICONS_DAO")}) {
      // In each DAO, the icons data source loses its database and the keywords data source gets
      // DbManager's current one; the DAOs themselves stay the ones the REST call classes hold.
      setField(dao.getClass(), field(dao.getClass(), dao, "iconsDs"), "db", null);
      setField(dao.getClass(), field(dao.getClass(), dao, "keywordsDs"), "db", DbManager.getDb());
    }
  }

  // the chat screen ------------------------------------------------------------------------------

  /**
   * Logs the user in and connects; the peer writes first; the user opens the gallery (its first
   * tab loads the user's own icons), then that chat from the chats list.
   */
  public static ChatActivity openChatWith(Peer me, Peer other) throws Exception {
    // An empty address book, so the app's contacts sync finds nothing.
    DeviceContacts.install();
    ChatTestSupport.connect(me);
    // The peer writes before the app boots, so the chats list already holds exactly the one chat
    // that openChat waits for.
    peerWrites(other, me, "[{\"text\":\"hola\"}]");
    sMain = Start.boot();
    ListView drawer = (ListView) sMain.findViewById(R.id.drawer);
    // Drawer position 1 opens the gallery and position 0 returns to the chats; the grid wait lets
    // the user's own icons load first.
    drawer.performItemClick(null, 1, 1);
    waitFor(() -> {
      GridView mine = (GridView) sMain.findViewById(R.id.gridview);
      return mine != null && mine.getAdapter() != null && mine.getAdapter().getCount() > 0;
    });
    drawer.performItemClick(null, 0, 0);
    return openChat();
  }

  /** The peer sends the user a message over its own chat socket; returns once the app took it. */
  public static void peerWrites(Peer other, Peer me, String message) throws Exception {
    try (PeerSocket peer = new PeerSocket(other)) {
      // The current time serves as message id, frame id and date alike.
      long id = System.currentTimeMillis();
      String json = new JSONObject().put("messageId", id).put("from", other.id).put("to", me.id)
          .put("date", id).put("type", 0).put("isGroup", false).put("message", message).toString();
      peer.send(CuzzHeader.OP_PUSH, id, me.id, 0, json.getBytes(StandardCharsets.UTF_8));
      // Returns only after the server's OP_DCHECK for this push; other frames the peer receives in
      // the meantime are skipped.
      peer.next(CuzzHeader.OP_DCHECK);
    }
  }

  /** Taps the (only) chat of the chats list and follows it to the chat screen. */
  public static ChatActivity openChat() throws Exception {
    waitFor(() -> {
      ListView chats = (ListView) sMain.findViewById(android.R.id.list);
      // Waits for a count of exactly one, so a list holding any other number of chats keeps
      // waiting until the limit.
      return chats != null && chats.getAdapter() != null && chats.getAdapter().getCount() == 1;
    });
    ListView chats = (ListView) sMain.findViewById(android.R.id.list);
    chats.performItemClick(null, 0, chats.getAdapter().getItemId(0));
    // The tap starts ChatActivity through an intent the main activity's shadow records, and
    // Start.launch builds the activity from it.
    return Start.launch(ChatActivity.class, shadowOf(sMain).getNextStartedActivity());
  }

  public static IconifiedEditText message(Activity activity) {
    return (IconifiedEditText) activity.findViewById(R.id.message_field);
  }

  /** Types at the cursor, one character at a time, as the keyboard does. */
  public static void type(IconifiedEditText field, String text) {
    for (char c : text.toCharArray()) {
      // Each character goes in at the selection end, where the previous insert left the cursor, so
      // the text lands in order as keystrokes would.
      field.getText().insert(field.getSelectionEnd(), String.valueOf(c));
    }
  }

  public static View tab(Activity activity, int page) {
    // page is the index of the tab view within the tab host.
    return ((ViewGroup) activity.findViewById(R.id.contentTabHostView)).getChildAt(page);
  }

  /** Opens the icon keyboard on this page; on page 5, "more icons", the user taps its link to the public icons. */
  public static void openKeyboard(AppCompatActivity activity, int page) throws Exception {
    activity.findViewById(R.id.icons_keyboard).performClick();
    waitFor(() -> activity.findViewById(R.id.icons_keyboard_panel).getVisibility() == View.VISIBLE);
    tab(activity, page).performClick();
    ViewPager pager = (ViewPager) activity.findViewById(R.id.icons_pager);
    waitFor(() -> {  // the pager scrolls as each drawn frame moves it (Robolectric draws none)
      pager.computeScroll();
      // The pager has settled when scrollX equals page times its width; for example, page 2 at
      // width 480 stops at 960.
      return pager.getScrollX() == page * pager.getWidth();
    });
    if (page == 5) {
      activity.findViewById(R.id.keyboard_public_icons).performClick();
    }
  }

  /** The icons grid of a keyboard page, laid out at a phone's width; null until the page is made. */
  public static GridView grid(AppCompatActivity activity, Class<? extends Fragment> page) {
    for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
      // Only a fragment of the class whose view is already made counts, and the first such
      // fragment is used.
      if (page.isInstance(f) && f.getView() != null) {
        GridView grid = (GridView) f.getView().findViewById(R.id.gridview);
        // Measured and laid out at 480 by 400 pixels, because the grid makes its child views only
        // on layout, and keywords reads those children.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 400);
        return grid;
      }
    }
    return null;
  }

  /** What a keyboard page shows: the keyword on the back of each icon. */
  public static List<String> keywords(AppCompatActivity activity, Class<? extends Fragment> page) {
    GridView grid = grid(activity, page);
    // A page not made yet reads as an empty list rather than null.
    return grid == null ? new ArrayList<String>() : keywords(grid);
  }

  /** What the grid shows: the keyword on the back of each icon. */
  public static List<String> keywords(GridView grid) {
    List<String> keywords = new ArrayList<>();
    for (int i = 0; i < grid.getChildCount(); i++) {
      // Only laid-out children are read, so icons beyond the 400-pixel height are left out of the
      // list.
      keywords.add(keyword(grid.getChildAt(i)));
    }
    return keywords;
  }

  public static String keyword(View icon) {
    return ((TextView) icon.findViewById(R.id.flip_card_back_side_text)).getText().toString();
  }

  /** The icon's image is drawn (the loader's rounded drawable), not the placeholder. */
  public static boolean imageLoaded(View icon) {
    Drawable d = ((ImageView) icon.findViewById(R.id.front_side_image)).getDrawable();
    // Any drawable other than a BitmapDrawable counts as loaded; no drawable at all counts as not
    // loaded.
    return d != null && !(d instanceof BitmapDrawable);
  }

  public static void tap(GridView grid, View icon) {
    int position = grid.indexOfChild(icon);
    grid.performItemClick(icon, position, grid.getAdapter().getItemId(position));
  }

  /** The keywords the suggestion bar shows, page after page; none while it is hidden. */
  public static List<String> suggested(AppCompatActivity activity) {
    List<String> keywords = new ArrayList<>();
    if (activity.findViewById(R.id.icons_suggest_bar).getVisibility() != View.VISIBLE) {
      return keywords;
    }
    for (View icon : suggestedViews(activity)) {
      keywords.add(keyword(icon));
    }
    return keywords;
  }

  public static List<View> suggestedViews(AppCompatActivity activity) {
    List<View> icons = new ArrayList<>();
    for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
      // Every SuggestPageFragment with a view contributes its visible children, in the fragment
      // manager's order.
      if (f instanceof SuggestPageFragment && f.getView() != null) {
        ViewGroup page = (ViewGroup) f.getView();
        for (int i = 0; i < page.getChildCount(); i++) {
          if (page.getChildAt(i).getVisibility() == View.VISIBLE) {
            icons.add(page.getChildAt(i));
          }
        }
      }
    }
    return icons;
  }

  /** Whether the last IconsService start asked for suggestions of this query in this mode. */
  public static boolean askedSuggestions(String query, SuggestMode mode) {
    // With no start yet, nothing was asked for.
    if (ICONS_STARTS.isEmpty()) {
      return false;
    }
    Intent start = ICONS_STARTS.get(ICONS_STARTS.size() - 1);
    // A missing int extra reads as -1, and a missing query as null, which fails the equals, so a
    // start of another operation never matches.
    return IconsServerOperation.SUGGEST.getCode() == start.getIntExtra(IconsService.EXTRA_OPERATION, -1)
        && query.equals(start.getStringExtra(IconsService.EXTRA_QUERY))
        && mode.getCode() == start.getIntExtra(IconsService.EXTRA_SUGGEST_MODE, -1);
  }
}
