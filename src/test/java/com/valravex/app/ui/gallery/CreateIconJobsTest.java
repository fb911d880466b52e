package com.valravex.app.ui.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;

import com.valravex.app.ChatTestSupport;
import com.valravex.app.ChatTestSupport.Peer;
import com.valravex.app.R;
import com.valravex.app.TestBackend;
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

/** J1 and J2: creating icons through the crop stand-in and the keyword form. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateIconJobsTest {

  @BeforeClass public static void backend() throws Exception {
    TestBackend.start();
  }

  @Before public void setUp() throws Exception {
    GallerySupport.freshDevice();
  }

  @After public void tearDown() throws Exception {
    ChatTestSupport.reset();
  }

  @Test public void createdFromGalleryAndCameraAreInMyIconsAndOnTheServer() throws Exception {
    Peer me = ChatTestSupport.register("creadora");
    MainActivity main = GallerySupport.openGallery(me);

    GallerySupport.createIcon(main, R.id.button_layout_gallery, "gato", true);
    GallerySupport.createIcon(main, R.id.button_layout_camera, "perro", false);

    GridView grid = (GridView) GallerySupport.view(main, GalleryMyIconsTabFragment.class, R.id.gridview);
    assertEquals(Arrays.asList("perro", "gato"), GallerySupport.cells(grid));
    JSONArray mine = GallerySupport.get(me, "profile/my_icons").getJSONObject("data").getJSONArray("icons");
    assertEquals(2, mine.length());
    assertEquals("gato", mine.getJSONObject(0).getJSONArray("keywords").getString(0));
    assertEquals(1, mine.getJSONObject(0).getInt("public"));
    assertEquals("perro", mine.getJSONObject(1).getJSONArray("keywords").getString(0));
    assertEquals(0, mine.getJSONObject(1).getInt("public"));
  }
}
