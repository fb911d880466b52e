/*
 * Robolectric tests that drive an icon's detail dialog against one backend started for the whole
 * class, each test on a fresh device. Each test registers users and shares or creates icons. It
 * then reaches a dialog by long-pressing a gallery cell or by launching BrowseIconActivity with a
 * link. It clicks the dialog's toolbar buttons or names and checks both the screen (texts,
 * visibility, toasts, started intents) and what the server returns through get or rest.
 * othersIcon, trendingIcon and businessButton hold the shared paths to a dialog and the
 * sponsored-button check, while text and shown read a dialog view by id.
 */
package com.valravex.app.ui.gallery;

import static com.valravex.app.ChatTestSupport.get;
import static com.valravex.app.ChatTestSupport.register;
import static com.valravex.app.ChatTestSupport.rest;
import static com.valravex.app.ui.gallery.GallerySupport.cells;
import static com.valravex.app.ui.gallery.GallerySupport.detail;
import static com.valravex.app.ui.gallery.GallerySupport.view;
import static com.valravex.app.ui.gallery.GallerySupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valravex.app.ChatTestSupport;
import com.valravex.app.ChatTestSupport.Frame;
import com.valravex.app.ChatTestSupport.Peer;
import com.valravex.app.ChatTestSupport.PeerSocket;
import com.valravex.app.DeviceContacts;
import com.valravex.app.R;
import com.valravex.app.Start;
import com.valravex.app.TestBackend;
import com.valravex.app.persistence.FriendsDataSource;
import com.valravex.app.server.cuzz.CuzzHeader;
import com.valravex.app.ui.BrowseIconActivity;
import com.valravex.app.ui.chats.ChatActivity;
import com.valravex.app.ui.chats.MainActivity;
import com.valravex.app.ui.gallery.v2.BaseIconFragmentDialog;
import com.valravex.app.ui.gallery.v2.BasicIconFragmentDialog;
import com.valravex.app.ui.gallery.v2.BussinessIconFragmentDialog;
import com.valravex.app.ui.other.ShareIconActivity;
import com.valravex.app.ui.profile.PublicProfileActivity;
import com.valravex.app.ui.settings.SettingsWebViewActivity;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** An icon's detail dialog, opened by a long press or a link, and its actions. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IconDetailJobsTest {

  /**
   * Runs once before any test, so every test in the class talks to the same backend and registers
   * its own users on it.
   */
  @BeforeClass public static void backend() throws Exception {
    TestBackend.start();
  }

  @Before public void setUp() throws Exception {
    // Paired with leaveDevice after every test, so no created icons, cache or session carry over
    // from one test to the next.
    GallerySupport.freshDevice();
  }

  @After public void tearDown() throws Exception {
    GallerySupport.leaveDevice();
  }

  /** Someone else's public icon, long-pressed at the head of the public tab; returns the dialog. */
  private static DialogFragment othersIcon(MainActivity main) throws Exception {
    // Tab index 2 is the public tab. The wait is needed because its cells arrive from the backend
    // after the tab shows. Position 0 is pressed, so callers arrange that the only public icon is
    // the one they want.
    GallerySupport.showTab(main, 2);
    GridView grid = (GridView) view(main, GalleryPublicTabFragment.class, R.id.gridview);
    waitFor(() -> !cells(grid).isEmpty());
    GallerySupport.longPress(grid, 0);
    return detail(main);
  }

  /** The id of a sponsored icon of the replacement's data (stubs/.../companies.txt), found by its keyword. */
  private static String sponsored(Peer user, String keyword) throws Exception {
    // Reads data.icons[0].id from the public gallery searched by the keyword. If nothing matches,
    // the array is empty and getJSONObject(0) throws a JSONException, failing the test.
    return get(user, "gallery/public", "keyword", keyword).getJSONObject("data").getJSONArray("icons").getJSONObject(0).getString("id");
  }

  /** A trending icon found by its keyword in the trending tab, long-pressed; returns its dialog. */
  private static DialogFragment trendingIcon(MainActivity main, String keyword) throws Exception {
    // Tab index 1 is the trending tab. The wait is for the search to narrow the grid to exactly
    // the keyword, so position 0 is that icon. An icon only appears here once it is trending,
    // which callers arrange with a you rock from another user before opening the gallery.
    GallerySupport.showTab(main, 1);
    GallerySupport.search((EditText) view(main, GalleryTrendingTabFragment.class, R.id.edit_name), keyword);
    GridView grid = (GridView) view(main, GalleryTrendingTabFragment.class, R.id.gridview);
    waitFor(() -> cells(grid).equals(Arrays.asList(keyword)));
    GallerySupport.longPress(grid, 0);
    return detail(main);
  }

  /** The sponsored icon's dialog shows its company and its button's text; returns what the button starts. */
  private static Intent businessButton(MainActivity main, DialogFragment dialog, String buttonText) {
    // The dialog class follows the icon's kind, so a sponsored icon must open
    // BussinessIconFragmentDialog rather than the base dialog.
    assertTrue(dialog instanceof BussinessIconFragmentDialog);
    assertEquals("Cafetería La Plaza", text(dialog, R.id.textView2));
    assertEquals(buttonText, text(dialog, R.id.bussiness_button));
    // The button only starts an activity. Dismissing and idling lets pending main-looper work run
    // before the shadow hands back, and removes, the next started intent.
    dialog.getView().findViewById(R.id.bussiness_button).performClick();
    dialog.dismiss();
    GallerySupport.idle();
    return shadowOf(main).getNextStartedActivity();
  }

  /**
   * Throws ClassCastException if the view is not a TextView, and NullPointerException if the id is
   * not in the dialog's view.
   */
  private static String text(DialogFragment dialog, int id) {
    return ((TextView) dialog.getView().findViewById(id)).getText().toString();
  }

  /**
   * Only VISIBLE counts as shown, so INVISIBLE and GONE both read as hidden.
   */
  private static boolean shown(DialogFragment dialog, int id) {
    return dialog.getView().findViewById(id).getVisibility() == View.VISIBLE;
  }

  @Test public void longPressOrLinkOpensTheDialogOfTheIconsKind() throws Exception {
    Peer author = register("autora");
    GallerySupport.shareIconsAs(author, true, "kuno");
    Peer me = register("yo");
    MainActivity main = GallerySupport.openGallery(me);

    // Someone else's icon opens the base dialog with its keyword, the author's name and zero you
    // rocks. It offers you rock and denounce but never delete.
    DialogFragment others = othersIcon(main);
    assertTrue(others instanceof BaseIconFragmentDialog);
    assertEquals("Palabra: kuno", text(others, R.id.textView1));
    assertEquals(author.username, text(others, R.id.textView2));
    assertEquals("0 you rocks", text(others, R.id.textView4));
    assertTrue(shown(others, R.id.toolbar_yourock) && shown(others, R.id.toolbar_denounce));
    assertFalse(shown(others, R.id.toolbar_delete));
    others.dismiss();

    GallerySupport.showTab(main, 0);
    // The false flag gives a private icon, which is why textView3 shows below.
    GallerySupport.createIcon(main, R.id.button_layout_gallery, "mio", false);
    GridView mineGrid = (GridView) view(main, GalleryMyIconsTabFragment.class, R.id.gridview);
    waitFor(() -> cells(mineGrid).equals(Arrays.asList("mio")));
    // Position 1, because position 0 of the my icons grid is the create cell, so the first icon
    // sits after it.
    GallerySupport.longPress(mineGrid, 1);
    DialogFragment mine = detail(main);
    assertEquals("Palabra: mio", text(mine, R.id.textView1));
    assertTrue(shown(mine, R.id.textView3));   // private
    assertTrue(shown(mine, R.id.toolbar_delete));
    assertFalse(shown(mine, R.id.toolbar_denounce) || shown(mine, R.id.toolbar_share));
    mine.dismiss();

    // A link to one of the app's own basic icons opens their dialog.
    BrowseIconActivity link = Start.launch(BrowseIconActivity.class, new Intent(Intent.ACTION_VIEW,
        Uri.parse(main.getString(R.string.url_icon_to_share) + "hello/d1")));
    DialogFragment basic = detail(link);
    assertTrue(basic instanceof BasicIconFragmentDialog);
    assertEquals("Palabra: hello", text(basic, R.id.textView1));   // the device speaks English
    // Basic icons can be sent to chats and shared, but offer no you rock.
    assertTrue(shown(basic, R.id.toolbar_chats) && shown(basic, R.id.toolbar_share));
    assertFalse(shown(basic, R.id.toolbar_yourock));
  }

  @Test public void youRockIsGivenAndTakenBack() throws Exception {
    Peer author = register("autora");
    // shareIconsAs returns the ids of the shared icons in order; only one is shared here.
    String id = GallerySupport.shareIconsAs(author, true, "roca").get(0);
    MainActivity main = GallerySupport.openGallery(register("yo"));
    DialogFragment dialog = othersIcon(main);

    // The same button toggles: the first click adds a you rock and the second takes it back. The
    // waits are needed because the count text changes only after the server answers.
    dialog.getView().findViewById(R.id.toolbar_yourock).performClick();
    waitFor(() -> text(dialog, R.id.textView4).equals("1 you rocks"));
    assertEquals(main.getString(R.string.opciones_icon_popup_yourock), ShadowToast.getTextOfLatestToast());
    // Read through the author's session, so this proves the server stored the count and not just
    // the dialog.
    assertEquals(1, get(author, "icon", "idIcon", id).getJSONObject("data").getInt("yourocks"));

    dialog.getView().findViewById(R.id.toolbar_yourock).performClick();
    waitFor(() -> text(dialog, R.id.textView4).equals("0 you rocks"));
    assertEquals(main.getString(R.string.opciones_icon_popup_yourock_no), ShadowToast.getTextOfLatestToast());
    assertEquals(0, get(author, "icon", "idIcon", id).getJSONObject("data").getInt("yourocks"));
  }

  @Test public void iconIsReportedAsInappropriateOnceConfirmed() throws Exception {
    String id = GallerySupport.shareIconsAs(register("autora"), true, "feo").get(0);
    Peer me = register("yo");
    MainActivity main = GallerySupport.openGallery(me);
    DialogFragment dialog = othersIcon(main);

    // Reporting needs a confirmation. The request goes out only after confirm presses the yes
    // button, and the toast marks that it finished.
    dialog.getView().findViewById(R.id.toolbar_denounce).performClick();
    GallerySupport.confirm(main, R.string.opciones_icon_popup_inapropiado_boton_si);
    waitFor(() -> main.getString(R.string.opciones_icon_popup_inapropiado_confirmacion)
        .equals(ShadowToast.getTextOfLatestToast()));
    // The selected state shows the denounce button as already used for this icon.
    assertTrue(dialog.getView().findViewById(R.id.toolbar_denounce).isSelected());
    assertTrue(get(me, "icon", "idIcon", id).getJSONObject("data").getBoolean("inappropriate"));
  }

  @Test public void ownIconIsDeletedFromMyIconsTheServerAndTheCache() throws Exception {
    Peer me = register("yo");
    MainActivity main = GallerySupport.openGallery(me);
    GallerySupport.createIcon(main, R.id.button_layout_gallery, "borrable", true);
    GridView grid = (GridView) view(main, GalleryMyIconsTabFragment.class, R.id.gridview);
    assertEquals(Arrays.asList("borrable"), cells(grid));

    // Position 1 skips the create cell at position 0.
    GallerySupport.longPress(grid, 1);
    DialogFragment dialog = detail(main);
    dialog.getView().findViewById(R.id.toolbar_delete).performClick();
    GallerySupport.confirm(main, R.string.opciones_icon_popup_eliminar_boton_si);
    // The dialog removes itself once the delete has gone through, so waiting for !isAdded puts
    // every check below after it.
    waitFor(() -> !dialog.isAdded());

    assertEquals(main.getString(R.string.opciones_icon_popup_eliminar_confirmacion), ShadowToast.getTextOfLatestToast());
    assertEquals(Collections.emptyList(), cells(grid));
    // The server's own list of my icons must also be empty, not just the grid.
    assertEquals(0, get(me, "profile/my_icons").getJSONObject("data").getJSONArray("icons").length());
    // The gallery opened again is served from its disk cache, which no longer holds the icon.
    ((ListView) main.findViewById(R.id.drawer)).performItemClick(null, 0, 0);
    ((ListView) main.findViewById(R.id.drawer)).performItemClick(null, 1, 1);
    // Lets the fragment switches from the two drawer clicks finish before the reopened tab is
    // inspected.
    GallerySupport.idle();
    // Waiting for the header means the reopened tab has loaded, so the empty grid below is its
    // real content and not a grid still filling.
    waitFor(() -> view(main, GalleryMyIconsTabFragment.class, R.id.header).getVisibility() == View.VISIBLE);
    assertEquals(Collections.emptyList(), cells((GridView) view(main, GalleryMyIconsTabFragment.class, R.id.gridview)));
  }

  @Test public void iconIsSentToTheChosenChat() throws Exception {
    Peer friend = register("amiga");
    String id = GallerySupport.shareIconsAs(register("autora"), true, "enviable").get(0);
    // The friend is stored as a device contact with the +34 prefix and their phone, so the
    // contacts sync can match them to a registered user.
    DeviceContacts.install(new String[] {"Amiga", "+34" + friend.phone});
    Peer me = register("yo");
    ChatTestSupport.connect(me);
    MainActivity main = GallerySupport.openGallery();
    // The share screen lists these contacts, so the sync must have filled them before the chats
    // button is pressed.
    waitFor(() -> !new FriendsDataSource().getUnblockedContacts().isEmpty());   // the contacts sync
    DialogFragment dialog = othersIcon(main);

    dialog.getView().findViewById(R.id.toolbar_chats).performClick();
    // Robolectric records the started intent without starting anything, so the test launches
    // ShareIconActivity itself from it.
    ShareIconActivity share = Start.launch(ShareIconActivity.class, shadowOf(main).getNextStartedActivity());
    ListView contacts = (ListView) share.findViewById(R.id.listview_users);
    waitFor(() -> contacts.getAdapter() != null && contacts.getAdapter().getCount() > 0);
    // The row is found by its shown name, not its position. If Amiga were missing, indexOf would
    // give -1 and getChildAt would return null.
    int amiga = GallerySupport.rows(contacts, R.id.user_name).indexOf("Amiga");
    contacts.performItemClick(contacts.getChildAt(amiga), amiga, amiga);
    // The friend's socket is opened before sending, so the push can be read from it.
    // try-with-resources closes it afterwards.
    try (PeerSocket peer = new PeerSocket(friend)) {
      shadowOf(share).clickMenuItem(R.id.ic_send);
      // Every poll runs the cuzz services until the share screen has started its next activity.
      // One more run afterwards lets pending work go out before peer.next waits for an OP_PUSH
      // frame.
      waitFor(() -> ChatTestSupport.runCuzzServices() >= 0 && shadowOf(share).peekNextStartedActivity() != null);
      ChatTestSupport.runCuzzServices();
      Frame push = peer.next(CuzzHeader.OP_PUSH);
      // The chat message holds a one-element list with the icon's id and keyword.
      assertEquals("[{icon:" + id + ",keyword:\"enviable\"}]", new JSONObject(push.text()).getString("message"));
    }
    // After sending, the share screen opens the chat.
    assertEquals(ChatActivity.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
  }

  @Test public void linkToAnIconIsSharedWithOtherApps() throws Exception {
    String id = GallerySupport.shareIconsAs(register("autora"), true, "compartible").get(0);
    MainActivity main = GallerySupport.openGallery(register("yo"));
    DialogFragment dialog = othersIcon(main);

    dialog.getView().findViewById(R.id.toolbar_share).performClick();
    // Sharing starts an ACTION_SEND intent whose text ends in the icon's link: the site, /i/, the
    // keyword, a slash and the id.
    Intent send = shadowOf(main).getNextStartedActivity();
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals("Mira mi icon «compartible» en Valravex http://www.chatservice.example/i/compartible/" + id,
        send.getStringExtra(Intent.EXTRA_TEXT));
  }

  @Test public void authorNameOpensTheAuthorsProfile() throws Exception {
    Peer author = register("autora");
    GallerySupport.shareIconsAs(author, true, "firmado");
    MainActivity main = GallerySupport.openGallery(register("yo"));
    DialogFragment dialog = othersIcon(main);

    // Clicking the author's name closes the dialog and starts the public profile, which the test
    // launches from the recorded intent.
    dialog.getView().findViewById(R.id.textView2).performClick();
    GallerySupport.idle();
    assertFalse(dialog.isAdded());
    PublicProfileActivity profile = Start.launch(PublicProfileActivity.class, shadowOf(main).getNextStartedActivity());
    // The profile shows the username upper-cased, so the comparison upper-cases it too.
    waitFor(() -> author.username.toUpperCase().equals(((TextView) profile.findViewById(R.id.user_name)).getText().toString()));
  }

  @Test public void sponsoredIconsButtonCallsMailsOrOpensTheWebPage() throws Exception {
    Peer me = register("yo");
    Peer fan = register("fan");
    List<String> ids = new ArrayList<String>();
    // For each keyword, a you rock from fan makes the icon trending, and a download with my token
    // saves it to my icons. That way the same icons can be reached from both the trending tab and
    // the saved grid.
    for (String keyword : Arrays.asList("desayuno", "reserva", "oferta")) {
      String id = sponsored(me, keyword);
      ids.add(id);
      rest("PUT", "icon/yourock", "token", fan.token, "icon_id", id);   // trending
      rest("PUT", "icon/download", "token", me.token, "icon_id", id);   // saved from my other phone
    }
    MainActivity main = GallerySupport.openGallery(me);
    // The saved button switches the my icons grid to saved icons, which are listed in the order
    // they were downloaded.
    view(main, GalleryMyIconsTabFragment.class, R.id.icon_saved_button).performClick();
    GridView saved = (GridView) view(main, GalleryMyIconsTabFragment.class, R.id.gridview);
    assertEquals(Arrays.asList("desayuno", "reserva", "oferta"), cells(saved));

    // Each sponsored icon's button does something else: desayuno dials a number, reserva opens
    // mail with a subject, and oferta opens the in-app web view.
    Intent dial = businessButton(main, trendingIcon(main, "desayuno"), "Comprar");
    assertEquals(Intent.ACTION_DIAL, dial.getAction());
    assertEquals(Uri.parse("tel:+34910000000"), dial.getData());

    GallerySupport.showTab(main, 0);
    // With the create cell as child 0, child 2 is reserva and child 3 is oferta.
    saved.performItemClick(saved.getChildAt(2), 2, 2);   // after the "create" cell
    GallerySupport.idle();
    Intent mail = businessButton(main, detail(main), "Más información");
    assertEquals(Intent.ACTION_SENDTO, mail.getAction());
    assertEquals(Uri.parse("mailto:reservas@laplaza.example"), mail.getData());
    assertEquals("Reserva", mail.getStringExtra(Intent.EXTRA_SUBJECT));

    saved.performItemClick(saved.getChildAt(3), 3, 3);
    GallerySupport.idle();
    Intent web = businessButton(main, detail(main), "Visitar web");
    assertEquals(SettingsWebViewActivity.class.getName(), web.getComponent().getClassName());
    // The page address gets cuzz_user, cuzz_icon and cuzz_keyword query parameters with my id, the
    // third icon's id and its keyword.
    assertEquals("http://www.laplaza.example/oferta?cuzz_user=" + me.id + "&cuzz_icon=" + ids.get(2) + "&cuzz_keyword=oferta",
        web.getStringExtra("settings_url"));
  }

  @Test public void companyNameOpensTheCompanysProfile() throws Exception {
    Peer me = register("yo");
    // One you rock from a fresh user is enough for reserva to show up in the trending search.
    rest("PUT", "icon/yourock", "token", register("fan").token, "icon_id", sponsored(me, "reserva"));
    MainActivity main = GallerySupport.openGallery(me);
    DialogFragment dialog = trendingIcon(main, "reserva");

    // For a sponsored icon the name in textView2 is the company's. Its public profile lists all
    // three of the company's sponsored icons.
    dialog.getView().findViewById(R.id.textView2).performClick();
    GallerySupport.idle();
    assertFalse(dialog.isAdded());
    PublicProfileActivity profile = Start.launch(PublicProfileActivity.class, shadowOf(main).getNextStartedActivity());
    GridView icons = (GridView) profile.findViewById(R.id.gridview);
    waitFor(() -> cells(icons).equals(Arrays.asList("desayuno", "reserva", "oferta")));
    ImageView photo = (ImageView) profile.findViewById(R.id.user_photo);
    waitFor(() -> photo.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);   // the image, not the placeholder
    // The drawable is drawn into a 64x64 bitmap and the centre pixel (32,32) is sampled, away from
    // the rounded corners.
    Bitmap drawn = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
    photo.getDrawable().setBounds(0, 0, 64, 64);
    photo.getDrawable().draw(new Canvas(drawn));
    assertEquals(Color.rgb(30, 60, 140), drawn.getPixel(32, 32));   // the company's empresa.png
  }

  @Test public void webLinkOpensTheIconOverABlackScreenThenTheApp() throws Exception {
    String id = GallerySupport.shareIconsAs(register("autora"), true, "enlazado").get(0);
    // Only logs in, without opening the main screen, so the link activity is what the user sees
    // first.
    ChatTestSupport.logIn(register("yo"));

    BrowseIconActivity link = Start.launch(BrowseIconActivity.class, new Intent(Intent.ACTION_VIEW,
        Uri.parse("http://www.chatservice.example/i/enlazado/" + id)));
    DialogFragment dialog = detail(link);
    assertEquals("Palabra: enlazado", text(dialog, R.id.textView1));

    // Cancelling the dialog leaves BrowseIconActivity's own content on screen. Clicking its first
    // child starts MainActivity and finishes the link activity.
    dialog.getDialog().cancel();
    GallerySupport.idle();
    ((android.view.ViewGroup) link.findViewById(android.R.id.content)).getChildAt(0).performClick();
    assertEquals(MainActivity.class.getName(), shadowOf(link).getNextStartedActivity().getComponent().getClassName());
    assertTrue(link.isFinishing());
  }
}
