/*
 * Provides a stateless static front over ApiContacts, where each method passes its arguments
 * straight through. It covers syncing device contacts with the server, building CuzzContact and
 * DeviceContact objects from a server JSON object or a contacts cursor, and blocking or unblocking
 * a user by id. With no shared state, the calls can be made in any order.
 */
package com.valravex.app.managers;

import android.content.ContentResolver;
import android.database.Cursor;

import com.valravex.app.model.CuzzContact;
import com.valravex.app.model.DeviceContact;
import com.valravex.app.server.api.CuzzAsyncClient;
import com.valravex.app.server.api.calls.ApiContacts;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactsManager {

    public static void syncContacts(List<com.valravex.app.model.DeviceContact> contacts, CuzzAsyncClient.AsyncHandler handler) {
        ApiContacts.syncContacts(contacts, handler);
    }

    /**
     * A JSONException raised by ApiContacts propagates to the caller.
     */
    public static CuzzContact getCuzzContactsByJSONObject(JSONObject cuzzer, com.valravex.app.model.DeviceContact contact) throws JSONException {
        return ApiContacts.getCuzzContactsByJSONObject(cuzzer, contact);
    }

    public static com.valravex.app.model.DeviceContact getDeviceContactByCursor(ContentResolver contentResolver, Cursor cursorContacts) {
        return ApiContacts.getDeviceContactByCursor(contentResolver, cursorContacts);
    }

    public static void blockContact(String idUser, CuzzAsyncClient.AsyncHandler handler){
        ApiContacts.blockContact(idUser, handler);
    }

    public static void unblockContact(String idUser, CuzzAsyncClient.AsyncHandler handler){
        ApiContacts.unblockContact(idUser, handler);
    }

}
