/*
 * Drives the app's screens from tests as a user and Android would, keeping a small back stack of
 * its own. next launches the explicit activity a screen started and pauses the starter. It records
 * in sControllers the controller of each activity and in sStartedBy the activity back returns to;
 * close and resume walk that record backwards. Row helpers lay the root out at 480 by 800 before
 * reading children. bootLoggedIn sets sPeer, whose token settingsStored needs later.
 */
package com.valravex.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valravex.app.ChatTestSupport.Peer;
import com.valravex.app.server.api.ApiConstants;
import com.valravex.app.server.api.CuzzAsyncClient;
import com.valravex.app.ui.contact.ContactsSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Steps through the app's screens that the settings and set-phrase tests share: the app started
 * logged in, drawer sections, list rows, the activities a screen starts (launched and closed as
 * Android does), pushes, notifications, sounds and the settings the replacement keeps.
 */
public final class Screens {

  public static Peer sPeer;

  private Screens() {
  }

  public static List<String> listOf(String... s) {
    return Arrays.asList(s);
  }

  /**
   * A new user logged in through the app's login, then the start, as Android runs it; the device's
   * address book holds the friends given. Returns once the start's contacts sync has stored them.
   */
  public static Activity bootLoggedIn(String name, Peer... friends) throws Exception {
    sPeer = ChatTestSupport.register(name);
    ChatTestSupport.logIn(sPeer);
    String[][] contacts = new String[friends.length][];
    for (int i = 0; i < friends.length; i++) {
      // Each friend becomes an address-book entry of username and phone with the +34 prefix, so
      // phone 600111222 is stored as +34600111222.
      contacts[i] = new String[] {friends[i].username, "+34" + friends[i].phone};
    }
    DeviceContacts.install(contacts);
    Activity main = Start.boot();
    ContactsSupport.awaitSync();
    return main;
  }

