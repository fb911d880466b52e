package com.valravex.app;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import org.robolectric.shadows.ShadowContentResolver;

/**
 * The device's address book, as Android's contacts provider hands it to the app: Robolectric has
 * none, so a test installs this one with the contacts the device holds.
 */
public class DeviceContacts extends ContentProvider {

  private final String[][] contacts;

  private DeviceContacts(String[][] contacts) {
    this.contacts = contacts;
  }

  /** Installs the address book; each contact is {name, phone number}. */
  public static void install(String[]... contacts) {
    ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new DeviceContacts(contacts));
  }

  @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
    MatrixCursor cursor = new MatrixCursor(projection);
    boolean phones = uri.toString().startsWith(Phone.CONTENT_URI.toString());
    for (int i = 0; i < contacts.length; i++) {
      String id = String.valueOf(i + 1);
      if (phones && args != null && !id.equals(args[0])) {
        continue;
      }
      MatrixCursor.RowBuilder row = cursor.newRow();
      for (String column : projection) {
        if (column.equals(Contacts._ID) || column.equals(Phone.CONTACT_ID)) {
          row.add(id);
        } else if (column.equals(Contacts.DISPLAY_NAME)) {
          row.add(contacts[i][0]);
        } else if (column.equals(Contacts.HAS_PHONE_NUMBER)) {
          row.add("1");
        } else if (column.equals(Phone.NUMBER)) {
          row.add(contacts[i][1]);
        } else if (column.equals(Phone.TYPE)) {
          row.add(String.valueOf(Phone.TYPE_MOBILE));
        } else {
          row.add(null);
        }
      }
    }
    return cursor;
  }

  @Override public boolean onCreate() {
    return true;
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
