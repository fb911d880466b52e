package com.valravex.app.ui.chats.keyboard;

import static com.valravex.app.ChatTestSupport.register;
import static com.valravex.app.ChatTestSupport.rest;
import static com.valravex.app.IconsTestSupport.uploadIcon;
import static com.valravex.app.IconsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.valravex.app.ChatTestSupport;
import com.valravex.app.ChatTestSupport.Peer;
import com.valravex.app.ChatTestSupport.PeerSocket;
import com.valravex.app.DeviceContacts;
import com.valravex.app.IconsTestSupport;
import com.valravex.app.R;
import com.valravex.app.Start;
import com.valravex.app.TestBackend;
import com.valravex.app.icons.framework.server.IconsService;
import com.valravex.app.icons.framework.server.model.IconsServerOperation;
import com.valravex.app.icons.framework.server.model.SuggestMode;
import com.valravex.app.server.cuzz.CuzzHeader;
import com.valravex.app.ui.chats.ChatActivity;
import com.valravex.app.ui.chats.IconifiedEditText;
import com.valravex.app.ui.gallery.CreateNewIconActivity;
import com.valravex.app.ui.gallery.RotatingView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The icon keyboard and the suggestion bar in a chat's footer, as the user drives them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "es")
public class KeyboardJobsTest {

  @BeforeClass
  public static void backend() throws Exception {
    TestBackend.start();
  }

  @Before
  @After
  public void reset() throws Exception {
    ChatTestSupport.reset();
    IconsTestSupport.reset();
  }

  /** H1: every page shows its icons; a tap puts the icon in the message and in recent; a double tap spins it. */
  @Test
  public void iconKeyboardPagesTapAndDoubleTap() throws Exception {
    Peer me = register("ana");
    Peer other = register("luis");
    String gato = uploadIcon(other, "gato", true);
    String perro = uploadIcon(me, "perro", false);
    rest("PUT", "icon/yourock", "token", register("eva").token, "icon_id", gato);
    ChatActivity chat = openChatWith(me, other);

    chat.findViewById(R.id.icons_keyboard).performClick();
    waitFor(() -> chat.findViewById(R.id.icons_keyboard_panel).getVisibility() == View.VISIBLE);
    waitFor(() -> keywords(grid(chat, BasicIconsPageFragment.class)).contains("sol")
        && keywords(grid(chat, SoundIconsPageFragment.class)).contains("canción")
        && keywords(grid(chat, MyIconsPageFragment.class)).contains("perro")
        && keywords(grid(chat, PublicIconsPageFragment.class)).contains("gato")
        && keywords(grid(chat, TrendingIconsPageFragment.class)).contains("gato"));
    assertEquals(List.of("gato"), keywords(grid(chat, PublicIconsPageFragment.class)));
    assertEquals(List.of("hola", "gracias", "sol", "casa"), keywords(grid(chat, BasicIconsPageFragment.class)));
    assertEquals(List.of(), keywords(grid(chat, RecentIconsPageFragment.class)));

    // the create page hands on to the create screen
    tab(chat, 0).performClick();
    chat.findViewById(R.id.button_layout_gallery).performClick();
    assertEquals(CreateNewIconActivity.class.getName(),
        shadowOf(chat).getNextStartedActivity().getComponent().getClassName());

    // the trending tab, then a tap on its icon
    tab(chat, 6).performClick();
    GridView trending = grid(chat, TrendingIconsPageFragment.class);
    waitFor(() -> imageLoaded(trending.getChildAt(0)));
    tap(trending, 0);
    waitFor(() -> message(chat).getStringText().equals("[{\"icon\":\"" + gato + "\",\"keyword\":\"gato\"}]"));

    // a double tap spins it: its keyword shows on the back
    RotatingView first = (RotatingView) trending.getChildAt(0);
    tap(trending, 0);
    tap(trending, 0);
    waitFor(() -> first.findViewById(R.id.flip_card_back_side_text).getVisibility() == View.VISIBLE);

    chat.findViewById(R.id.send_button).performClick();
    waitFor(() -> keywords(grid(chat, RecentIconsPageFragment.class)).equals(List.of("gato")));
  }

  /**
   * H2: after a word the bar offers the matching icons, local and from the icons server; a tap
   * puts the icon in place of the word, a long press opens its detail; "/word" is a finder search.
   */
  @Test
  public void suggestionsWhileTyping() throws Exception {
    Peer me = register("ana");
    Peer other = register("luis");
    String gato = uploadIcon(other, "gato", true);
    ChatActivity chat = openChatWith(me, other);

    type(message(chat), "hola ga");
    waitFor(() -> suggested(chat).equals(List.of("gato")));
    View icon = suggestedView(chat, 0);
    waitFor(() -> imageLoaded(icon));
    icon.performClick();
    waitFor(() -> message(chat).getStringText().equals(
        "[{\"text\":\"hola \"},{\"icon\":\"" + gato + "\",\"keyword\":\"gato\"}]"));

    type(message(chat), " so");
    waitFor(() -> suggested(chat).equals(List.of("sol")));  // a basic icon, from the local keywords

    message(chat).clear();
    type(message(chat), "ga");
    waitFor(() -> suggested(chat).equals(List.of("gato")));
    suggestedView(chat, 0).performLongClick();
    waitFor(() -> {
      Fragment dialog = chat.getSupportFragmentManager().findFragmentByTag("dialog");
      return dialog != null && dialog.getView() != null && other.username.equals(
          ((android.widget.TextView) dialog.getView().findViewById(R.id.textView2)).getText().toString());
    });
    ((android.support.v4.app.DialogFragment) chat.getSupportFragmentManager().findFragmentByTag("dialog")).dismiss();

    // "/ga" asks the icons server in finder mode, which offers only business icons: none here
    type(message(chat), " /ga");
    waitFor(() -> isSuggestion(last(), "ga", SuggestMode.FINDER));
    long answered = System.currentTimeMillis() + 1000;
    waitFor(() -> System.currentTimeMillis() > answered);
    assertEquals(List.of(), suggested(chat));
  }

