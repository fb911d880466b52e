package com.valravex.app.ui.settings;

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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valravex.app.ChatTestSupport;
import com.valravex.app.ChatTestSupport.Peer;
import com.valravex.app.DeviceContacts;
import com.valravex.app.R;
import com.valravex.app.Start;

import com.valravex.app.TestBackend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Steps the settings tests share: the app started logged in, the drawer's settings, list rows. */
final class SettingsSupport {

  static Peer sPeer;

  private SettingsSupport() {
  }

  static List<String> listOf(String... s) {
    return Arrays.asList(s);
  }

  /** A new user logged in through the app's login, then the start, as Android runs it. */
  static Activity bootLoggedIn(String name) throws Exception {
    sPeer = ChatTestSupport.register(name);
    ChatTestSupport.logIn(sPeer);
    DeviceContacts.install();
    return Start.boot();
  }

  /** The drawer's "Settings" entry (section 4); returns the settings list. */
  static ListView openSettings(Activity main) {
    ListView drawer = (ListView) main.findViewById(R.id.drawer);
    drawer.performItemClick(drawer.getAdapter().getView(4, null, drawer), 4, 4);
    shadowOf(Looper.getMainLooper()).idle();
    return (ListView) main.findViewById(R.id.settingsListView);
  }

  /** Taps a row as the list does; returns the activity it started, launched as Android does, or null. */
  static Activity clickRow(Activity host, ListView list, int position) throws Exception {
    View row = row(list, position);
    list.performItemClick(row, position, list.getAdapter().getItemId(position));
    return next(host);
  }

  static View row(ListView list, int position) {
    layout(list);
    return list.getChildAt(position - list.getFirstVisiblePosition());
  }

  static void layout(View v) {
    View root = v.getRootView();
    root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
    root.layout(0, 0, 480, 800);
  }

  private static final Map<Activity, ActivityController<?>> sControllers = new HashMap<>();
  private static final Map<Activity, Activity> sStartedBy = new HashMap<>();

  /** Launches the activity the host started, as Android does (the host is paused); null if none. */
  static Activity next(Activity host) throws Exception {
    shadowOf(Looper.getMainLooper()).idle();
    Intent next = shadowOf(host).getNextStartedActivity();
    if (next == null || next.getComponent() == null) {
      return null;
    }
    if (sControllers.containsKey(host)) {
      sControllers.get(host).pause();
    }
    ActivityController<? extends Activity> controller = Robolectric.buildActivity(
        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).create();
    if (!controller.get().isFinishing()) {
      controller.start().postCreate(null).resume().visible();
    }
    sControllers.put(controller.get(), controller);
    sStartedBy.put(controller.get(), host);
    shadowOf(Looper.getMainLooper()).idle();
    return controller.get();
  }

  /** Back: the activity closes as Android closes it and the one that started it is resumed. */
  static void close(Activity activity) {
    if (!activity.isFinishing()) {
      activity.onBackPressed();
    }
    sControllers.remove(activity).pause().stop().destroy();
    resume(sStartedBy.remove(activity));
  }

  static void resume(Activity activity) {
    ActivityController<?> controller = sControllers.get(activity);
    if (controller != null) {
      controller.resume();
    }
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** The list a settings screen shows. */
  static ListView list(Activity activity) {
    return (ListView) activity.findViewById(R.id.settingsListView);
  }

  static View switchOf(ListView list, int position) {
    return row(list, position).findViewById(R.id.settingSwitch);
  }

  /** A push of a message from the chat service, delivered as Android delivers it to the app. */
  static void push(String message) throws Exception {
    notifications().cancelAll();
    JSONObject data = new JSONObject().put("type", "cuzz_message").put("message", message);
    RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
        .addCategory("com.valravex.app").putExtra("default", new JSONObject().put("data", data).toString()));
    shadowOf(Looper.getMainLooper()).idle();
  }

  static NotificationManager notifications() {
    return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
  }

  /** The notification shown now (there must be one). */
  static Notification notification() throws Exception {
    TestBackend.waitFor(() -> shadowOf(notifications()).getAllNotifications().size() == 1);
    return shadowOf(notifications()).getAllNotifications().get(0);
  }

  /** The app's sounds as the device plays them; returns the players the app creates. */
  static List<MediaPlayer> playingMedia() throws Exception {
    for (java.lang.reflect.Field f : R.raw.class.getFields()) {
      ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.valravex.app/" + f.getInt(null)),
          new ShadowMediaPlayer.MediaInfo(1000, 0));
    }
    final List<MediaPlayer> players = new ArrayList<>();
    ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    return players;
  }

  /** The settings the replacement keeps for the user (as it hands them on at login). */
  static JSONObject settingsStored() throws Exception {
    return ChatTestSupport.rest("PUT", "user/post_login", "token", sPeer.token).getJSONObject("data")
        .getJSONObject("settings");
  }

  /** The texts each row shows, its views in order, joined with " | ". */
  static List<String> texts(ListView list) {
    layout(list);
    List<String> out = new ArrayList<>();
    for (int i = 0; i < list.getChildCount(); i++) {
      out.add(text(list.getChildAt(i)));
    }
    return out;
  }

  static String text(View v) {
    if (v instanceof TextView) {
      return ((TextView) v).getText().toString();
    }
    StringBuilder s = new StringBuilder();
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) {
        String t = text(g.getChildAt(i));
        if (t.length() > 0) {
          s.append(s.length() > 0 ? " | " : "").append(t);
        }
      }
    }
    return s.toString();
  }
}
