/*
 * Converts between device address-book rows, server contact JSON and the app's contact models, and
 * sends contact sync and block/unblock requests. The Cursor helper builds a DeviceContact;
 * syncContacts flattens such contacts into a JSON array of their numbers; the JSON helper pairs a
 * server record with its device contact to make a CuzzContact. Requests carry the stored token and
 * run through CuzzAsyncClient, whose doWork result goes to the handler.
 */
package com.valravex.app.server.api.calls;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Pair;

import com.valravex.app.Constants;
import com.valravex.app.managers.PreferencesManager;
import com.valravex.app.model.CuzzContact;
import com.valravex.app.model.DeviceContact;
import com.valravex.app.server.api.ApiResponse;
import com.valravex.app.server.api.CuzzAsyncClient;
import com.torravio.android.utils.logging.LogD;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiContacts {
    public static final String TAG = ApiContacts.class.getSimpleName();

    /**
     * A null list sends no request, so the handler is never called. The numbers of all contacts
     * are flattened into one array, so a contact with two numbers adds two entries, and duplicates
     * are not removed.
     */
    public static void syncContacts(List<DeviceContact> contacts, CuzzAsyncClient.AsyncHandler handler) {

        if (contacts != null) {
            JSONArray contactsJson = new JSONArray();

            for (int i = 0; i < contacts.size(); i++) {
                for (int j = 0; j < contacts.get(i).getCountNumbers(); j++) {
                    contactsJson.put(contacts.get(i).getNumber(j).first);
                }
            }

            String token = PreferencesManager.getToken();

            RequestParams paramsList = new RequestParams();
            paramsList.put("token", token);
            paramsList.put("contacts", contactsJson.toString());

            LogD.d(TAG, "contacts " + contactsJson.toString());

            new CuzzAsyncClient(CuzzAsyncClient.HTTP_PUT, "contacts/sync", paramsList, handler) {

                @Override
                public Object doWork(ApiResponse response) throws JSONException {
                    return response;
                }

            }.execute();

        }

    }

    /**
     * The display name comes from the device contact, not the server record. The modified phone
     * starts as a copy of original_phone. A missing or mistyped key throws JSONException to the
     * caller.
     */
    public static CuzzContact getCuzzContactsByJSONObject(JSONObject cuzzer, DeviceContact deviceContact) throws JSONException {
        CuzzContact cuzzContact = new CuzzContact();

        cuzzContact.setId(cuzzer.getLong("id"));
        cuzzContact.setDisplayName(deviceContact.getDisplayNamePrimary());
        cuzzContact.setStatus(cuzzer.getString("status"));
        cuzzContact.setStatusKeyword(cuzzer.getString("status_keyword"));
        cuzzContact.setOriginalPhone(cuzzer.getString("original_phone"));
        cuzzContact.setModifiedPhone(cuzzer.getString("original_phone"));
        cuzzContact.setMuted(cuzzer.getBoolean("muted"));
        cuzzContact.setBlocked(cuzzer.getBoolean("blocked"));

        return cuzzContact;
    }

    /**
     * cur must already sit on a contacts row, and it stays open because the caller owns it. The
     * phone sub-query is closed here after every number has been added as a (number, type) pair;
     * when the query returns null, the contact gets no numbers.
     */
    public static DeviceContact getDeviceContactByCursor(ContentResolver cr, Cursor cur) {
        DeviceContact contactNumber = new DeviceContact();
        String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));

        Cursor cursorContactPhones = cr.query(Phone.CONTENT_URI, Constants.PHONE_PROJECTION, Phone.CONTACT_ID + " = ?", new String[] {id}, null);

        contactNumber.setId(cur.getLong(cur.getColumnIndex(ContactsContract.Contacts._ID)));
        contactNumber.setDisplayName(cur.getString(cur.getColumnIndex(Phone.DISPLAY_NAME)));
        contactNumber.setDisplayNamePrimary(cur.getString(cur.getColumnIndex(Phone.DISPLAY_NAME)));
        contactNumber.setPhotoDeviceID(cur.getString(cur.getColumnIndex(Constants.COLUMN_PHOTO_PATH)));
        // For a contact, all phone numbers are added to the DeviceContact model
        if (cursorContactPhones != null) {
            while (cursorContactPhones.moveToNext()) {
                contactNumber.addNumber(new Pair<>(cursorContactPhones.getString(cursorContactPhones.getColumnIndex(Phone.NUMBER)), cursorContactPhones.getInt(cursorContactPhones.getColumnIndex(Phone.TYPE))));
            }
            cursorContactPhones.close();
        }
        return contactNumber;
    }

    /**
     * Sent as PUT; the handler receives the response's success flag as its result.
     */
    public static void blockContact(String idUser, CuzzAsyncClient.AsyncHandler handler) {

        String token = PreferencesManager.getToken();

        LogD.d(TAG, "idUser " + idUser);

        RequestParams paramsList = new RequestParams();
        paramsList.put("token", token);
        paramsList.put("idUser", idUser);

        new CuzzAsyncClient(CuzzAsyncClient.HTTP_PUT, "contacts/block", paramsList, handler) {

            @Override
            public Object doWork(ApiResponse response) throws JSONException {
                return response.isSuccess();
            }

        }.execute();

    }

    /**
     * Mirror of blockContact against the unblock endpoint, also returning only the success flag.
     */
    public static void unblockContact(String idUser, CuzzAsyncClient.AsyncHandler handler) {

		String token = PreferencesManager.getToken();

        LogD.d(TAG, "idUser " + idUser);

		RequestParams paramsList = new RequestParams();
		paramsList.put("token", token);
		paramsList.put("idUser", idUser);

		
		new CuzzAsyncClient(CuzzAsyncClient.HTTP_PUT, "contacts/unblock", paramsList,
				handler) {

			@Override
			public Object doWork(ApiResponse response) throws JSONException {
				return response.isSuccess();
			}
		}.execute();
	}

}
