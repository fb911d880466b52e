/*
 * Robolectric tests of the own profile and of other users' public profiles, against one backend
 * started for the class, with contact and chat state reset around every test. Tests prepare server
 * data directly (multipart upload, rest, createIcon), open the profile through SocialTestSupport,
 * and check both the screen and the server profile read back by status and displayName. Photo
 * changes go through choosePhotoSource, which feeds CreateNewIconActivity an image from the
 * camera, the gallery or a web page, then crops it and hands the result back; assertPhoto compares
 * colours within the tolerance of close. Status changes go through tapKeyboardIcon, which uses
 * keyboardIcon to find an icon on a page of the status keyboard.
 */
package com.valravex.app.ui.profile;

import static com.valravex.app.ChatTestSupport.register;
import static com.valravex.app.ChatTestSupport.rest;
import static com.valravex.app.SocialTestSupport.createIcon;
import static com.valravex.app.ChatTestSupport.get;
import static org.robolectric.Shadows.shadowOf;
import static com.valravex.app.SocialTestSupport.png;
import static com.valravex.app.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valravex.app.ChatTestSupport;
import com.valravex.app.ChatTestSupport.Peer;
import com.valravex.app.R;
import com.valravex.app.SocialTestSupport;
import com.valravex.app.Start;
import com.valravex.app.TestBackend;
import com.valravex.app.managers.UserProfileManager;
import com.valravex.app.model.Icon;
import com.valravex.app.ui.MenuActivity;
import com.valravex.app.ui.chats.MainActivity;
import com.valravex.app.ui.contact.ContactsSupport;
import com.valravex.app.ui.gallery.CreateNewIconActivity;
import com.valravex.app.ui.gallery.GalleryPublicTabFragment;
import com.valravex.app.ui.other.WebViewActivity;
import com.valravex.app.ui.gallery.RotatingView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The own profile and the public profiles. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileJobsTest {

  /**
   * Page indexes in the status keyboard's pager: 4 holds the user's own icons and 5 the public
   * ones.
   */
  private static final int MY_ICONS_PAGE = 4;
  private static final int PUBLIC_ICONS_PAGE = 5;

  @BeforeClass public static void backend() throws Exception {
    TestBackend.start();
  }

  /**
   * Running both before and after means a failed test's leftovers are cleared and the next test
   * still starts clean.
   */
  @Before @After public void reset() throws Exception {
    ContactsSupport.reset();
    ChatTestSupport.reset();
  }

  @Test public void ownProfileShowsNameBigPhotoAndStatusIcon() throws Exception {
    Peer me = register("ana");
    // The avatar is uploaded before the profile opens, so the screen must load it from the server.
    SocialTestSupport.multipart("profile/avatar", "user_avatar", png(Color.RED, 120), "token", me.token);
    String status = createIcon(me, "gato", true);
    rest("PUT", "profile/status", "token", me.token, "status", status);

    final Activity main = SocialTestSupport.openProfile(me);

    assertEquals(me.username, ((EditText) main.findViewById(R.id.username_text_edit)).getText().toString());
    final ImageView photo = (ImageView) main.findViewById(R.id.user_photo);
    // pixel gives 0 until the photo is a BitmapDrawable, and close(RED, 0) sums 255 and fails, so
    // this waits past any placeholder.
    waitFor(() -> close(Color.RED, pixel(photo.getDrawable())));
    final RotatingView state = (RotatingView) main.findViewById(R.id.user_state);
    assertEquals(status, state.getIcon().getIconId());
    // Tapping flips the RotatingView, and its back side carries the text.
    state.performClick();
    assertEquals(View.VISIBLE, state.findViewById(R.id.flip_card_back_side_text).getVisibility());
  }

  @Test public void changeDisplayNameWithTheButtonOrTheKeyboardAction() throws Exception {
    final Peer me = register("ana");
    Activity main = SocialTestSupport.openProfile(me);
    final EditText name = (EditText) main.findViewById(R.id.username_text_edit);
    final View button = main.findViewById(R.id.change_username_button);

    // The name field takes the focus as the profile shows, so its button is the tick
    name.setText("Ana Pérez");
    // The button stays disabled while the name is being saved, so waiting for isEnabled puts the
    // checks after the server's answer.
    button.performClick();
    waitFor(() -> button.isEnabled());
    assertEquals("Ana Pérez", name.getText().toString());
    assertEquals("Ana Pérez", displayName(me));

    button.performClick(); // edit again
    name.setText("Anita");
    // The keyboard's done action saves just like the tick. The server value is awaited first, then
    // the button coming back.
    name.onEditorAction(EditorInfo.IME_ACTION_DONE);
    waitFor(() -> "Anita".equals(displayName(me)));
    waitFor(() -> button.isEnabled());
    assertEquals("Anita", name.getText().toString());
  }

  @Test public void changePhotoWithTheCameraCropped() throws Exception {
    final Peer me = register("ana");
    final MainActivity main = (MainActivity) SocialTestSupport.openProfile(me);
    CreateNewIconActivity source = choosePhotoSource(main, R.id.button_layout_camera);

    // The camera intent carries an EXTRA_OUTPUT URI. The test writes the picture to that path
    // itself before returning RESULT_OK with no data.
    Intent camera = shadowOf(source).getNextStartedActivityForResult().intent;
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
    Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    try (FileOutputStream out = new FileOutputStream(output.getPath())) {
      out.write(png(Color.GREEN, 300));
    }
    shadowOf(source).receiveResult(camera, Activity.RESULT_OK, null);
    // The crop runs on the source screen after its result arrives, and returnResult then delivers
    // the source's result to the profile.
    SocialTestSupport.crop(source);
    SocialTestSupport.returnResult(main, source);

    assertPhoto(main, me, Color.GREEN);
  }

  @Test public void changePhotoFromTheGalleryOrAWebImage() throws Exception {
    final Peer me = register("ana");
    final MainActivity main = (MainActivity) SocialTestSupport.openProfile(me);

    CreateNewIconActivity source = choosePhotoSource(main, R.id.button_layout_gallery);
    Intent gallery = shadowOf(source).getNextStartedActivityForResult().intent;
    assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
    // The picked image is a file in the app's cache directory, returned as a file URI in the
    // result's data.
    File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "foto.png");
    try (FileOutputStream out = new FileOutputStream(picked)) {
      out.write(png(Color.YELLOW, 400));
    }
    shadowOf(source).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
    // Advances the main looper by 500 ms so delayed work from loading the picked image runs before
    // the crop.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    SocialTestSupport.crop(source);
    SocialTestSupport.returnResult(main, source);
    assertPhoto(main, me, Color.YELLOW);

    source = choosePhotoSource(main, R.id.button_layout_browser);
    // The browser source starts WebViewActivity for a result, and the test launches it from that
    // recorded intent.
    final WebViewActivity web = Start.launch(WebViewActivity.class, shadowOf(source).getNextStartedActivityForResult().intent);
    WebView page = (WebView) web.findViewById(R.id.webview);
    try (SocialTestSupport.WebImage image = new SocialTestSupport.WebImage(png(Color.MAGENTA, 200))) {
      // The hit test result reports an image at the served URL, as if the long press had landed on
      // it.
      shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, image.url));
      page.showContextMenu(); // what the WebView does on a long press, which Robolectric's lacks
      shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Guardar imagen
      // The web screen finishes once it has taken the image. Its result is then passed back to the
      // source screen.
      waitFor(() -> web.isFinishing());
    }
    // Results travel back one screen at a time: web to source, then the crop, then source to
    // profile.
    SocialTestSupport.returnResult(source, web);
    SocialTestSupport.crop(source);
    SocialTestSupport.returnResult(main, source);
    assertPhoto(main, me, Color.MAGENTA);
  }

  @Test public void changeStatusIconFromTheKeyboard() throws Exception {
    final Peer me = register("ana");
    final String icon = createIcon(me, "gato", true);
    // The profile is opened after the gallery so the user's icons are already stored on the
    // device, where the keyboard pages look for them.
    final MainActivity main = openProfileAfterGallery(me);

    tapKeyboardIcon(main, PUBLIC_ICONS_PAGE, icon);
    // First the server must hold the icon as status, then the screen must show the change button
    // again with the keyboard closed.
    waitFor(() -> icon.equals(status(me)));
    final RotatingView state = (RotatingView) main.findViewById(R.id.user_state);
    waitFor(() -> main.findViewById(R.id.change_user_state_button).getVisibility() == View.VISIBLE);
    assertEquals(icon, state.getIcon().getIconId());
    assertEquals(View.GONE, main.findViewById(R.id.iconKeyboard).getVisibility());
  }

  @Test public void aPrivateIconCannotBeTheStatus() throws Exception {
    final Peer me = register("ana");
    // The false flag makes this icon private, which the status change refuses.
    final String icon = createIcon(me, "perro", false);
    final MainActivity main = openProfileAfterGallery(me);

    tapKeyboardIcon(main, MY_ICONS_PAGE, icon);
    // The refusal shows a toast and closes the keyboard, and the server status stays as it was.
    assertEquals(main.getString(R.string.estado_cambiar_icono_error_icono_privado), ShadowToast.getTextOfLatestToast());
    assertEquals(View.GONE, main.findViewById(R.id.iconKeyboard).getVisibility());
    assertEquals("d1", status(me)); // still a new user's: the first basic icon
  }

  @Test public void anotherUsersPublicProfileFromTheGallerysUserSearch() throws Exception {
    Peer me = register("ana");
    Peer other = register("luis");
    String shown = createIcon(other, "gato", true);
    String hidden = createIcon(other, "perro", false);
    // One you rock on the public icon gives the profile below its counts of 1 you rock and 1 time
    // in trending.
    rest("PUT", "icon/yourock", "token", me.token, "icon_id", shown);
    final MainActivity main = (MainActivity) SocialTestSupport.openProfile(me);
    ((ListView) main.findViewById(R.id.drawer)).performItemClick(null, MenuActivity.SECTION_GALLERY, 0);
    // Lets the drawer's switch to the gallery finish before the pager is looked up.
    shadowOf(Looper.getMainLooper()).idle();
    ViewPager tabs = (ViewPager) main.findViewById(R.id.pager);
    tabs.setCurrentItem(2); // public
    shadowOf(Looper.getMainLooper()).idle();
    View tab = null;
    for (Fragment f : main.getSupportFragmentManager().findFragmentById(R.id.main_content_frame)
        .getChildFragmentManager().getFragments()) {
      // Keeps the view of the public tab among the content frame's child fragments. If none
      // matches, tab stays null and the next line throws.
      tab = f instanceof GalleryPublicTabFragment ? f.getView() : tab;
    }
    // users_button turns the public tab's search to users, and the search action sends the name.
    tab.findViewById(R.id.users_button).performClick();
    EditText search = (EditText) tab.findViewById(R.id.edit_name);
    search.setText(other.username);
    search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    final ListView users = (ListView) tab.findViewById(R.id.publicUserList);
    // Exactly one match is expected, the other user.
    waitFor(() -> users.getAdapter() != null && users.getAdapter().getCount() == 1);
    users.performItemClick(users.getChildAt(0), 0, 0);

    final PublicProfileActivity profile = Start.launch(PublicProfileActivity.class, shadowOf(main).getNextStartedActivity());
    final GridView icons = (GridView) profile.findViewById(R.id.gridview);
    waitFor(() -> icons.getAdapter() != null);
    assertEquals(other.username.toUpperCase(), ((TextView) profile.findViewById(R.id.user_name)).getText().toString());
    assertEquals("1 you rocks", ((TextView) profile.findViewById(R.id.num_yourocks_text)).getText().toString());
    assertEquals("1 veces en trending", ((TextView) profile.findViewById(R.id.trending_text)).getText().toString());
    assertEquals(1, icons.getAdapter().getCount());
    // Only the public icon is listed; the private one stays hidden from other users.
    assertEquals(shown, ((Icon) icons.getAdapter().getItem(0)).getIconId());
  }

  /** The user has seen their icons in the gallery (which keeps them on the device), then opens the profile. */
  private static MainActivity openProfileAfterGallery(Peer me) throws Exception {
    // The gallery replaces the profile layout, so the first wait needs main_layout gone and the
    // gallery grid holding icons, meaning they were fetched and kept. The second wait brings the
    // profile back visible.
    final MainActivity main = (MainActivity) SocialTestSupport.openProfile(me);
    ListView drawer = (ListView) main.findViewById(R.id.drawer);
    drawer.performItemClick(null, MenuActivity.SECTION_GALLERY, 0);
    waitFor(() -> main.findViewById(R.id.main_layout) == null && main.findViewById(R.id.gridview) != null
        && ((GridView) main.findViewById(R.id.gridview)).getCount() > 0);
    drawer.performItemClick(null, MenuActivity.SECTION_PROFILE, 0);
    waitFor(() -> main.findViewById(R.id.main_layout) != null
        && main.findViewById(R.id.main_layout).getVisibility() == View.VISIBLE);
    return main;
  }

  /** Opens the status keyboard, turns to the page and taps the icon. */
  private static void tapKeyboardIcon(MainActivity main, int page, String iconId) throws Exception {
    main.findViewById(R.id.change_user_state_button).performClick();
    ViewPager pager = (ViewPager) main.findViewById(R.id.icons_pager);
    // false turns the page without animation, so it is current at once.
    pager.setCurrentItem(page, false);
    shadowOf(Looper.getMainLooper()).idle();
    View morePage = main.findViewById(R.id.keyboard_public_icons);
    // On the public page a "more icons" link may stand in for the icons; if it is absent, the
    // icons already show.
    if (page == PUBLIC_ICONS_PAGE && morePage != null) {
      morePage.performClick(); // the "more icons" page links to the public icons
      shadowOf(Looper.getMainLooper()).idle();
    }
    // A one-element array lets the lambda store the found view, since a lambda can only use
    // effectively final locals.
    final RotatingView[] item = new RotatingView[1];
    waitFor(() -> (item[0] = keyboardIcon(pager, iconId)) != null); // pages load their icons in the background
    GridView grid = (GridView) item[0].getParent();
    // The child index serves as both position and id for performItemClick, which calls the grid's
    // item-click listener.
    int i = grid.indexOfChild(item[0]);
    grid.performItemClick(item[0], i, i);
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** The icon as a page of the keyboard shows it, or null. */
  private static RotatingView keyboardIcon(ViewPager pager, String iconId) {
    // Only the pages the pager has created and each grid's current children are searched. An icon
    // not there yet returns null, and the caller's waitFor keeps polling.
    for (int p = 0; p < pager.getChildCount(); p++) {
      GridView grid = (GridView) pager.getChildAt(p).findViewById(R.id.gridview);
      for (int i = 0; grid != null && i < grid.getChildCount(); i++) {
        RotatingView item = (RotatingView) grid.getChildAt(i);
        if (iconId.equals(item.getIcon().getIconId())) {
          return item;
        }
      }
    }
    return null;
  }

  /** Taps the photo, then the source in the dialog; returns the screen that gets the image. */
  private static CreateNewIconActivity choosePhotoSource(MainActivity main, int button) {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the device's storage
    main.findViewById(R.id.user_photo_layout).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // The photo source dialog is found by its "dialog" tag. Its buttons start
    // CreateNewIconActivity for a result, which the test launches from the recorded intent.
    DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
    dialog.getView().findViewById(button).performClick();
    return Start.launch(CreateNewIconActivity.class, shadowOf(main).getNextStartedActivityForResult().intent);
  }

  /** The profile shows the new photo, which the replacement keeps cropped to 1024 px. */
  private static void assertPhoto(final Activity main, Peer me, final int color) throws Exception {
    // After the screen shows the colour, the stored avatar is downloaded from generateUserAvatar's
    // URL. It must be 1024 px wide with its centre pixel (512,512) close to the colour.
    waitFor(() -> close(color, pixel(((ImageView) main.findViewById(R.id.user_photo)).getDrawable())));
    Bitmap stored = BitmapFactory.decodeStream(new URL(UserProfileManager.generateUserAvatar(me.id, 50)).openStream());
    assertEquals(1024, stored.getWidth());
    assertTrue(close(color, stored.getPixel(512, 512)));
  }

  /** JPEG keeps colours only nearly. */
  private static boolean close(int a, int b) {
    // Sums the absolute channel differences and requires under 24. For example, (255,0,0) against
    // (250,8,3) gives 5+8+3=16, which passes, while against (240,10,0) it gives 25, which fails.
    return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
        + Math.abs(Color.blue(a) - Color.blue(b)) < 24;
  }

  private static String status(Peer p) throws Exception {
    // Reads data.status from the own profile, found by the token alone.
    return get("profile", "token", p.token).getJSONObject("data").getString("status");
  }

  private static String displayName(Peer p) throws Exception {
    return get("profile", "token", p.token).getJSONObject("data").getString("display_name");
  }

  private static int pixel(Drawable d) {
    // Samples the top-left pixel. Any other drawable, null included, gives 0, which close rejects
    // for every colour used here because each has a channel at 255.
    return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getPixel(0, 0) : 0;
  }
}
