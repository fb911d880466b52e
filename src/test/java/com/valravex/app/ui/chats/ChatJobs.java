/*
 * Helpers for the Robolectric chat tests. They make a peer push messages through its socket, run
 * the services the app starts, and take a photo through the picture dialog. They also drive
 * activities through their lifecycle and read rows and texts off lists. reset and end bracket
 * every test: reset clears the singletons and installs an empty address book, and end waits for
 * contact syncs and image loads before clearing again. launch, next and close share two controller
 * maps, so an activity must come from launch or next before close can end it and bring back the
 * one it covered.
 */
package com.valravex.app.ui.chats;

import static com.valravex.app.TestBackend.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.valravex.app.ChatTestSupport;
import com.valravex.app.ChatTestSupport.Peer;
import com.valravex.app.ChatTestSupport.PeerSocket;
import com.valravex.app.DeviceContacts;
import com.valravex.app.loaders.LoadContactsFromDevice;
import com.valravex.app.managers.NotificationsManager;
import com.valravex.app.model.ChatMessage;
import com.valravex.app.persistence.ChatMessagesDataSource;
import com.valravex.app.server.cuzz.CuzzHeader;
import com.valravex.app.R;
import com.valravex.app.Screens;
import com.valravex.app.SocialTestSupport;
import com.valravex.app.ui.dialog.CuzzDialogFragment;
import com.valravex.app.ui.contact.ContactsSupport;
import com.valravex.app.ui.gallery.CreateNewIconFragmentDialog;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;

/** What the chat job tests share: the peer's messages, the screens followed as Android does, texts. */
final class ChatJobs {

  /**
   * Id of the last pushed message, so that ids keep rising strictly even when two pushes fall in
   * the same millisecond.
   */
  private static long sLastId;
  /**
   * Every activity started through launch, mapped to its controller; close removes the entry and
   * uses it to drive the lifecycle.
   */
  private static final Map<Activity, ActivityController<?>> sControllers = new HashMap<>();
  /**
   * An activity opened by next, mapped to the controller of the activity it covered, so that close
   * can restart that one.
   */
  private static final Map<Activity, ActivityController<?>> sBelow = new HashMap<>();

  private ChatJobs() {
  }

  /**
   * Clears the app's singletons (ChatTestSupport.reset) and the contacts sync's statics, then
   * subscribes the notifications to the new ChatManager again, as this test's App.onCreate had done
   * to the one reset dropped.
   */
  static void reset() throws Exception {
    // The app's singletons are cleared first, so that the notifications manager below subscribes
    // to the fresh ones.
    ChatTestSupport.reset();
    ContactsSupport.reset();
    NotificationsManager.init();
    // Controllers left over from the previous test are dropped, so they can neither be closed nor
    // restarted again.
    sControllers.clear();
    sBelow.clear();
    // With no contacts this is an empty address book; boot replaces it with the contacts it is
    // given.
    DeviceContacts.install();
    // the device plays its sounds (Robolectric's MediaPlayer knows none unless told)
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
  }

  /**
   * Lets a contacts sync that MainActivity started and the image loads under way (notification
   * pictures, avatars) end with this test's data, then clears the app's singletons.
   */
  static void end() throws Exception {
    // Both the contacts sync and the image loads write into app state, so the test waits for them
    // before the reset below wipes that state.
    waitFor(() -> !LoadContactsFromDevice.isLoading() && !loadingImages());
    // Runs what those background tasks posted to the main thread while the test's data is still in
    // place.
    shadowOf(Looper.getMainLooper()).idle();
    ChatTestSupport.reset();
  }

