/*
 * Tests how the gallery tabs use their disk caches under the app's cache directory, "icons". To
 * make the caches stale, the tests turn back the files' last-modified time, then reopen the
 * gallery through the drawer so each tab reads its cache again. Changes made on the server behind
 * the app's back (a you rock given over REST) show whether a tab read its cache or the server. The
 * public-tab test points CuzzAsyncClient at a loopback server answering 503 to force the fallback,
 * and restores the previous URL in a finally block so later tests reach the real backend.
 */
package com.valravex.app.ui.gallery;

import static com.valravex.app.ChatTestSupport.register;
import static com.valravex.app.ChatTestSupport.rest;
import static com.valravex.app.ui.gallery.GallerySupport.cells;
import static com.valravex.app.ui.gallery.GallerySupport.text;
import static com.valravex.app.ui.gallery.GallerySupport.view;
import static com.valravex.app.ui.gallery.GallerySupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;
import com.valravex.app.ChatTestSupport;
import com.valravex.app.ChatTestSupport.Peer;
import com.valravex.app.ProcessSupport;
import com.valravex.app.R;
import com.valravex.app.TestBackend;
import com.valravex.app.server.api.CuzzAsyncClient;
import com.valravex.app.ui.chats.MainActivity;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The gallery's disk caches: my profile kept 7 days, trending 7 days, public 1 day (only read when
 * the server fails), all reset by pull-to-refresh.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryCachesTest {

  @BeforeClass public static void backend() throws Exception {
    TestBackend.start();
  }

  @Before public void setUp() throws Exception {
    GallerySupport.freshDevice();
  }

  @After public void tearDown() throws Exception {
    GallerySupport.leaveDevice();
  }

  /** The user goes to another section and back to the gallery, whose tabs read their caches. */
  private static void reopenGallery(MainActivity main) throws Exception {
    ((ListView) main.findViewById(R.id.drawer)).performItemClick(null, 0, 0);
    ((ListView) main.findViewById(R.id.drawer)).performItemClick(null, 1, 1);
    // Idling runs the fragment transactions the clicks posted; the header becoming visible is the
    // same readiness signal openGallery waits for.
    GallerySupport.idle();
    waitFor(() -> view(main, GalleryMyIconsTabFragment.class, R.id.header).getVisibility() == View.VISIBLE);
  }

  /** The gallery's cache files as if written that many days ago. */
  private static void age(MainActivity main, int days) {
    // The icons directory must already exist, so at least one tab has to have written its cache
    // before this is called. With days 8 every file's time is set 691,200,000 ms (8 × 86,400,000)
    // before now.
    for (File f : new File(main.getCacheDir(), "icons").listFiles()) {
      f.setLastModified(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days));
    }
  }

  @Test public void myIconsAndTrendingAreServedFromCacheUntilSevenDaysOld() throws Exception {
    Peer me = register("yo");
    MainActivity main = GallerySupport.openGallery(me);
    GallerySupport.createIcon(main, R.id.button_layout_gallery, "cacheado", true);
    // The fan's you rock goes straight to the server; the app is not told, so only a server reload
    // can show it.
    rest("PUT", "icon/yourock", "token", register("fan").token, "icon_id", GallerySupport.created(me).get(0));

    // Ages 0 and 6 are both inside the seven days, so each reopen must still show the cached state
    // from before the you rock.
    for (int days : new int[] {0, 6}) {
      age(main, days);
      reopenGallery(main);
      GridView trending = (GridView) view(main, GalleryTrendingTabFragment.class, R.id.gridview);
      // The trending tab counts as loaded when it shows either its empty view or any cell; either
      // state is enough to check that "cacheado" is absent.
      waitFor(() -> view(main, GalleryTrendingTabFragment.class, R.id.empty).getVisibility() == View.VISIBLE
          || !cells(trending).isEmpty());
      assertEquals("0 you rocks", text(main, GalleryMyIconsTabFragment.class, R.id.num_yourocks_text));
      assertFalse(cells(trending).contains("cacheado"));
    }

    // At eight days both caches are stale, so the reopen fetches again and shows the counter at 1
    // and the icon in trending.
    age(main, 8);
    reopenGallery(main);
    assertEquals("1 you rocks", text(main, GalleryMyIconsTabFragment.class, R.id.num_yourocks_text));
    GridView trending = (GridView) view(main, GalleryTrendingTabFragment.class, R.id.gridview);
    waitFor(() -> cells(trending).contains("cacheado"));
  }

  @Test public void pullToRefreshReloadsEachTabDespiteItsCache() throws Exception {
    Peer me = register("yo");
    MainActivity main = GallerySupport.openGallery(me);
    GallerySupport.createIcon(main, R.id.button_layout_gallery, "refrescado", true);
    // The public tab is opened and loaded before the you rock, so its cache holds a list taken
    // from before.
    GallerySupport.showTab(main, 2);
    GridView publics = (GridView) view(main, GalleryPublicTabFragment.class, R.id.gridview);
    // This holds as soon as the tab shows a list not led by the new icon, or no list at all.
    waitFor(() -> cells(publics).isEmpty() || !cells(publics).get(0).equals("refrescado"));
    rest("PUT", "icon/yourock", "token", register("fan").token, "icon_id", GallerySupport.created(me).get(0));

    // Each pull goes to its own tab's layout; a pull on one tab does not refresh the others, so
    // all three are pulled in turn.
    GallerySupport.pull(view(main, GalleryMyIconsTabFragment.class, R.id.ptr_layout));
    waitFor(() -> text(main, GalleryMyIconsTabFragment.class, R.id.num_yourocks_text).equals("1 you rocks"));
    GallerySupport.showTab(main, 1);
    GallerySupport.pull(view(main, GalleryTrendingTabFragment.class, R.id.ptr_layout));
    GridView trending = (GridView) view(main, GalleryTrendingTabFragment.class, R.id.gridview);
    waitFor(() -> cells(trending).contains("refrescado"));
    GallerySupport.showTab(main, 2);
    GallerySupport.pull(view(main, GalleryPublicTabFragment.class, R.id.ptr_layout));
    // Public icons are listed newest first, so after the refresh the new icon must be the first
    // cell.
    waitFor(() -> !cells(publics).isEmpty() && cells(publics).get(0).equals("refrescado"));
  }

  @Test public void publicIconsFallBackToTheirCacheForOneDayWhenTheServerFails() throws Exception {
    // Another user's public icon is created first, so the public tab has something to cache.
    GallerySupport.shareIconsAs(register("autora"), true, "guardadopub");
    MainActivity main = GallerySupport.openGallery(register("yo"));
    GallerySupport.showTab(main, 2);
    GridView publics = (GridView) view(main, GalleryPublicTabFragment.class, R.id.gridview);
    // This load both shows the icon and writes the public cache that the steps after it rely on.
    waitFor(() -> cells(publics).contains("guardadopub"));

    // From now on the server's proxy answers that it is unavailable.
    HttpServer proxy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    proxy.createContext("/", exchange -> {
      byte[] page = "Servicio no disponible".getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(503, page.length);
      exchange.getResponseBody().write(page);
      exchange.close();
    });
    proxy.start();
    // setField returns the field's previous value, kept here so the finally block can put the real
    // backend URL back.
    Object serverUrl = ProcessSupport.setField(CuzzAsyncClient.class, null, "BASE_URL",
        "http://127.0.0.1:" + proxy.getAddress().getPort() + "/api/");
    try {
      // A fresh public cache under one day old is read when the server answers 503, so the icon
      // still shows.
      age(main, 0);
      reopenGallery(main);
      GridView again = (GridView) view(main, GalleryPublicTabFragment.class, R.id.gridview);
      waitFor(() -> cells(again).contains("guardadopub"));

      // At two days the cache is past its one-day limit; with the server failing, the tab shows
      // the download-error text and an empty grid.
      age(main, 2);
      reopenGallery(main);
      waitFor(() -> view(main, GalleryPublicTabFragment.class, R.id.empty).getVisibility() == View.VISIBLE);
      assertEquals(main.getString(R.string.galeria_trending_y_publicos_error_descarga),
          text(main, GalleryPublicTabFragment.class, R.id.empty));
      assertTrue(cells((GridView) view(main, GalleryPublicTabFragment.class, R.id.gridview)).isEmpty());
    } finally {
      ProcessSupport.setField(CuzzAsyncClient.class, null, "BASE_URL", serverUrl);
      proxy.stop(0);
    }
  }
}