  /** Opens a drawer section of the main screen (0 chats .. 4 settings). */
  public static void openSection(Activity main, int section) {
    ListView drawer = (ListView) main.findViewById(R.id.drawer);
    // The row view comes straight from the adapter, so this works before the drawer has laid out
    // any children; position and id are both the section index.
    drawer.performItemClick(drawer.getAdapter().getView(section, null, drawer), section, section);
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** From the chats list, a new chat with the friend in the given row of the friends list. */
  public static Activity openChat(Activity main, final int friendRow) throws Exception {
    openSection(main, 0);
    main.findViewById(R.id.btn_new_chat).performClick();
    Activity pick = next(main);
    final ListView friends = (ListView) pick.findViewById(R.id.listview_users);
    // The friends list fills asynchronously, so the click waits until the wanted row exists.
    TestBackend.waitFor(() -> friends.getAdapter() != null && friends.getAdapter().getCount() > friendRow);
    friends.performItemClick(row(friends, friendRow), friendRow, friends.getAdapter().getItemId(friendRow));
    // The chat screen is started later, so next is only called once the pick screen has actually
    // started it.
    TestBackend.waitFor(() -> shadowOf(pick).peekNextStartedActivity() != null);
    return next(pick);
  }

  /** The drawer's "Settings" entry (section 4); returns the settings list. */
  public static ListView openSettings(Activity main) {
    openSection(main, 4);
    return (ListView) main.findViewById(R.id.settingsListView);
  }

  /** Taps a row as the list does; returns the activity it started, launched as Android does, or null. */
  public static Activity clickRow(Activity host, ListView list, int position) throws Exception {
    View row = row(list, position);
    list.performItemClick(row, position, list.getAdapter().getItemId(position));
    return next(host);
  }

  public static View row(ListView list, int position) {
    layout(list);
    // Children exist only for rows on screen and are indexed from the first visible one: with
    // first visible 3, position 5 is child 2, and an off-screen row gives null.
    return list.getChildAt(position - list.getFirstVisiblePosition());
  }

  public static void layout(View v) {
    View root = v.getRootView();
    // A fixed 480 by 800 window, the size Start's screenshot also uses, so lists lay out the same
    // rows each time.
    root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
    root.layout(0, 0, 480, 800);
  }

  /**
   * Controllers of the activities next launched; only these are paused, stopped or resumed here,
   * so an activity from Start.boot is never paused.
   */
  private static final Map<Activity, ActivityController<?>> sControllers = new HashMap<>();
  /**
   * For each launched activity, the activity back returns to.
   */
  private static final Map<Activity, Activity> sStartedBy = new HashMap<>();

  /** Launches the activity the host started, as Android does (the host is paused); null if none. */
  public static Activity next(Activity host) throws Exception {
    // Lets the host's pending startActivity calls happen; getNextStartedActivity then takes the
    // intent off the queue, so each intent is followed only once.
    shadowOf(Looper.getMainLooper()).idle();
    Intent next = shadowOf(host).getNextStartedActivity();
    // With no start or an implicit intent the result is null and the host keeps running.
    if (next == null || next.getComponent() == null) {
      return null;
    }
    if (sControllers.containsKey(host)) {
      sControllers.get(host).pause();
    }
    ActivityController<? extends Activity> controller = Robolectric.buildActivity(
        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).create();
    // An activity that finished in onCreate is still recorded but never started or resumed, as in
    // Start.launch.
    if (!controller.get().isFinishing()) {
      controller.start().postCreate(null).resume().visible();
    }
    sControllers.put(controller.get(), controller);
    sStartedBy.put(controller.get(), host);
    if (host.isFinishing() && sControllers.containsKey(host)) {
      // a screen that finished as it started the next one is gone: back leads to its own starter
      sControllers.remove(host).stop().destroy();
      // Example: A starts B, and B finishes while starting C; B is destroyed and C's entry now
      // points to A, so closing C resumes A.
      sStartedBy.put(controller.get(), sStartedBy.remove(host));
    }
    shadowOf(Looper.getMainLooper()).idle();
    return controller.get();
  }

  /** Back: the activity closes as Android closes it and the one that started it is resumed. */
  public static void close(Activity activity) {
    // An activity that already finished itself gets no second back press.
    if (!activity.isFinishing()) {
      activity.onBackPressed();
    }
    // The activity must have come from next, since its controller is taken from sControllers; its
    // starter is then resumed, or, if the starter has no controller here, only the main looper is
    // idled.
    sControllers.remove(activity).pause().stop().destroy();
    resume(sStartedBy.remove(activity));
  }

  public static void resume(Activity activity) {
    ActivityController<?> controller = sControllers.get(activity);
    if (controller != null) {
      controller.resume();
    }
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** The list a settings screen shows. */
  public static ListView list(Activity activity) {
    return (ListView) activity.findViewById(R.id.settingsListView);
  }

  public static View switchOf(ListView list, int position) {
    return row(list, position).findViewById(R.id.settingSwitch);
  }

  /** A push of a message from the chat service, delivered as Android delivers it to the app. */
  public static void push(String message) throws Exception {
    // Cleared first so notification() sees only what this push raises.
    notifications().cancelAll();
    // Shaped as the extra "default" holding {"data":{"type":"cuzz_message","message":...}} as a
    // string, sent as the c2dm RECEIVE broadcast in the app's category.
    JSONObject data = new JSONObject().put("type", "cuzz_message").put("message", message);
    RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
        .addCategory("com.valravex.app").putExtra("default", new JSONObject().put("data", data).toString()));
    shadowOf(Looper.getMainLooper()).idle();
  }

  public static NotificationManager notifications() {
    return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
  }

  /** The notification shown now (there must be one). */
  public static Notification notification() throws Exception {
    // Two or more notifications never satisfy this wait; only exactly one does.
    TestBackend.waitFor(() -> shadowOf(notifications()).getAllNotifications().size() == 1);
    return shadowOf(notifications()).getAllNotifications().get(0);
  }

  /** The app's sounds as the device plays them; returns the players the app creates. */
  public static List<MediaPlayer> playingMedia() throws Exception {
    // Every raw resource is registered by its android.resource URI with a 1000 ms duration and no
    // preparation delay, so the shadow players have media they can prepare and play.
    for (java.lang.reflect.Field f : R.raw.class.getFields()) {
      ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.valravex.app/" + f.getInt(null)),
          new ShadowMediaPlayer.MediaInfo(1000, 0));
    }
    final List<MediaPlayer> players = new ArrayList<>();
    // Replaces any earlier create listener; the returned list fills as the app creates players
    // after this call.
    ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    return players;
  }

