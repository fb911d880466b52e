package com.valravex.app.ui.gallery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valravex.app.ChatTestSupport;
import com.valravex.app.ChatTestSupport.Peer;
import com.valravex.app.DeviceContacts;
import com.valravex.app.ProcessSupport;
import com.valravex.app.R;
import com.valravex.app.Screens;
import com.valravex.app.SocialTestSupport;
import com.valravex.app.Start;
import com.valravex.app.TestBackend;
import com.valravex.app.icons.domain.persistence.IconsDAO;
import com.valravex.app.icons.domain.persistence.IconsDAOImpl;
import com.valravex.app.icons.framework.persistence.IconsDataSource;
import com.valravex.app.icons.framework.persistence.KeywordsDataSource;
import com.valravex.app.managers.AnalyticsManager;
import com.valravex.app.managers.CuzzAnalyticsManager;
import com.valravex.app.managers.DbManager;
import com.valravex.app.managers.FlurryAnalyticsManager;
import com.valravex.app.persistence.AnalyticsDataSource;
import com.valravex.app.server.api.calls.ApiGallery;
import com.valravex.app.server.api.calls.ApiProfile;
import com.valravex.app.ui.SharingIconActivity;
import com.valravex.app.ui.chats.MainActivity;
import com.valravex.app.ui.dialog.CuzzDialogFragment;
import com.valravex.app.ui.dialog.TutorialCustomDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * What the gallery, icon-creation and icon-detail tests share: the app logged in on the gallery,
 * icons created through the app's own screens (the crop stand-in included), other users' phones
 * creating theirs from a shared image, and GET calls to the backend replacement.
 */
public final class GallerySupport {

  private GallerySupport() {
  }

  /** A fresh device: no app singletons, an address book, a mounted SD card. */
  static void freshDevice() throws Exception {
    ChatTestSupport.reset();
    ((List<?>) ProcessSupport.field(MainActivity.class, null, "mPositionsStack")).clear();
    DeviceContacts.install();
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
    // The icon and analytics stores held in static fields keep the previous test's database; a
    // new process would open this one.
    for (Class<?> analytics : new Class<?>[] {AnalyticsManager.class, CuzzAnalyticsManager.class, FlurryAnalyticsManager.class}) {
      for (Field source : analytics.getDeclaredFields()) {
        if (source.getType() == AnalyticsDataSource.class) {
          source.setAccessible(true);
          Field db = AnalyticsDataSource.class.getDeclaredField("db");
          db.setAccessible(true);
          db.set(source.get(null), DbManager.getDb());
        }
      }
    }
    for (IconsDAOImpl dao : staticIconStores()) {
      for (Field source : IconsDAOImpl.class.getDeclaredFields()) {
        source.setAccessible(true);
        Object store = source.get(dao);
        if (store instanceof IconsDataSource || store instanceof KeywordsDataSource) {
          Field db = store.getClass().getDeclaredField("db");
          db.setAccessible(true);
          db.set(store, DbManager.getDb());
        }
      }
    }
  }

  /**
   * The device's media store, which Android asks to scan a file handed to another app (the
   * camera's output file): it indexes the file under a content uri and serves it.
   */
  public static class DeviceMediaStore extends ContentProvider {
    private final List<String> mFiles = new java.util.ArrayList<String>();

