/*
 * Shared helpers for the contacts and blocking jobs: starting the app with an address book and
 * waiting for its first sync, opening drawer sections, reading names and rows from the two
 * contacts tabs, following started activities, working the app's dialogs and preparing backend
 * state. Sync completion is read through reflection from statics of LoadContactsFromDevice, and
 * reset puts those same statics back, so it must run between tests for awaitSync to tell a new
 * sync from an old one. The drawer and dialog helpers idle the main looper so that posted work has
 * run before they read or click.
 */
package com.valravex.app.ui.contact;

import static com.valravex.app.ProcessSupport.field;
import static com.valravex.app.ProcessSupport.setField;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Binder;
import android.os.IInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.valravex.app.ChatTestSupport;
import com.valravex.app.ChatTestSupport.Peer;
import com.valravex.app.DeviceContacts;
import com.valravex.app.R;
import com.valravex.app.Screens;
import com.valravex.app.SocialTestSupport;
import com.valravex.app.Start;
import com.valravex.app.TestBackend;
import com.valravex.app.loaders.LoadContactsFromDevice;
import com.valravex.app.managers.PreferencesManager;
import com.valravex.app.ui.chats.ChatActivity;
import com.valravex.app.ui.chats.MainActivity;

import org.robolectric.shadows.ShadowServiceManager;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * What the contacts and blocking jobs share: the app logged in with an address book and its
 * first contacts sync done, the Contacts section opened from the drawer, the app's dialogs, and a
 * reset of the contacts sync state, which lives in statics for the whole process.
 */
public final class ContactsSupport {

  /**
   * A process-wide counter that reset never touches, so numbers stay unique across all tests in
   * the run.
   */
  private static int sNumber = 700000000; // numbers no user registered (register uses 6xxxxxxxx)

  private ContactsSupport() {
  }

  /** A phone number nobody has registered yet. */
  public static String freeNumber() {
    // Post-increment: the first call returns "700000000", the next "700000001".
    return "" + (sNumber++);
  }

  /**
   * The app's session ends and can't be renewed: the user logged in on another device and changed
   * the password there. Every call the app makes then fails.
   */
  public static void lockOut(Peer me) throws Exception {
    // A fresh login gives a second session token; changing the password with it, then storing a
    // token the backend never issued, leaves the app no session it can renew.
    String token = ChatTestSupport.rest("POST", "user/login", "username", me.username, "password", me.password)
        .getJSONObject("data").getString("session_token");
    ChatTestSupport.rest("POST", "user/change_password", "token", token, "password", "cambiada1");
    PreferencesManager.saveToken("caducado");
  }

  /** The user makes a public icon on the replacement and sets it as their status; returns its id. */
  public static String setStatusIcon(Peer peer, String keyword) throws Exception {
    String id = SocialTestSupport.createIcon(peer, keyword, true);
    ChatTestSupport.rest("PUT", "profile/status", "token", peer.token, "status", id);
    return id;
  }

  /** Installs the address book, logs in as the user and starts the app; waits for the first sync. */
  public static MainActivity start(Peer me, String[]... addressBook) throws Exception {
    // Order matters: the book must be in place and the user logged in before boot, so the first
    // sync reads this book.
    DeviceContacts.install(addressBook);
    ChatTestSupport.logIn(me);
    MainActivity main = (MainActivity) Start.boot();
    awaitSync();
    return main;
  }

  /** Waits until a contacts sync has run and ended. */
  public static void awaitSync() throws Exception {
    // A sync counts as ended when cuzzersList has been set and isLoading is false; reset nulls the
    // list, so a sync from an earlier test can't satisfy the wait.
    TestBackend.waitFor(() -> field(LoadContactsFromDevice.class, null, "cuzzersList") != null && !LoadContactsFromDevice.isLoading());
  }

