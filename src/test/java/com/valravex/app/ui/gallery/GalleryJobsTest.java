/*
 * Tests the gallery's three tabs (My icons, Trending, Public), their searches and the you-rock and
 * fan lists. Users and their icons are set up on the test backend, either through the app's own
 * screens or through GallerySupport.shareIconsAs. Other users' actions are then made over REST, so
 * the app learns of them only by reloading. Screens opened from the gallery are recorded by
 * Robolectric and launched by hand from the recorded intent. Tab contents load asynchronously, so
 * assertions poll with waitFor.
 */
package com.valravex.app.ui.gallery;

import static com.valravex.app.ChatTestSupport.register;
import static com.valravex.app.ChatTestSupport.rest;
import static com.valravex.app.ui.gallery.GallerySupport.cells;
import static com.valravex.app.ui.gallery.GallerySupport.text;
import static com.valravex.app.ui.gallery.GallerySupport.view;
import static com.valravex.app.ui.gallery.GallerySupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.valravex.app.ChatTestSupport;
import com.valravex.app.ChatTestSupport.Peer;
import com.valravex.app.R;
import com.valravex.app.Start;
import com.valravex.app.TestBackend;
import com.valravex.app.model.SimpleContact;
import com.valravex.app.ui.chats.MainActivity;
import com.valravex.app.ui.profile.PublicProfileActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The gallery's tabs, its searches and the you-rock lists, over icons made through the app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryJobsTest {

  @BeforeClass public static void backend() throws Exception {
    TestBackend.start();
  }

  @Before public void setUp() throws Exception {
    GallerySupport.freshDevice();
  }

  @After public void tearDown() throws Exception {
    GallerySupport.leaveDevice();
  }

  @Test public void myIconsShowCountersCreatedAndSavedIconsAndReloadOnPull() throws Exception {
    Peer other = register("otra");
    // The other user's icon is made first, because shareIconsAs leaves and resets the device
    // before "yo" logs in.
    String sol = GallerySupport.shareIconsAs(other, true, "sol").get(0);
    Peer me = register("yo");
    MainActivity main = GallerySupport.openGallery(me);
    GallerySupport.createIcon(main, R.id.button_layout_gallery, "luna", true);
    // Meanwhile the other user gives "you rock" to it, and I save theirs from my other phone.
    rest("PUT", "icon/yourock", "token", other.token, "icon_id", GallerySupport.created(me).get(0));
    rest("PUT", "icon/download", "token", me.token, "icon_id", sol);
    // Both REST changes happened after the tab loaded, so the counter still shows the old value
    // until a pull.
    assertEquals("0 you rocks", text(main, GalleryMyIconsTabFragment.class, R.id.num_yourocks_text));

    GallerySupport.pull(view(main, GalleryMyIconsTabFragment.class, R.id.ptr_layout));
    waitFor(() -> text(main, GalleryMyIconsTabFragment.class, R.id.num_yourocks_text).equals("1 you rocks"));

    // The trending counter is read only after the pull, when the tab has the server's current
    // numbers.
    assertEquals("1 veces en trending", text(main, GalleryMyIconsTabFragment.class, R.id.trending_button));
    GridView grid = (GridView) view(main, GalleryMyIconsTabFragment.class, R.id.gridview);
    assertEquals(Arrays.asList("luna"), cells(grid));
    // The saved-icons button switches the same grid from created icons to saved ones, which now
    // holds the icon downloaded over REST.
    view(main, GalleryMyIconsTabFragment.class, R.id.icon_saved_button).performClick();
    assertEquals(Arrays.asList("sol"), cells(grid));
  }

  @Test public void trendingIconsAndTheirSearch() throws Exception {
    Peer other = register("otro");
    List<String> ids = GallerySupport.shareIconsAs(other, true, "soltr", "martr", "nubetr");
    Peer fan = register("fan");
    // Only the first two icons get a you rock, so "nubetr", with none, stays out of trending.
    rest("PUT", "icon/yourock", "token", fan.token, "icon_id", ids.get(0));
    rest("PUT", "icon/yourock", "token", fan.token, "icon_id", ids.get(1));
    MainActivity main = GallerySupport.openGallery(register("yo"));

    GallerySupport.showTab(main, 1);
    // The indicator's first child is the tab strip and its first child the first tab's label; a
    // luminance under 0.5 means a colour darker than mid-grey.
    assertTrue(Color.luminance(((TextView) ((ViewGroup) ((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(0)).getChildAt(0)).getCurrentTextColor()) < 0.5f); // a tab's label can be read
    GridView grid = (GridView) view(main, GalleryTrendingTabFragment.class, R.id.gridview);
    // Most you-rocked first, then newest; other tests' trending icons may be listed too.
    waitFor(() -> cells(grid).contains("soltr"));
    List<String> shown = cells(grid);
    // Both icons have one you rock each, so the newer "martr" comes before "soltr".
    assertTrue(shown.indexOf("martr") < shown.indexOf("soltr"));
    assertTrue(!shown.contains("nubetr"));

    EditText search = (EditText) view(main, GalleryTrendingTabFragment.class, R.id.edit_name);
    // A search for one trending keyword narrows the grid to just that icon.
    GallerySupport.search(search, "soltr");
    waitFor(() -> cells(grid).equals(Arrays.asList("soltr")));
    // "nubetr" exists but is not trending, so the search finds nothing and the empty view shows
    // the no-icons text.
    GallerySupport.search(search, "nubetr");
    waitFor(() -> view(main, GalleryTrendingTabFragment.class, R.id.empty).getVisibility() == View.VISIBLE);
    assertEquals(main.getString(R.string.busqueda_texto_no_icons), text(main, GalleryTrendingTabFragment.class, R.id.empty));
  }

  @Test public void publicIconsPageAsTheGridScrollsAndAreSearched() throws Exception {
    // With 21 icons there is one more than a page, so reaching the oldest one takes a second page.
    // The format gives "pub01" to "pub21".
    String[] keywords = new String[21];
    for (int i = 0; i < keywords.length; i++) {
      keywords[i] = String.format("pub%02d", i + 1);
    }
    GallerySupport.shareIconsAs(register("autora"), true, keywords);
    // The private icon comes from a different user and uses a keyword outside the "pub01" to
    // "pub21" range.
    GallerySupport.shareIconsAs(register("privada"), false, "pub99");
    MainActivity main = GallerySupport.openGallery(register("yo"));

    GallerySupport.showTab(main, 2);
    GridView grid = (GridView) view(main, GalleryPublicTabFragment.class, R.id.gridview);
    waitFor(() -> grid.getAdapter().getCount() == 21);   // a page of 20 and the "loading" cell
    // Newest first: "pub21", shared last, heads the first page.
    assertEquals("pub21", cells(grid).get(0));
    // Each poll scrolls half a screen further; "pub01", the 21st newest, shows only once the
    // second page has loaded.
    waitFor(() -> {
      grid.scrollListBy(grid.getHeight() / 2);   // the user scrolls down
      return cells(grid).contains("pub01");
    });

    GallerySupport.search((EditText) view(main, GalleryPublicTabFragment.class, R.id.edit_name), "pub2");
    // Of the 21 keywords only "pub20" and "pub21" contain "pub2", and they come newest first.
    waitFor(() -> cells(grid).equals(Arrays.asList("pub21", "pub20")));
  }

  @Test public void usersFoundByKeywordOpenTheirPublicProfile() throws Exception {
    Peer wanted = register("buscada");
    MainActivity main = GallerySupport.openGallery(register("yo"));
    GallerySupport.showTab(main, 2);

    EditText search = (EditText) view(main, GalleryPublicTabFragment.class, R.id.edit_name);
    // The field is focused before the users button is tapped, so the search that follows runs on
    // users instead of icons.
    search.requestFocus();
    view(main, GalleryPublicTabFragment.class, R.id.users_button).performClick();
    GallerySupport.search(search, "buscada");
    ListView users = (ListView) view(main, GalleryPublicTabFragment.class, R.id.publicUserList);
    waitFor(() -> GallerySupport.rows(users, R.id.user_name).equals(Arrays.asList(wanted.username)));

    users.performItemClick(users.getChildAt(0), 0, 0);
    Intent profile = shadowOf(main).getNextStartedActivity();
    // The profile intent carries the user's id in item_gallery_extra, the same extra the fan lists
    // use.
    assertEquals(wanted.id, profile.getLongExtra("item_gallery_extra", -1));
    PublicProfileActivity screen = Start.launch(PublicProfileActivity.class, profile);
    // The profile screen shows the user name in upper case once it has loaded.
    waitFor(() -> wanted.username.toUpperCase().equals(((TextView) screen.findViewById(R.id.user_name)).getText().toString()));
  }

  @Test public void myYouRockedAndTrendingIconsListOpenTheFanProfile() throws Exception {
    Peer me = register("yo");
    MainActivity main = GallerySupport.openGallery(me);
    GallerySupport.createIcon(main, R.id.button_layout_gallery, "luna", true);
    Peer fan = register("fan");
    rest("PUT", "icon/yourock", "token", fan.token, "icon_id", GallerySupport.created(me).get(0));
    GallerySupport.pull(view(main, GalleryMyIconsTabFragment.class, R.id.ptr_layout));
    // The counter becomes clickable once the pull has brought the icon's you-rock count.
    waitFor(() -> view(main, GalleryMyIconsTabFragment.class, R.id.num_yourocks_text).isEnabled());

    // The trending button and the you-rock counter open the same activity class; each intent is
    // launched by hand and gets its own list.
    view(main, GalleryMyIconsTabFragment.class, R.id.trending_button).performClick();
    DetailYouRocksTrendingIconsActivity trending = Start.launch(DetailYouRocksTrendingIconsActivity.class,
        shadowOf(main).getNextStartedActivity());
    ListView trendingList = (ListView) trending.findViewById(R.id.listview_users);
    waitFor(() -> GallerySupport.rows(trendingList, R.id.yourocks_text).equals(Arrays.asList("1 you rocks")));

    view(main, GalleryMyIconsTabFragment.class, R.id.num_yourocks_text).performClick();
    DetailYouRocksTrendingIconsActivity yourocks = Start.launch(DetailYouRocksTrendingIconsActivity.class,
        shadowOf(main).getNextStartedActivity());
    ListView list = (ListView) yourocks.findViewById(R.id.listview_users);
    waitFor(() -> GallerySupport.rows(list, R.id.yourocks_text).equals(Arrays.asList("1 you rocks")));
    list.performItemClick(list.getChildAt(0), 0, 0);
    // A tap on the one fan row opens that fan's profile, with the fan's id in item_gallery_extra.
    assertEquals(fan.id, shadowOf(yourocks).getNextStartedActivity().getLongExtra("item_gallery_extra", -1));
  }

  @Test public void whoGaveYouRockToAnIcon() throws Exception {
    Peer ana = register("ana");
    Peer bea = register("bea");
    DetailYourRocksTrendingInfoIconsActivity fans = fansOfANewIcon(ana, bea);
    ListView fanList = (ListView) fans.findViewById(R.id.listview_users);
    // Fans are listed in the order their you rocks were given, so the second row is the second
    // fan.
    waitFor(() -> GallerySupport.rows(fanList, R.id.user_name).equals(Arrays.asList(ana.username, bea.username)));
    fanList.performItemClick(fanList.getChildAt(1), 1, 1);
    assertEquals(bea.id, shadowOf(fans).getNextStartedActivity().getLongExtra("item_gallery_extra", -1));
  }

  @Test public void aFullPageOfFansFollowedByAnEmptyOneEndsTheList() throws Exception {
    // Exactly one page of fans fills the first page, so the list cannot know it is the last one
    // until it asks for the next page.
    int page = DetailYourRocksTrendingInfoIconsActivity.NUM_ITEM_PER_PAGE;
    Peer[] everyFan = new Peer[page];
    for (int i = 0; i < page; i++) {
      everyFan[i] = register("fan");
    }
    DetailYourRocksTrendingInfoIconsActivity fans = fansOfANewIcon(everyFan);
    ListView fanList = (ListView) fans.findViewById(R.id.listview_users);
    waitFor(() -> !GallerySupport.rows(fanList, R.id.user_name).isEmpty());
    // The row at index page is the loading row; selecting it makes the list request page two,
    // which the server returns empty.
    fanList.setSelection(page);  // down to the loading row, which asks for the next page: it is empty
    // Once the empty page arrives the loading row is removed, leaving exactly one row per fan.
    waitFor(() -> fanList.getAdapter().getCount() == page);

    // A real down and up at the row's centre goes through the list's own touch handling, unlike
    // performItemClick.
    View row = fanList.getChildAt(0);  // a tap on a fan opens the fan's profile
    long now = SystemClock.uptimeMillis();
    for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
      fanList.dispatchTouchEvent(MotionEvent.obtain(now, now, action, row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f, 0));
    }
    // The click can be handled after the touch events, so the recorded activity is peeked, leaving
    // it in place, until it carries the extra.
    waitFor(() -> shadowOf(fans).peekNextStartedActivity() != null
        && shadowOf(fans).peekNextStartedActivity().hasExtra("item_gallery_extra"));
    // The expected id comes from the first visible row, because setSelection scrolled the list and
    // the row tapped is whatever is now on top.
    assertEquals(((SimpleContact) fanList.getItemAtPosition(fanList.getFirstVisiblePosition())).getId(),
        shadowOf(fans).getNextStartedActivity().getLongExtra("item_gallery_extra", -1));
  }

  /** A new user's icon gets a you rock from each fan; its fans list is opened from My icons' you rocks. */
  private static DetailYourRocksTrendingInfoIconsActivity fansOfANewIcon(Peer... fans) throws Exception {
    Peer me = register("yo");
    MainActivity main = GallerySupport.openGallery(me);
    GallerySupport.createIcon(main, R.id.button_layout_gallery, "luna", true);
    for (Peer fan : fans) {
      // Each fan gives the same new icon one you rock, so with two fans the list row must read "2
      // you rocks".
      rest("PUT", "icon/yourock", "token", fan.token, "icon_id", GallerySupport.created(me).get(0));
    }
    GallerySupport.pull(view(main, GalleryMyIconsTabFragment.class, R.id.ptr_layout));
    waitFor(() -> view(main, GalleryMyIconsTabFragment.class, R.id.num_yourocks_text).isEnabled());
    view(main, GalleryMyIconsTabFragment.class, R.id.num_yourocks_text).performClick();
    DetailYouRocksTrendingIconsActivity icons = Start.launch(DetailYouRocksTrendingIconsActivity.class,
        shadowOf(main).getNextStartedActivity());
    ListView iconList = (ListView) icons.findViewById(R.id.listview_users);
    waitFor(() -> GallerySupport.rows(iconList, R.id.yourocks_text).equals(Arrays.asList(fans.length + " you rocks")));

    // The one row is this user's icon; tapping it opens the list of users who gave it a you rock.
    iconList.performItemClick(iconList.getChildAt(0), 0, 0);
    return Start.launch(DetailYourRocksTrendingInfoIconsActivity.class, shadowOf(icons).getNextStartedActivity());
  }
}