  // ---------------------------------------------------------------------------------------------

  /** Logs the user in, the peer writes first, and the user opens that chat from the chats list. */
  static ChatActivity openChatWith(Peer me, Peer other) throws Exception {
    DeviceContacts.install();
    ChatTestSupport.connect(me);
    try (PeerSocket peer = new PeerSocket(other)) {
      long id = System.currentTimeMillis();
      String json = new JSONObject().put("messageId", id).put("from", other.id).put("to", me.id)
          .put("date", id).put("type", 0).put("isGroup", false).put("message", "[{\"text\":\"hola\"}]").toString();
      peer.send(CuzzHeader.OP_PUSH, id, me.id, 0, json.getBytes(StandardCharsets.UTF_8));
      peer.next(CuzzHeader.OP_DCHECK);
    }
    Activity main = Start.boot();
    // the gallery's first tab loads the user's own icons
    ListView drawer = (ListView) main.findViewById(R.id.drawer);
    drawer.performItemClick(null, 1, 1);
    waitFor(() -> {
      GridView mine = (GridView) main.findViewById(R.id.gridview);
      return mine != null && mine.getAdapter() != null && mine.getAdapter().getCount() > 0;
    });
    drawer.performItemClick(null, 0, 0);
    waitFor(() -> main.findViewById(android.R.id.list) != null);
    ListView chats = (ListView) main.findViewById(android.R.id.list);
    waitFor(() -> chats.getAdapter() != null && chats.getAdapter().getCount() == 1);
    chats.performItemClick(null, 0, chats.getAdapter().getItemId(0));
    Intent next = shadowOf(main).getNextStartedActivity();
    return Start.launch(ChatActivity.class, next);
  }

  static Intent last() {
    List<Intent> starts = IconsTestSupport.ICONS_STARTS;
    return starts.isEmpty() ? null : starts.get(starts.size() - 1);
  }

  static boolean isSuggestion(Intent start, String query, SuggestMode mode) {
    return start != null && IconsServerOperation.SUGGEST.getCode() == start.getIntExtra(IconsService.EXTRA_OPERATION, -1)
        && query.equals(start.getStringExtra(IconsService.EXTRA_QUERY))
        && mode.getCode() == start.getIntExtra(IconsService.EXTRA_SUGGEST_MODE, -1);
  }

  /** Types at the cursor, one character at a time, as the keyboard does. */
  static void type(IconifiedEditText field, String text) {
    for (char c : text.toCharArray()) {
      field.getText().insert(field.getSelectionEnd(), String.valueOf(c));
    }
  }

  /** The keywords the suggestion bar shows, page after page; none while it is hidden. */
  static List<String> suggested(Activity activity) {
    List<String> keywords = new ArrayList<>();
    if (activity.findViewById(R.id.icons_suggest_bar).getVisibility() != View.VISIBLE) {
      return keywords;
    }
    for (Fragment f : ((android.support.v7.app.AppCompatActivity) activity).getSupportFragmentManager().getFragments()) {
      if (f instanceof SuggestPageFragment && f.getView() != null) {
        ViewGroup page = (ViewGroup) f.getView();
        for (int i = 0; i < page.getChildCount(); i++) {
          if (page.getChildAt(i).getVisibility() == View.VISIBLE) {
            keywords.add(((android.widget.TextView) page.getChildAt(i).findViewById(R.id.flip_card_back_side_text))
                .getText().toString());
          }
        }
      }
    }
    return keywords;
  }

  static View suggestedView(Activity activity, int index) {
    for (Fragment f : ((android.support.v7.app.AppCompatActivity) activity).getSupportFragmentManager().getFragments()) {
      if (f instanceof SuggestPageFragment && f.getView() != null) {
        return ((ViewGroup) f.getView()).getChildAt(index);
      }
    }
    throw new AssertionError("no suggestions");
  }

  static View tab(Activity activity, int page) {
    return ((ViewGroup) activity.findViewById(R.id.contentTabHostView)).getChildAt(page);
  }

  static GridView grid(ChatActivity chat, Class<? extends Fragment> page) {
    for (Fragment f : chat.getSupportFragmentManager().getFragments()) {
      if (page.isInstance(f) && f.getView() != null) {
        GridView grid = (GridView) f.getView().findViewById(R.id.gridview);
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 400);
        return grid;
      }
    }
    throw new AssertionError("no page " + page.getSimpleName());
  }

  /** What the grid shows: the keyword on the back of each icon. */
  static List<String> keywords(GridView grid) {
    List<String> keywords = new ArrayList<>();
    for (int i = 0; i < grid.getChildCount(); i++) {
      keywords.add(((android.widget.TextView) grid.getChildAt(i).findViewById(R.id.flip_card_back_side_text))
          .getText().toString());
    }
    return keywords;
  }

  static boolean imageLoaded(View icon) {
    android.graphics.drawable.Drawable d =
        ((android.widget.ImageView) icon.findViewById(R.id.front_side_image)).getDrawable();
    return d != null && !(d.getConstantState() != null && d.getConstantState().equals(
        icon.getResources().getDrawable(R.drawable.icon_small_place_holder).getConstantState()));
  }

  static void tap(GridView grid, int position) {
    grid.performItemClick(grid.getChildAt(position), position, grid.getAdapter().getItemId(position));
  }

  static IconifiedEditText message(Activity activity) {
    return (IconifiedEditText) activity.findViewById(R.id.message_field);
  }
}
