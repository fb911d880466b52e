/*
 * A contacts provider for tests. install registers it with Robolectric's resolver under the
 * contacts authority. query builds one MatrixCursor row per matching contact, filling only the
 * columns asked for, and openAssetFile writes a contact's vCard to a temp file for reading. Each
 * contact's id, CONTACT_ID and lookup key are all its 1-based position in the array.
 */
package com.valravex.app;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The device's address book, as Android's contacts provider hands it to the app: Robolectric has
 * none, so a test installs this one with the contacts the device holds.
 */
public class DeviceContacts extends ContentProvider {

  /**
   * Each entry needs at least a name and a number; a third element is read only by the vCard
   * export.
   */
  private final String[][] contacts;

  private DeviceContacts(String[][] contacts) {
    this.contacts = contacts;
  }

  /** Installs the address book; each contact is {name, phone number} or {name, phone number, e-mail}. */
  public static void install(String[]... contacts) {
    DeviceContacts provider = new DeviceContacts(contacts);
    ProviderInfo info = new ProviderInfo();
    info.authority = ContactsContract.AUTHORITY;
    provider.attachInfo(RuntimeEnvironment.getApplication(), info);
    ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, provider);
  }

  @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
    MatrixCursor cursor = new MatrixCursor(projection);
    boolean phones = uri.toString().startsWith(Phone.CONTENT_URI.toString());
    // A Uri ending in digits, such as Contacts.CONTENT_URI with /2 appended, picks that one
    // contact; Phone.CONTENT_URI ends in a word and picks none.
    String picked = uri.getLastPathSegment().matches("\\d+") ? uri.getLastPathSegment() : null;
    for (int i = 0; i < contacts.length; i++) {
      String id = String.valueOf(i + 1);
      // && binds before ||, so a row is skipped when a phone query's args[0] names another id, or
      // when a picked id differs. For example, a phone query with args {"2"} over three contacts
      // returns only the second.
      if (phones && args != null && !id.equals(args[0]) || picked != null && !id.equals(picked)) {
        continue;
      }
      MatrixCursor.RowBuilder row = cursor.newRow();
      for (String column : projection) {
        // Unknown columns get null; HAS_PHONE_NUMBER is always 1 and every number is typed mobile.
        if (column.equals(Contacts._ID) || column.equals(Phone.CONTACT_ID) || column.equals(Contacts.LOOKUP_KEY)) {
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

  /** A contact as a vCard, as the provider exports it for Contacts.CONTENT_VCARD_URI/lookup key. */
  @Override public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
    // The last segment is the lookup key, the 1-based position, so key "1" exports contacts[0]. A
    // non-numeric or out-of-range key throws a runtime exception rather than
    // FileNotFoundException.
    String[] contact = contacts[Integer.parseInt(uri.getLastPathSegment()) - 1];
    String vCard = "BEGIN:VCARD\r\nVERSION:2.1\r\nN:;" + contact[0] + ";;;\r\nFN:" + contact[0]
        + "\r\nTEL;CELL:" + contact[1] + "\r\n" + (contact.length > 2 ? "EMAIL;HOME:" + contact[2] + "\r\n" : "")
        + "END:VCARD\r\n";
    try {
      File file = File.createTempFile("contact", ".vcf");
      Files.write(file.toPath(), vCard.getBytes(StandardCharsets.UTF_8));
      // Every call writes a new temp file and hands back a read-only descriptor over its whole
      // length.
      return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, file.length());
    } catch (IOException e) {
      throw new FileNotFoundException(e.getMessage());
    }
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