    @Override public Bundle call(String method, String path, Bundle extras) {
      mFiles.add(path);
      Bundle out = new Bundle();
      out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + mFiles.size()));
      return out;
    }

    @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
      File file = new File(mFiles.get(Integer.parseInt(uri.getLastPathSegment()) - 1));
      return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override public boolean onCreate() {
      return true;
    }

    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
      return null;
    }

    @Override public String getType(Uri uri) {
      return null;
    }

    @Override public Uri insert(Uri uri, ContentValues values) {
      return null;
    }

    @Override public int delete(Uri uri, String selection, String[] args) {
      return 0;
    }

    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
      return 0;
    }
  }

  /**
   * Leaves the device once the app's background saves of icons are done (they would otherwise
   * write to a database the next test's reset closes).
   */
  static void leaveDevice() throws Exception {
    for (final IconsDAOImpl dao : staticIconStores()) {
      TestBackend.waitFor(() -> !dao.isSavingIcons());
    }
    ChatTestSupport.reset();
  }

  private static List<IconsDAOImpl> staticIconStores() throws Exception {
    List<IconsDAOImpl> daos = new java.util.ArrayList<IconsDAOImpl>();
    for (Class<?> api : new Class<?>[] {ApiGallery.class, ApiProfile.class}) {
      for (Field dao : api.getDeclaredFields()) {
        if (IconsDAO.class.isAssignableFrom(dao.getType())) {
          dao.setAccessible(true);
          daos.add((IconsDAOImpl) dao.get(null));
        }
      }
    }
    return daos;
  }

  /** Logs in as the user, starts the app and opens the gallery from the drawer. */
  static MainActivity openGallery(Peer me) throws Exception {
    ChatTestSupport.logIn(me);
    return openGallery();
  }

  /** Starts the app, already logged in, and opens the gallery from the drawer. */
  static MainActivity openGallery() throws Exception {
    MainActivity main = (MainActivity) Start.boot();
    ((ListView) main.findViewById(R.id.drawer)).performItemClick(null, 1, 1);
    idle();
    final View header = view(main, GalleryMyIconsTabFragment.class, R.id.header);
    TestBackend.waitFor(() -> header.getVisibility() == View.VISIBLE);
    return main;
  }

  static <T extends Fragment> T tab(FragmentActivity main, Class<T> cls) {
    Fragment gallery = main.getSupportFragmentManager().findFragmentById(R.id.main_content_frame);
    for (Fragment f : gallery.getChildFragmentManager().getFragments()) {
      if (cls.isInstance(f)) {
        return cls.cast(f);
      }
    }
    throw new AssertionError("no tab " + cls.getSimpleName());
  }

  static View view(FragmentActivity main, Class<? extends Fragment> tab, int id) {
    return tab(main, tab).getView().findViewById(id);
  }

  static String text(FragmentActivity main, Class<? extends Fragment> tab, int id) {
    return ((TextView) view(main, tab, id)).getText().toString();
  }

  /**
   * Icon creation from the gallery: My icons' "create" cell, the dialog's source button, the other app's
   * result (a photo on the SD card, or the camera writing where it was asked), the crop stand-in,
   * then the keyword form; the result goes back to the gallery as Android hands it.
   */
  static void createIcon(MainActivity main, int sourceButton, String keyword, boolean isPublic) throws Exception {
    android.widget.GridView grid = (android.widget.GridView) view(main, GalleryMyIconsTabFragment.class, R.id.gridview);
    grid.performItemClick(grid.getChildAt(0), 0, 0);
    idle();
    CreateNewIconFragmentDialog.getInstance().getView().findViewById(sourceButton).performClick();
    IntentForResult create = shadowOf(main).getNextStartedActivityForResult();
    CreateNewIconActivity screen = Start.launch(CreateNewIconActivity.class, create.intent);
    IntentForResult source = shadowOf(screen).getNextStartedActivityForResult();
    if (sourceButton == R.id.button_layout_gallery) {
      shadowOf(screen).receiveResult(source.intent, Activity.RESULT_OK,
          new Intent().setData(Uri.fromFile(photo("galeria.png"))));
    } else if (sourceButton == R.id.button_layout_camera) {
      Uri output = source.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
      try (java.io.OutputStream out = screen.getContentResolver().openOutputStream(output)) {
        photo().compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      shadowOf(screen).receiveResult(source.intent, Activity.RESULT_OK, null);
    } else {
      handInWebImage(screen, source);
    }
    crop(screen);
    fillForm(screen, keyword, isPublic);
    TestBackend.waitFor(screen::isFinishing);
    shadowOf(main).receiveResult(create.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    idle();
  }

  /**
   * Source 2, the in-app browser: the user long-presses an image of a web page (served here from
   * loopback; WebView draws nothing under Robolectric, so its hit test and context menu are what
   * Android would give) and saves it; the browser's result goes back to the create screen.
   */
  private static void handInWebImage(CreateNewIconActivity screen, IntentForResult source) throws Exception {
    HttpServer web = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    web.createContext("/imagen.png", exchange -> {
      java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
      photo().compress(Bitmap.CompressFormat.PNG, 100, png);
      exchange.sendResponseHeaders(200, png.size());
      exchange.getResponseBody().write(png.toByteArray());
      exchange.close();
    });
    web.start();
    try {
      Activity browser = Start.launch(Class.forName(source.intent.getComponent().getClassName())
          .asSubclass(Activity.class), source.intent);
      Dialog tutorial = ShadowDialog.getLatestDialog();
      if (tutorial instanceof TutorialCustomDialog && tutorial.isShowing()) {
        tutorial.findViewById(R.id.button_ok).performClick();
      }
      WebView page = (WebView) browser.findViewById(R.id.webview);
      shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE,
          "http://127.0.0.1:" + web.getAddress().getPort() + "/imagen.png"));
      page.showContextMenu();   // what the page's long press leads to; Robolectric's WebView stops short of it
      idle();
      AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
      menu.getListView().performItemClick(null, 0, 0);
      TestBackend.waitFor(browser::isFinishing);
      shadowOf(screen).receiveResult(source.intent, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
    } finally {
      web.stop(0);
    }
  }

  /** The crop step: the screen's 500 ms copy, the crop stand-in accepted, its result handed back. */
  static void crop(Activity screen) throws Exception {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    SocialTestSupport.crop(screen);
  }

  static void fillForm(Activity screen, String keyword, boolean isPublic) {
    ((EditText) screen.findViewById(R.id.keyword_text)).setText(keyword);
    ((CheckBox) screen.findViewById(R.id.public_check)).setChecked(isPublic);
    screen.findViewById(R.id.create_icon_button).performClick();
  }

  /**
   * Icon creation on another user's phone: the app logged in as them gets images shared by another app and
   * creates an icon from each. The phone is then left (singletons reset, gallery caches dropped) so
   * the test can go on as someone else. Returns the new icons' ids, in the keywords' order.
   */
  static List<String> shareIconsAs(Peer peer, boolean isPublic, String... keywords) throws Exception {
    ChatTestSupport.logIn(peer);
    for (String keyword : keywords) {
      SharingIconActivity screen = shareImage(photo("compartida.png"));
      crop(screen);
      fillForm(screen, keyword, isPublic);
      TestBackend.waitFor(screen::isFinishing);
    }
    leaveDevice();
    Application app = RuntimeEnvironment.getApplication();
    while (shadowOf(app).getNextStartedActivity() != null) {
      // that phone's screens are left behind
    }
    deleteAll(new File(app.getCacheDir(), "icons"));
    app.getSharedPreferences("GeneralPreferences", Context.MODE_PRIVATE).edit().clear().commit();
    freshDevice();
    return created(peer);
  }

  /** The ids of the user's icons on the replacement, oldest first. */
  static List<String> created(Peer peer) throws Exception {
    JSONArray icons = ChatTestSupport.get(peer, "gallery/created").getJSONArray("data");
    List<String> ids = new java.util.ArrayList<String>();
    for (int i = 0; i < icons.length(); i++) {
      ids.add(icons.getJSONObject(i).getString("id"));
    }
    return ids;
  }

  static SharingIconActivity shareImage(File image) {
    Intent send = new Intent(Intent.ACTION_SEND).setType("image/png")
        .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
    return Start.launch(SharingIconActivity.class, send);
  }

  /** A photo on the device's SD card, as a gallery or another app holds it. */
  static File photo(String name) throws Exception {
    File file = new File(Environment.getExternalStorageDirectory(), name);
    try (FileOutputStream out = new FileOutputStream(file)) {
      photo().compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return file;
  }

  static Bitmap photo() {
    Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(Color.rgb(200, 40, 40));
    return bitmap;
  }


  /** The user pulls the list down until the pull-to-refresh layout starts a refresh. */
  static void pull(View ptrLayout) {
    long t = SystemClock.uptimeMillis();
    float x = ptrLayout.getWidth() / 2f;
    ptrLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
    for (int y = 40; y <= ptrLayout.getHeight(); y += 40) {
      ptrLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
    }
    ptrLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, ptrLayout.getHeight(), 0));
  }

  /** The texts of the list's rows shown on screen, from the view with this id in each row. */
  static List<String> rows(ListView list, int id) {
    idle();
    List<String> texts = new java.util.ArrayList<String>();
    for (int i = 0; i < list.getChildCount(); i++) {
      View text = list.getChildAt(i).findViewById(id);
      if (text instanceof TextView) {
        texts.add(((TextView) text).getText().toString());
      }
    }
    return texts;
  }

  /** The keywords on the grid's icon cells, as laid out on screen. */
  static List<String> cells(android.widget.AbsListView grid) {
    idle();
    List<String> keywords = new java.util.ArrayList<String>();
    for (int i = 0; i < grid.getChildCount(); i++) {
      View cell = grid.getChildAt(i);
      if (cell instanceof RotatingView) {
        keywords.add(((TextView) cell.findViewById(R.id.flip_card_back_side_text)).getText().toString());
      }
    }
    return keywords;
  }

  /** The user taps a tab of the gallery's tab strip. */
  static void showTab(MainActivity main, int position) {
    ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(0);
    tabs.getChildAt(position).performClick();
    idle();
  }

  /** The user types in a search field and presses the keyboard's search key. */
  static void search(EditText field, String text) {
    field.requestFocus();
    field.setText(text);
    field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
  }

  /** A long press on a list cell, as AbsListView reports it. */
  static void longPress(AbsListView list, int position) {
    View cell = list.getChildAt(position - list.getFirstVisiblePosition());
    list.getOnItemLongClickListener().onItemLongClick(list, cell, position, list.getItemIdAtPosition(position));
    idle();
  }

  /** The icon detail dialog shown by a long press, once its info arrived and its toolbar shows. */
  static DialogFragment detail(FragmentActivity activity) throws Exception {
    final DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
    waitFor(() -> dialog.getView().findViewById(R.id.toolbar_layout).getVisibility() == View.VISIBLE);
    return dialog;
  }

  /** Taps the confirmation dialog's button with this text. */
  public static void confirm(FragmentActivity activity, int buttonText) {
    idle();
    for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
      if (f instanceof CuzzDialogFragment) {
        Button b = Screens.button(((DialogFragment) f).getDialog().getWindow().getDecorView(), activity.getString(buttonText));
        if (b != null) {
          b.performClick();
          idle();
          return;
        }
      }
    }
    throw new AssertionError("no confirmation dialog");
  }

  /** Runs the main looper, its clock going on, until the condition holds. */
  static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
    TestBackend.waitFor(condition, Duration.ofMillis(50), 15);
  }

  static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static void deleteAll(File file) {
    File[] children = file.listFiles();
    if (children != null) {
      for (File child : children) {
        deleteAll(child);
      }
    }
    file.delete();
  }
}
