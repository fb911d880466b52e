package com.valravex.app.ui.chats.keyboard;

import static com.valravex.app.ChatTestSupport.register;
import static com.valravex.app.ChatTestSupport.rest;
import static com.valravex.app.IconsTestSupport.askedSuggestions;
import static com.valravex.app.IconsTestSupport.grid;
import static com.valravex.app.IconsTestSupport.imageLoaded;
import static com.valravex.app.IconsTestSupport.keywords;
import static com.valravex.app.IconsTestSupport.message;
import static com.valravex.app.IconsTestSupport.openKeyboard;
import static com.valravex.app.IconsTestSupport.openChatWith;
import static com.valravex.app.IconsTestSupport.suggested;
import static com.valravex.app.IconsTestSupport.suggestedViews;
import static com.valravex.app.IconsTestSupport.tab;
import static com.valravex.app.IconsTestSupport.tap;
import static com.valravex.app.IconsTestSupport.type;
import static com.valravex.app.IconsTestSupport.uploadIcon;
import static com.valravex.app.IconsTestSupport.waitFor;
import static com.valravex.app.IconsTestSupport.word;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.valravex.app.ChatTestSupport;
import com.valravex.app.ChatTestSupport.Peer;
import com.valravex.app.DeviceContacts;
import com.valravex.app.IconsTestSupport;
import com.valravex.app.R;
import com.valravex.app.Screens;
import com.valravex.app.Start;
import com.valravex.app.TestBackend;
import com.valravex.app.icons.app.KeyboardIconsPresenter;
import com.valravex.app.icons.IconsModule;
import com.valravex.app.icons.domain.model.DomainIcon;
import com.valravex.app.icons.domain.persistence.IconsDAOImpl;
import com.valravex.app.icons.framework.model.Language;
import com.valravex.app.icons.framework.server.model.SuggestMode;
import com.valravex.app.ui.chats.ChatActivity;
import com.valravex.app.ui.gallery.CreateNewIconActivity;
import com.valravex.app.ui.gallery.GallerySupport;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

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

  /** Every page shows its icons; a tap puts the icon in the message and in recent; a double tap spins it. */
  @Test
  public void iconKeyboardPagesTapAndDoubleTap() throws Exception {
    Peer me = register("ana");
    Peer other = register("luis");
    String gatoWord = word() + "gato";
    String perroWord = word() + "perro";
    String gato = uploadIcon(other, gatoWord, true);
    uploadIcon(me, perroWord, false);
    rest("PUT", "icon/yourock", "token", register("eva").token, "icon_id", gato);
    ChatActivity chat = openChatWith(me, other);

    openKeyboard(chat, 5);  // the public icons, from the "more icons" page
    waitFor(() -> keywords(chat, BasicIconsPageFragment.class).equals(List.of("hola", "gracias", "sol", "casa", "bienvenido"))
        && keywords(chat, SoundIconsPageFragment.class).equals(List.of("canción"))
        && keywords(chat, MyIconsPageFragment.class).equals(List.of(perroWord))
        && keywords(chat, PublicIconsPageFragment.class).contains(gatoWord)
        && keywords(chat, TrendingIconsPageFragment.class).contains(gatoWord));
    assertFalse(keywords(chat, PublicIconsPageFragment.class).contains(perroWord));  // private
    assertEquals(List.of(), keywords(chat, RecentIconsPageFragment.class));

    // the create page hands on to the create screen
    tab(chat, 0).performClick();
    chat.findViewById(R.id.button_layout_gallery).performClick();
    assertEquals(CreateNewIconActivity.class.getName(),
        shadowOf(chat).getNextStartedActivity().getComponent().getClassName());

    // the trending tab, then a tap on the icon
    tab(chat, 6).performClick();
    GridView trending = grid(chat, TrendingIconsPageFragment.class);
    View icon = trending.getChildAt(keywords(trending).indexOf(gatoWord));
    waitFor(() -> imageLoaded(icon));
    tap(trending, icon);
    waitFor(() -> message(chat).getStringText().equals("[{\"icon\":\"" + gato + "\",\"keyword\":\"" + gatoWord + "\"}]"));

    // a double tap spins it: its keyword shows on the back
    tap(trending, icon);
    tap(trending, icon);
    waitFor(() -> icon.findViewById(R.id.flip_card_back_side_text).getVisibility() == View.VISIBLE);

    chat.findViewById(R.id.send_button).performClick();
    waitFor(() -> keywords(chat, RecentIconsPageFragment.class).equals(List.of(gatoWord)));
  }

  /** Two messages sent one right after the other refresh the recent page twice: it lists the icon once. */
  @Test
  public void recentPageAfterTwoQuickSends() throws Exception {
    ChatActivity chat = openChatWith(register("ana"), register("luis"));
    openKeyboard(chat, 2);
    waitFor(() -> keywords(chat, BasicIconsPageFragment.class).contains("sol"));
    GridView basic = grid(chat, BasicIconsPageFragment.class);
    View sol = basic.getChildAt(keywords(basic).indexOf("sol"));
    waitFor(() -> imageLoaded(sol));
    tap(basic, sol);
    waitFor(() -> message(chat).getStringText().contains("\"keyword\":\"sol\""));

    chat.findViewById(R.id.send_button).performClick();
    type(message(chat), "hola");
    chat.findViewById(R.id.send_button).performClick();
    waitFor(() -> keywords(chat, RecentIconsPageFragment.class).contains("sol"));
    long settled = System.currentTimeMillis() + 1000;
    waitFor(() -> System.currentTimeMillis() > settled);
    assertEquals(List.of("sol"), keywords(chat, RecentIconsPageFragment.class));
  }

  /**
   * A deleted icon reloads "My icons" from its first page: scrolling down loads the rest again,
   * though every page had been loaded before.
   */
  @Test
  public void myIconsPageScrollsOnAfterADelete() throws Exception {
    Peer me = register("ana");
    String start = word();
    for (int i = 0; i < KeyboardIconsPresenter.PAGE_SIZE + 2; i++) {
      uploadIcon(me, start + (char) ('a' + i), false);
    }
    ChatActivity chat = openChatWith(me, register("luis"));
    openKeyboard(chat, 4);
    Callable<Integer> scrolled = () -> {  // the user scrolls down: how many icons the page holds
      GridView mine = grid(chat, MyIconsPageFragment.class);
      mine.scrollListBy(mine.getHeight() / 2);
      return mine.getAdapter().getCount();
    };
    waitFor(() -> grid(chat, MyIconsPageFragment.class) != null && scrolled.call() == KeyboardIconsPresenter.PAGE_SIZE + 2);

    GridView mine = grid(chat, MyIconsPageFragment.class);
    mine.getOnItemLongClickListener().onItemLongClick(mine, mine.getChildAt(0), mine.getFirstVisiblePosition(), 0);
    waitFor(() -> Screens.dialogView(chat) != null
        && Screens.dialogView(chat).findViewById(R.id.toolbar_layout).getVisibility() == View.VISIBLE);
    Screens.dialogView(chat).findViewById(R.id.toolbar_delete).performClick();
    GallerySupport.confirm(chat, R.string.opciones_icon_popup_eliminar_boton_si);
    waitFor(() -> mine.getAdapter().getCount() == KeyboardIconsPresenter.PAGE_SIZE);  // the reload's first page
    waitFor(() -> scrolled.call() == KeyboardIconsPresenter.PAGE_SIZE + 1);
  }

  /**
   * After a word the bar offers the matching icons, local and from the icons server; a tap
   * puts the icon in place of the word, a long press opens its detail; "/word" is a finder search.
   */
  @Test
  public void suggestionsWhileTyping() throws Exception {
    Peer me = register("ana");
    Peer other = register("luis");
    String start = word();
    String gato = uploadIcon(other, start + "gato", true);
    ChatActivity chat = openChatWith(me, other);

    type(message(chat), "hola " + start + "g");
    waitFor(() -> suggested(chat).equals(List.of(start + "gato")));
    View icon = suggestedViews(chat).get(0);
    waitFor(() -> imageLoaded(icon));
    icon.performClick();
    waitFor(() -> message(chat).getStringText().equals(
        "[{\"text\":\"hola \"},{\"icon\":\"" + gato + "\",\"keyword\":\"" + start + "gato\"}]"));

    type(message(chat), " so");
    waitFor(() -> suggested(chat).contains("sol"));  // a basic icon, from the local keywords

    message(chat).clear();
    type(message(chat), start);
    waitFor(() -> suggested(chat).equals(List.of(start + "gato")));
    suggestedViews(chat).get(0).performLongClick();
    waitFor(() -> {
      Fragment dialog = chat.getSupportFragmentManager().findFragmentByTag("dialog");
      return dialog != null && dialog.getView() != null && other.username.equals(
          ((TextView) dialog.getView().findViewById(R.id.textView2)).getText().toString());
    });
    ((DialogFragment) chat.getSupportFragmentManager().findFragmentByTag("dialog")).dismiss();

    // "/word" asks the icons server in finder mode, which offers only business icons: none for this word,
    // a company's sponsored icon (the replacement's companies.txt) for its keyword
    type(message(chat), " /" + start);
    waitFor(() -> askedSuggestions(start, SuggestMode.FINDER));
    long answered = System.currentTimeMillis() + 1000;
    waitFor(() -> System.currentTimeMillis() > answered);
    assertEquals(List.of(), suggested(chat));
    message(chat).clear();
    type(message(chat), "/ofer");
    waitFor(() -> suggested(chat).equals(List.of("oferta")) && imageLoaded(suggestedViews(chat).get(0)));
  }

  /**
   * Suggestion rules: keywords are matched after IconKeywordSimplifier; a word that extends the
   * previous one, whose answer was short, is answered locally; a word asked before is answered
   * from the suggestion cache before the icons server.
   */
  @Test
  public void suggestionRulesAndCache() throws Exception {
    Peer me = register("ana");
    Peer other = register("luis");
    String start = word();
    String inner = word();
    uploadIcon(other, start + "gato", true);
    ChatActivity chat = openChatWith(me, other);

    type(message(chat), "Canción");
    waitFor(() -> suggested(chat).contains("canción"));
    assertTrue(askedSuggestions("cancion", SuggestMode.REGULAR));

    message(chat).clear();
    type(message(chat), start + "g");
    waitFor(() -> suggested(chat).equals(List.of(start + "gato")));
    uploadIcon(other, start + "gat" + inner, true);
    type(message(chat), "a");
    waitFor(() -> askedSuggestions(start + "ga", SuggestMode.REGULAR) && suggested(chat).equals(List.of(start + "gato")));
    type(message(chat), " " + inner);                      // another word: the server has the new icon
    waitFor(() -> suggested(chat).equals(List.of(start + "gat" + inner)));

    message(chat).clear();
    type(message(chat), start + "g");
    int asked = IconsTestSupport.ICONS_STARTS.size();
    waitFor(() -> suggested(chat).equals(List.of(start + "gato")), false, 30);
    assertEquals(asked, IconsTestSupport.ICONS_STARTS.size());
  }

  /** MainActivity loads the bundled basic icons into the icon database, so they need no server. */
  @Test
  public void basicIconsPreloadedAtStart() throws Exception {
    Peer me = register("ana");
    DeviceContacts.install();
    ChatTestSupport.logIn(me);
    Start.boot();
    IconsDAOImpl icons = new IconsDAOImpl(IconsModule.newIconDataSource(), IconsModule.newKeywordsDataSource());
    waitFor(() -> icons.getBasicIcons(1, 20).size() == 5 && icons.getSoundIcons(1, 20).size() == 1, false, 30);
    List<String> basic = new ArrayList<>();
    for (DomainIcon icon : icons.getBasicIcons(1, 20)) {
      basic.add(icon.getIconId() + " " + icon.getKeyword(Language.ES) + " " + icon.getIconPath());
    }
    assertEquals(List.of("d1 hola assets://basic_icons/hola.png", "d2 gracias assets://basic_icons/gracias.png",
        "d3 sol assets://basic_icons/sol.png", "d4 casa assets://basic_icons/casa.png",
        "d14 bienvenido assets://basic_icons/hola.png"), basic);
    assertEquals("cancion.ogg", icons.getSoundIcons(1, 20).get(0).getSoundPath());
    assertEquals(0, IconsTestSupport.runServices());
  }
}
