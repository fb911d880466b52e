/*
 * Holds projections for address-book queries: one for contact rows, one for phone rows. The photo
 * column is chosen once, by API level, when the class loads, and both public fields depend on it.
 */
package com.valravex.app;

import android.annotation.SuppressLint;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import com.torravio.android.utils.resources.VersionUtils;

/**
 * Columns read from the device's address book
 */
public class Constants {

    /**
     * The contact's photo: from Honeycomb on its thumbnail uri (loaded by ImageLoader), before it
     * the id of the data row that holds the photo
     */
    @SuppressLint("InlinedApi")
    public static final String COLUMN_PHOTO_PATH =
            VersionUtils.isPostHoneyComb() ? Contacts.PHOTO_THUMBNAIL_URI : Contacts.PHOTO_ID;

    /**
     * The photo column sits last, at index 3, and its meaning depends on the API level the app
     * runs on.
     */
    public static final String[] CONTACT_PROJECTION = new String[] {
            Contacts._ID,
            Contacts.DISPLAY_NAME,
            Contacts.HAS_PHONE_NUMBER,
            COLUMN_PHOTO_PATH
    };

    public static final String[] PHONE_PROJECTION = new String[] {
            Phone.NUMBER,
            Phone.TYPE
    };
}