  /** The settings the replacement keeps for the user (as it hands them on at login). */
  public static JSONObject settingsStored() throws Exception {
    // Goes through the post-login call with sPeer's token, so bootLoggedIn must have run first.
    return ChatTestSupport.rest("PUT", "user/post_login", "token", sPeer.token).getJSONObject("data")
        .getJSONObject("settings");
  }

  /** The texts each row shows, its views in order, joined with " | ". */
  public static List<String> texts(ListView list) {
    layout(list);
    List<String> out = new ArrayList<>();
    // Only laid-out children are read, so rows outside the 800-pixel window are missing.
    for (int i = 0; i < list.getChildCount(); i++) {
      out.add(text(list.getChildAt(i)));
    }
    return out;
  }

  public static String text(View v) {
    if (v instanceof TextView) {
      return ((TextView) v).getText().toString();
    }
    StringBuilder s = new StringBuilder();
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) {
        String t = text(g.getChildAt(i));
        if (t.length() > 0) {
          // Non-empty child texts are joined depth-first: a row holding "Sound" and a group
          // showing "On" gives "Sound | On".
          s.append(s.length() > 0 ? " | " : "").append(t);
        }
      }
    }
    return s.toString();
  }

  /** From now on the server can't answer the app's calls (its address leads nowhere), until called with false. */
  public static void serverFails(boolean fails) throws Exception {
    // Built from ApiConstants.BASE_URL each time, so repeated true calls do not stack and false
    // always restores the constant.
    ProcessSupport.setField(CuzzAsyncClient.class, null, "BASE_URL", ApiConstants.BASE_URL + (fails ? "fuera/" : ""));
  }

  /** Taps the view of the tree that shows this text. */
  public static void clickText(View root, String text) {
    // The whole text must match exactly; a partial text is not found.
    View v = find(root, view -> view instanceof TextView && text.equals(((TextView) view).getText().toString()));
    if (v == null) {
      throw new AssertionError("no view shows " + text);
    }
    v.performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** The first view of the tree that matches, shown or not, or null. */
  public static View find(View view, Predicate<View> match) {
    if (match.test(view)) {
      return view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        View found = find(((ViewGroup) view).getChildAt(i), match);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /** The first view of that class in the tree, shown or not. */
  public static <T extends View> T find(View view, Class<T> cls) {
    return cls.cast(find(view, (Predicate<View>) cls::isInstance));
  }

  /** The button of the tree with this text, or null. */
  public static Button button(View view, String text) {
    return (Button) find(view, v -> v instanceof Button && text.contentEquals(((Button) v).getText()));
  }

  /** The view of the dialog (one of the app's dialog fragments) the activity shows, or null. */
  public static View dialogView(Activity activity) {
    // The activity must be a support FragmentActivity or the cast fails; the first dialog fragment
    // that has a view wins.
    for (android.support.v4.app.Fragment f
        : ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
      if (f instanceof android.support.v4.app.DialogFragment && f.getView() != null) {
        return f.getView();
      }
    }
    return null;
  }

  /** Frames drawn as the screen draws them for a second, so scrolls and animations settle. */
  public static void settle(View v) {
    android.graphics.Canvas canvas = new android.graphics.Canvas(
        android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888));
    // Twenty steps of 50 ms make one second of main-thread time, each laid out and drawn onto a
    // 480 by 800 bitmap, since drawing is what moves scrolls and animations forward.
    for (int i = 0; i < 20; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
      layout(v);
      v.getRootView().draw(canvas);
    }
  }
}
