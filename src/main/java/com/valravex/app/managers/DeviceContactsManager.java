/*
 * Reads contacts from the Android contacts provider and loads contact photos into views.
 * getDeviceContacts walks every contact row, keeps those flagged as having a phone number, and
 * turns each into a DeviceContact through ContactsManager. setContactImageToImageView either hands
 * the id to the shared image loader or, on older platforms, reads the photo blob itself.
 */
package com.valravex.app.managers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract;
import android.widget.ImageView;

import com.valravex.app.Constants;
import com.valravex.app.model.DeviceContact;
import com.valravex.app.ui.App;
import com.torravio.android.utils.resources.VersionUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class DeviceContactsManager {

    @SuppressLint("InlinedApi")
	public static ArrayList<DeviceContact> getDeviceContacts(Activity activity) {

        ArrayList<DeviceContact> userDeviceContacts = new ArrayList<DeviceContact>();

        ContentResolver contentResolver = activity.getContentResolver();
        Cursor cursorContacts =
            contentResolver.query(
                ContactsContract.Contacts.CONTENT_URI,
                Constants.CONTACT_PROJECTION,
                null,
                null,
                null);
        // HAS_PHONE_NUMBER is read as a string and parsed to an int. A contact whose conversion
        // throws is skipped and the walk goes on, so the list holds only contacts that converted.
        while (cursorContacts.moveToNext()) {
            //Get the user contact if the contact has a phone number
            if (Integer.parseInt(cursorContacts.getString(cursorContacts.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                try {
                    DeviceContact contactNumber = ContactsManager
                        .getDeviceContactByCursor(contentResolver, cursorContacts);
                    userDeviceContacts.add(contactNumber);
                } catch (Exception e) {
                }
            }
        }

        cursorContacts.close();
        return userDeviceContacts;
    }

    /**
     * On newer platforms it returns true as soon as the load is queued, because the loader works
     * asynchronously. On older ones it returns true only when a photo blob was found and set, and
     * false for a null id or any exception.
     */
    public static boolean setContactImageToImageView(Activity activity, String contactId, ImageView imageView) {

        boolean setPicture = false;

        if (VersionUtils.isPostHoneyComb()) {
            ImageLoader.getInstance().displayImage(contactId, imageView, App.sSmallContactOptions);
            setPicture = true;
        } else {
            if (contactId != null) {
                try {
                    // Looks up the Data row whose _ID equals contactId and takes the photo column
                    // of the first row; a null cursor or an empty result leaves data null.
                    Cursor cursor = activity.getContentResolver().query(
                        ContactsContract.Data.CONTENT_URI,
                        new String[]{ContactsContract.CommonDataKinds.Photo.PHOTO},
                        ContactsContract.Data._ID + "=?",
                        new String[]{contactId},
                        null
                    );
                    byte[] data = null;
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            data = cursor.getBlob(0);
                        }
                        cursor.close();
                    }

                    if (data != null) {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        imageView.setImageBitmap(bitmap);
                        setPicture = true;
                    }
                } catch (Exception e) {

                }
            }
        }

        return setPicture;
    }
}
