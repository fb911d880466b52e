package com.valravex.app.ui.contact;

import static org.robolectric.Shadows.shadowOf;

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
import com.valravex.app.Start;
import com.valravex.app.TestBackend;
import com.valravex.app.loaders.LoadContactsFromDevice;
import com.valravex.app.ui.chats.MainActivity;

import org.robolectric.shadows.ShadowServiceManager;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * What the contacts and blocking jobs share: the app logged in with an address book and its
 * first contacts sync done, the Contacts section opened from the drawer, the app's dialogs, and a
 * reset of the contacts sync state, which lives in statics for the whole process.
 */
public final class ContactsSupport {

  private static int sNumber = 700000000; // numbers no user registered (register uses 6xxxxxxxx)

  private ContactsSupport() {
  }

  /** A phone number nobody has registered yet. */
  public static String freeNumber() {
    return "" + (sNumber++);
  }

  /** Installs the address book, logs in as the user and starts the app; waits for the first sync. */
  public static MainActivity start(Peer me, String[]... addressBook) throws Exception {
    DeviceContacts.install(addressBook);
    ChatTestSupport.logIn(me);
    MainActivity main = (MainActivity) Start.boot();
    awaitSync();
    return main;
  }

  /** Waits until a contacts sync has run and ended. */
  public static void awaitSync() throws Exception {
    TestBackend.waitFor(() -> field("cuzzersList") != null && !LoadContactsFromDevice.isLoading());
  }

  /** Opens the drawer's Contacts section; returns its fragment once it shows the stored contacts. */
  public static ContactsFragment openContacts(MainActivity main) throws Exception {
    ListView drawer = (ListView) main.findViewById(R.id.drawer);
    drawer.performItemClick(drawer.getChildAt(2), 2, drawer.getItemIdAtPosition(2));
    TestBackend.waitFor(() -> main.getSupportFragmentManager()
        .findFragmentById(R.id.main_content_frame) instanceof ContactsFragment);
    return (ContactsFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content_frame);
  }

  /** The names a contacts tab lists (0: with the app, 1: without it), as its rows show them. */
  public static List<String> names(ContactsFragment contacts, int tab) {
    Fragment page = null;
    for (Fragment f : contacts.getChildFragmentManager().getFragments()) {
      if (f instanceof ContactCuzzerFragment == (tab == 0)) {
        page = f;
      }
    }
    ListView list = (ListView) page.getView().findViewById(tab == 0 ? R.id.listview_users : R.id.expandable_list);
    List<String> names = new ArrayList<>();
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      View row = list.getAdapter().getView(i, null, list);
      TextView name = (TextView) row.findViewById(R.id.user_name);
      if (name != null) {
        names.add(name.getText().toString());
      }
    }
    return names;
  }

  /** Clicks the button with this text in the dialog the activity shows. */
  public static void clickDialogButton(FragmentActivity activity, String text) {
    shadowOf(android.os.Looper.getMainLooper()).idle();
    for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
      if (f instanceof DialogFragment && f.getView() != null) {
        Button button = findButton(f.getView(), text);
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
        ViewGroup content = (ViewGroup) f.getView().findViewById(R.id.content_frame);
        return ((TextView) content.getChildAt(0)).getText().toString();
      }
    }
    return null;
  }

  private static Button findButton(View view, String text) {
    if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
      return (Button) view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        Button b = findButton(((ViewGroup) view).getChildAt(i), text);
        if (b != null) {
          return b;
        }
      }
    }
    return null;
  }

  /**
   * A phone's SMS service, as Android has it: Robolectric registers none, and SmsManager asks it for
   * the subscription to send on (the sending itself is recorded by Robolectric's SmsManager).
   */
  public static void installSmsService() throws Exception {
    Class<?> sms = Class.forName("com.android.internal.telephony.ISms");
    Object service = Proxy.newProxyInstance(sms.getClassLoader(), new Class<?>[] {sms},
        (proxy, method, args) -> method.getName().equals("asBinder") ? new Binder()
            : method.getReturnType() == int.class ? 1
            : method.getReturnType() == boolean.class ? Boolean.FALSE : null);
    ShadowServiceManager.addBinderService("isms", sms.asSubclass(IInterface.class), (IInterface) service);
  }

  /** Lets a running sync end, then puts the sync state back as a new process has it. */
  public static void reset() throws Exception {
    TestBackend.waitFor(() -> !LoadContactsFromDevice.isLoading());
    set("cuzzersList", null);
    set("noCuzzersList", null);
    set("createListContacts", false);
    set("timeout", 0);
    set("currentRetryCount", 0);
    ((List<?>) field("handlerListeners")).clear();
    Field stack = MainActivity.class.getDeclaredField("mPositionsStack");
    stack.setAccessible(true);
    ((List<?>) stack.get(null)).clear();
  }

  private static Object field(String name) throws Exception {
    Field f = LoadContactsFromDevice.class.getDeclaredField(name);
    f.setAccessible(true);
    return f.get(null);
  }

  private static void set(String name, Object value) throws Exception {
    Field f = LoadContactsFromDevice.class.getDeclaredField(name);
    f.setAccessible(true);
    f.set(null, value);
  }
}
