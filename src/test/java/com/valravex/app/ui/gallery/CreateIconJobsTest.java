/*
 * Tests icon creation end to end under Robolectric. Each test registers users on the test backend
 * and drives the app's create or share screens through GallerySupport. It then checks the My icons
 * grid on screen and the JSON the backend returns for the same user. The backend starts once for
 * the class. Every test begins on a fresh device and leaves it only after background icon saves
 * finish, so no database or singleton state carries over.
 */
package com.valravex.app.ui.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;

import com.valravex.app.ChatTestSupport;
import com.valravex.app.ChatTestSupport.Peer;
import com.valravex.app.R;
import com.valravex.app.Start;
import com.valravex.app.TestBackend;
import com.valravex.app.ui.SharingIconActivity;
import com.valravex.app.ui.chats.MainActivity;

import java.util.Arrays;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Creating icons through the crop stand-in and the keyword form. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateIconJobsTest {

  /**
   * One backend serves every test in the class; each test registers its own users, so accounts
   * never overlap within a run.
   */
  @BeforeClass public static void backend() throws Exception {
    TestBackend.start();
  }

  @Before public void setUp() throws Exception {
    GallerySupport.freshDevice();
  }

  @After public void tearDown() throws Exception {
    GallerySupport.leaveDevice();
  }

  /**
   * All three sources go through the same crop and keyword form; they differ only in how the image
   * reaches the create screen.
   */
  @Test public void createdFromGalleryCameraAndWebAreInMyIconsAndOnTheServer() throws Exception {
    Peer me = ChatTestSupport.register("creadora");
    MainActivity main = GallerySupport.openGallery(me);

    // The public flag is chosen per icon (gallery true, camera false, browser true) so that 64 and
    // 66 can tell them apart.
    GallerySupport.createIcon(main, R.id.button_layout_gallery, "gato", true);
    GallerySupport.createIcon(main, R.id.button_layout_camera, "perro", false);
    GallerySupport.createIcon(main, R.id.button_layout_browser, "pez", true);

    // The grid lists newest first: "pez", the last one created, leads, while the server's list
    // from 61 runs oldest first, so the two orders are reversed.
    GridView grid = (GridView) GallerySupport.view(main, GalleryMyIconsTabFragment.class, R.id.gridview);
    assertEquals(Arrays.asList("pez", "perro", "gato"), GallerySupport.cells(grid));
    JSONArray mine = ChatTestSupport.get(me, "profile/my_icons").getJSONObject("data").getJSONArray("icons");
    assertEquals(3, mine.length());
    assertEquals("gato", mine.getJSONObject(0).getJSONArray("keywords").getString(0));
    // The form's checkbox comes back from the server as an integer, 1 for the public "gato" and 0
    // for the private "perro".
    assertEquals(1, mine.getJSONObject(0).getInt("public"));
    assertEquals("perro", mine.getJSONObject(1).getJSONArray("keywords").getString(0));
    assertEquals(0, mine.getJSONObject(1).getInt("public"));
    assertEquals("pez", mine.getJSONObject(2).getJSONArray("keywords").getString(0));
  }

  /**
   * The share arrives from outside the app, so the user is only logged in and the gallery is not
   * opened first.
   */
  @Test public void imageSharedByAnotherAppBecomesAnIconShownInTheGallery() throws Exception {
    Peer me = ChatTestSupport.register("compartidora");
    ChatTestSupport.logIn(me);

    SharingIconActivity screen = GallerySupport.shareImage(GallerySupport.photo("foto.png"));
    GallerySupport.crop(screen);
    GallerySupport.fillForm(screen, "compartido", true);
    // The share screen finishes once its upload is done; reading the next activity before that
    // would find nothing.
    TestBackend.waitFor(screen::isFinishing);

    // Robolectric only records the activity the finished screen asks for, so the test launches
    // MainActivity itself from that recorded intent.
    Intent next = shadowOf(screen).getNextStartedActivity();
    assertEquals(1, next.getIntExtra("gallery:section", 0));
    MainActivity main = Start.launch(MainActivity.class, next);
    GridView grid = (GridView) GallerySupport.view(main, GalleryMyIconsTabFragment.class, R.id.gridview);
    // My icons loads asynchronously after launch, so the grid is polled until the one created
    // keyword appears.
    GallerySupport.waitFor(() -> GallerySupport.cells(grid).equals(Arrays.asList("compartido")));
    assertEquals("compartido", ChatTestSupport.get(me, "gallery/created").getJSONArray("data")
        .getJSONObject(0).getJSONArray("keywords").getString(0));
  }

  @Test public void noKeywordUnusablePicksAndSharesWithoutImageCreateNothing() throws Exception {
    Peer me = ChatTestSupport.register("indecisa");
    ChatTestSupport.logIn(me);

    // The form asks for the keyword and uploads nothing without it.
    SharingIconActivity form = GallerySupport.shareImage(GallerySupport.photo("foto.png"));
    GallerySupport.crop(form);
    // A keyword of only spaces counts as missing: the form sets an error on the field instead of
    // uploading.
    GallerySupport.fillForm(form, "  ", true);
    assertEquals(form.getString(R.string.crear_icon_info_error_palabra),
        ((EditText) form.findViewById(R.id.keyword_text)).getError().toString());

    // A share with no image opens the gallery instead.
    SharingIconActivity empty = Start.launch(SharingIconActivity.class,
        new Intent(Intent.ACTION_SEND).setType("image/png"));
    // An ACTION_SEND with no EXTRA_STREAM still asks for section 1 of MainActivity, and the share
    // screen closes.
    assertEquals(1, shadowOf(empty).getNextStartedActivity().getIntExtra("gallery:section", 0));
    assertTrue(empty.isFinishing());

    // A picked item the create screen can't read is refused.
    CreateNewIconActivity pick = Start.launch(CreateNewIconActivity.class,
        new Intent().putExtra("item_gallery_extra", 0).putExtra("new_item_extra", true));
    // The picker result is a relative uri with no scheme, which the create screen cannot open, so
    // it shows the toast and cancels.
    shadowOf(pick).receiveResult(shadowOf(pick).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
        new Intent().setData(Uri.parse("foto.png")));
    assertEquals(pick.getString(R.string.crear_icon_item_no_valido), ShadowToast.getTextOfLatestToast());
    assertEquals(Activity.RESULT_CANCELED, shadowOf(pick).getResultCode());
    assertTrue(pick.isFinishing());

    // None of the three refused paths reached the server: the user's created list is empty.
    assertEquals(0, ChatTestSupport.get(me, "gallery/created").getJSONArray("data").length());
  }
}