  /** Opens a section from the drawer (2: contacts, 4: settings); returns its fragment once shown. */
  public static Fragment openSection(MainActivity main, int position) throws Exception {
    ListView drawer = (ListView) main.findViewById(R.id.drawer);
    // Clicks the row view at that position, so the drawer must already have laid out that child.
    drawer.performItemClick(drawer.getChildAt(position), position, drawer.getItemIdAtPosition(position));
    // Fragment transactions and view creation happen later on the looper, so this waits for both a
    // fragment and its view in the content frame.
    TestBackend.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_content_frame) != null
        && main.getSupportFragmentManager().findFragmentById(R.id.main_content_frame).getView() != null);
    return main.getSupportFragmentManager().findFragmentById(R.id.main_content_frame);
  }

  public static ContactsFragment openContacts(MainActivity main) throws Exception {
    return (ContactsFragment) openSection(main, 2);
  }

  /** Taps the contact in the "with app" tab and follows to the chat screen it opens. */
  public static ChatActivity openChat(MainActivity main, ContactsFragment contacts, String name) throws Exception {
    ListView list = (ListView) page(contacts, 0).findViewById(R.id.listview_users);
    View row = row(page(contacts, 0), name);
    // The position is read from the row itself rather than assumed from the list's order.
    int position = list.getPositionForView(row);
    list.performItemClick(row, position, list.getItemIdAtPosition(position));
    TestBackend.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
    // Launches the recorded intent as a real activity, then idles the main looper so its posted
    // work has run before the chat is returned.
    ChatActivity chat = Start.launch(ChatActivity.class, shadowOf(main).getNextStartedActivity());
    shadowOf(android.os.Looper.getMainLooper()).idle();
    return chat;
  }

  /** Follows the activity this one started, as Android does. */
  public static <T extends Activity> T follow(Activity from, Class<T> cls) throws Exception {
    TestBackend.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
    Intent intent = shadowOf(from).getNextStartedActivity();
    // Fails with the started intent when its component is not the expected class.
    if (!cls.getName().equals(intent.getComponent().getClassName())) {
      throw new AssertionError("started " + intent);
    }
    return Start.launch(cls, intent);
  }

  /** The names a list shows in its rows' user_name views. */
  public static List<String> shownNames(ListView list) {
    List<String> names = new ArrayList<>();
    // Walks the adapter rather than the visible children, so rows off screen count; each getView
    // call builds a new row, and rows without a user_name view are skipped.
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      TextView name = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.user_name);
      if (name != null) {
        names.add(name.getText().toString());
      }
    }
    return names;
  }

  /** The users the replacement holds as blocked by this user. */
  public static List<Long> blockedOnReplacement(Peer me) throws Exception {
    // The post_login answer carries sync_blocked, an array of objects each holding an id.
    JSONArray blocked = ChatTestSupport.rest("PUT", "user/post_login", "token", me.token)
        .getJSONObject("data").getJSONArray("sync_blocked");
    List<Long> ids = new ArrayList<>();
    for (int i = 0; i < blocked.length(); i++) {
      ids.add(blocked.getJSONObject(i).getLong("id"));
    }
    return ids;
  }

  /** The names a contacts tab lists (0: with the app, 1: without it), as its rows show them. */
  public static List<String> names(ContactsFragment contacts, int tab) {
    // Tab 0 reads its listview_users list, tab 1 its expandable_list.
    return shownNames((ListView) page(contacts, tab).findViewById(tab == 0 ? R.id.listview_users : R.id.expandable_list));
  }

  public static View page(ContactsFragment contacts, int tab) {
    for (Fragment f : contacts.getChildFragmentManager().getFragments()) {
      // Tab 0 is the child that is a ContactCuzzerFragment; for tab 1 the first child that isn't
      // one is taken; throws when no child fits.
      if (f instanceof ContactCuzzerFragment == (tab == 0)) {
        return f.getView();
      }
    }
    throw new AssertionError("no tab " + tab);
  }

  /** The row on screen showing this name. */
  public static View row(View page, String name) {
    // Picks whichever list the page has, so it serves both tabs; unlike shownNames, only rows
    // currently laid out are searched.
    ListView list = (ListView) page.findViewById(page.findViewById(R.id.listview_users) != null
        ? R.id.listview_users : R.id.expandable_list);
    for (int i = 0; i < list.getChildCount(); i++) {
      TextView text = (TextView) list.getChildAt(i).findViewById(R.id.user_name);
      if (text != null && name.contentEquals(text.getText())) {
        return list.getChildAt(i);
      }
    }
    throw new AssertionError("no row " + name);
  }

  /** Clicks the button with this text in the dialog the activity shows. */
  public static void clickDialogButton(FragmentActivity activity, String text) {
    // Idles first so a dialog just shown is attached, and again after the click so its effects
    // have run before returning.
    shadowOf(android.os.Looper.getMainLooper()).idle();
    for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
      if (f instanceof DialogFragment && f.getView() != null) {
        Button button = Screens.button(f.getView(), text);
        if (button != null) {
          button.performClick();
          shadowOf(android.os.Looper.getMainLooper()).idle();
          return;
        }
      }
    }
    throw new AssertionError("no dialog button " + text);
  }

  /** The message of the dialog the activity shows, or null. */
  public static String dialogText(FragmentActivity activity) {
    shadowOf(android.os.Looper.getMainLooper()).idle();
    for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
      if (f instanceof DialogFragment && f.getView() != null) {
        // Takes the first dialog with a view and returns the text of the first child of its
        // content_frame, which must be a TextView.
        ViewGroup content = (ViewGroup) f.getView().findViewById(R.id.content_frame);
        return ((TextView) content.getChildAt(0)).getText().toString();
      }
    }
    return null;
  }


  /**
   * A phone's SMS service, as Android has it: Robolectric registers none, and SmsManager asks it for
   * the subscription to send on (the sending itself is recorded by Robolectric's SmsManager).
   */
  public static void installSmsService() throws Exception {
    // ISms is loaded by name because it is an internal Android interface, not part of the public
    // SDK.
    Class<?> sms = Class.forName("com.android.internal.telephony.ISms");
    // The proxy answers every call: asBinder returns a new Binder, int methods 1, boolean methods
    // false and all others null.
    Object service = Proxy.newProxyInstance(sms.getClassLoader(), new Class<?>[] {sms},
        (proxy, method, args) -> method.getName().equals("asBinder") ? new Binder()
            : method.getReturnType() == int.class ? 1
            : method.getReturnType() == boolean.class ? Boolean.FALSE : null);
    // Registered under the "isms" name, where SmsManager looks the service up.
    ShadowServiceManager.addBinderService("isms", sms.asSubclass(IInterface.class), (IInterface) service);
  }

  /** Lets a running sync end, then puts the sync state back as a new process has it. */
  public static void reset() throws Exception {
    // Waits for a running sync first, so it can't write its results after the fields are cleared.
    TestBackend.waitFor(() -> !LoadContactsFromDevice.isLoading());
    // Both contact lists go back to null, which awaitSync reads as no sync having run yet.
    setField(LoadContactsFromDevice.class, null, "cuzzersList", null);
    setField(LoadContactsFromDevice.class, null, "noCuzzersList", null);
    setField(LoadContactsFromDevice.class, null, "createListContacts", false);
    // The retry timeout and retry count go back to zero, so a later test's failed sync makes its
    // full series of tries.
    setField(LoadContactsFromDevice.class, null, "timeout", 0);
    setField(LoadContactsFromDevice.class, null, "currentRetryCount", 0);
    ((List<?>) field(LoadContactsFromDevice.class, null, "handlerListeners")).clear();
    ((List<?>) field(MainActivity.class, null, "mPositionsStack")).clear();
  }
}