  /**
   * Finds out whether an image load is running by scanning the stacks of all live threads for a
   * frame in the image loader's display task; true as soon as one thread shows such a frame.
   */
  private static boolean loadingImages() {
    for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
      for (StackTraceElement frame : stack) {
        if (frame.getClassName().startsWith("com.nostra13.universalimageloader.core.LoadAndDisplayImageTask")) {
          return true;
        }
      }
    }
    return false;
  }

  /** The peer sends a text (the app's message JSON) to a user or a group; returns the message id. */
  static long push(PeerSocket socket, Peer from, long to, boolean group, String text) throws Exception {
    // Wraps the text as a single text part of a regular message and passes it to the general push.
    return push(socket, from, to, group, ChatMessage.TYPE_REGULAR, "[{\"text\":\"" + text + "\"}]");
  }

  /** The peer sends a message of that type and body to a user or a group; returns the message id. */
  static long push(PeerSocket socket, Peer from, long to, boolean group, int type, String message)
      throws Exception {
    // For example, if the clock reads 1000 and the last id was 1000, the id becomes 1001; the same
    // value also serves as the message date.
    long id = Math.max(System.currentTimeMillis(), sLastId + 1);
    sLastId = id;
    String json = new JSONObject().put("messageId", id).put("from", from.id).put("to", to).put("date", id)
        .put("type", type).put("isGroup", group).put("message", message).toString();
    // For a user the recipient goes in the first id slot and the second is 0; for a group the
    // slots are swapped.
    socket.send(CuzzHeader.OP_PUSH, id, group ? 0 : to, group ? to : 0, json.getBytes(StandardCharsets.UTF_8));
    return id;
  }

  /** Runs every service start the app asked for (chat, attachments), as the system would; returns how many. */
  static int runServices() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    int n = 0;
    Intent intent;
    // Takes one started-service intent at a time until none is left, so a service started while
    // another runs is also picked up.
    while ((intent = shadowOf(app).getNextStartedService()) != null) {
      // Each service is built, created and given one start command with flags 0 and start id 1.
      Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent)
          .create().startCommand(0, 1);
      n++;
    }
    return n;
  }

  /**
   * The user takes a photo for the picture the host screen asks for: the CreateNewIconFragmentDialog
   * it shows, its camera button, the camera app (which writes the photo where asked), the crop.
   */
  static void takePhoto(FragmentActivity host, int color) throws Exception {
    // External storage is reported as mounted before the dialog's camera path is used.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    shadowOf(Looper.getMainLooper()).idle();
    CreateNewIconFragmentDialog dialog = null;
    // If several picture dialogs are present, the last one in the fragment manager is used.
    for (Fragment f : host.getSupportFragmentManager().getFragments()) {
      if (f instanceof CreateNewIconFragmentDialog) {
        dialog = (CreateNewIconFragmentDialog) f;
      }
    }
    dialog.getView().findViewById(R.id.button_layout_camera).performClick();
    // The camera button starts the photo-creating activity for a result; it is launched through
    // launch so it also gets a controller.
    Intent createIntent = shadowOf(host).getNextStartedActivityForResult().intent;
    Activity create = launch(Class.forName(createIntent.getComponent().getClassName()).asSubclass(Activity.class),
        createIntent);

    Intent camera = shadowOf(create).getNextStartedActivityForResult().intent;
    Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    // Plays the camera app: an 8-pixel PNG of the colour is written to the path the camera intent
    // asked for.
    try (FileOutputStream out = new FileOutputStream(output.getPath())) {
      out.write(SocialTestSupport.png(color, 8));
    }
    shadowOf(create).receiveResult(camera, Activity.RESULT_OK, new Intent());

    SocialTestSupport.crop(create);
    // The creating activity's result code and data are passed back to the host, as the system does
    // when that activity finishes.
    shadowOf(host).receiveResult(createIntent, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Pushes and waits until the app stored the message. */
  static long received(PeerSocket socket, Peer from, long to, boolean group, String text) throws Exception {
    final long id = push(socket, from, to, group, text);
    // Polls the message store until the app has saved the pushed id.
    waitFor(() -> message(id) != null);
    return id;
  }

  /**
   * Reads the stored message with that id from the app's chat database; null until it has been
   * stored.
   */
  static ChatMessage message(long id) {
    return new ChatMessagesDataSource().getMessage(id);
  }

  /** The app started, as the launcher starts it, on a device with these contacts ({name, number}). */
  static MainActivity boot(String[]... contacts) throws Exception {
    // an address book with these contacts replaces the empty one reset installed
    DeviceContacts.install(contacts);
    MainActivity main = launch(MainActivity.class, null);
    // An activity with a component, started right away by MainActivity, is taken to mean the app
    // left for a login screen.
    Intent next = shadowOf(main).peekNextStartedActivity();
    if (next != null && next.getComponent() != null) {
      throw new AssertionError("not logged in: " + next);
    }
    shadowOf(Looper.getMainLooper()).idle();
    return main;
  }

  /** Follows the activity the given one started, as Android does: the one below is paused and stopped. */
  @SuppressWarnings("unchecked")
  static <T extends Activity> T next(Activity from) throws Exception {
    // A plain start is looked for first, then a start for a result.
    Intent intent = shadowOf(from).getNextStartedActivity();
    if (intent == null) {
      intent = shadowOf(from).getNextStartedActivityForResult().intent;
    }
    ActivityController<?> below = sControllers.get(from);
    // An activity that finishes itself (such as a picker) is neither paused nor stopped, and is
    // not recorded as the one below.
    if (below != null && !from.isFinishing()) {
      below.pause();
    }
    // Android's order is kept: the old activity is paused, the new one is created, started and
    // resumed, and then the old one is stopped.
    T next = (T) launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    if (below != null && !from.isFinishing()) {
      below.stop();
      sBelow.put(next, below);
    }
    return next;
  }

  /** Start.launch, keeping the activity's controller so that {@link #close} can end it. */
  static <T extends Activity> T launch(Class<T> cls, Intent intent) {
    ActivityController<T> controller = Robolectric.buildActivity(cls, intent).create();
    // An activity that called finish in onCreate gets no further lifecycle steps, but its
    // controller is still kept.
    if (!controller.get().isFinishing()) {
      controller.start().postCreate(null).resume().visible();
    }
    sControllers.put(controller.get(), controller);
    return controller.get();
  }

  /** The user leaves the activity: it is paused, the one below comes back, it is stopped and destroyed. */
  static void close(Activity activity) {
    activity.finish();
    ActivityController<?> controller = sControllers.remove(activity);
    // The closing activity is paused before the one below resumes, and it is stopped and destroyed
    // only after that, as Android does.
    controller.pause();
    ActivityController<?> below = sBelow.remove(activity);
    // A covered activity that is itself finishing is not brought back.
    if (below != null && !below.get().isFinishing()) {
      below.restart().start().resume();
    }
    controller.stop().destroy();
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Taps the chat-list row of that name and follows to the chat. */
  static ChatActivity openChat(MainActivity main, String name) throws Exception {
    ListView list = (ListView) main.findViewById(android.R.id.list);
    tap(list, row(list, name));
    return next(main);
  }

  /** The rows of a list, all laid out as a tall screen shows them. */
  static List<View> rows(ListView list) {
    // Pending adapter updates are run first so that the rows reflect the current data.
    shadowOf(Looper.getMainLooper()).idle();
    // A ListView creates child views only for rows that fit, so it is measured 480 by 20000 pixels
    // to lay out every row at once.
    list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 480, 20000);
    List<View> rows = new ArrayList<>();
    for (int i = 0; i < list.getChildCount(); i++) {
      rows.add(list.getChildAt(i));
    }
    return rows;
  }

  /** The row of a list with a text that holds the given one, or null. */
  static View row(ListView list, String text) {
    // The first row wins; a text matches on a substring, so "lu" would find "Luis".
    for (View row : rows(list)) {
      for (String shown : texts(row)) {
        if (shown.contains(text)) {
          return row;
        }
      }
    }
    return null;
  }

  /** Clicks a list row as the user taps it. */
  static void tap(ListView list, View row) {
    // The adapter position and item id are read from the row itself, so the click reaches the item
    // listener as a real tap would.
    int position = list.getPositionForView(row);
    list.performItemClick(row, position, list.getItemIdAtPosition(position));
  }

  /** Picks an item of the popup menu shown last. */
  static void choose(int itemId) {
    PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
    // The item's click listener is called directly with the item found by id, without showing the
    // menu.
    shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
  }

  /** Presses the button with that text on the dialog the activity shows last. */
  static void answerDialog(FragmentActivity activity, String button) {
    shadowOf(Looper.getMainLooper()).idle();
    CuzzDialogFragment dialog = null;
    // If several such dialogs are present, the last one in the fragment manager is used.
    for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
      if (f instanceof CuzzDialogFragment) {
        dialog = (CuzzDialogFragment) f;
      }
    }
    Screens.clickText(dialog.getView(), button);
  }

  /** Like TestBackend.waitFor, with the main looper's clock running, for what the app posts delayed. */
  static void waitTicking(Callable<Boolean> condition) throws Exception {
    // Same condition wait, with the extra duration and count arguments the ticking variant passes.
    waitFor(condition, Duration.ofMillis(500), 10);
  }

  /** The texts the view shows. */
  static List<String> texts(View view) {
    List<String> texts = new ArrayList<>();
    collect(view, texts);
    return texts;
  }

  private static void collect(View view, List<String> texts) {
    // Anything not VISIBLE (INVISIBLE or GONE) is skipped together with all its children.
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    // Only non-empty texts are collected; EditTexts and buttons count as TextViews, so typed text
    // and button labels are included.
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      texts.add(((TextView) view).getText().toString());
    }
    // Depth-first, in child order, so the texts come in the order of the view tree.
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        collect(((ViewGroup) view).getChildAt(i), texts);
      }
    }
  }
}
