/*
 * Reads stored contacts off the UI thread and hands them to a callback on the UI thread.
 * doInBackground fetches the unblocked matched contacts and all stored device contacts into the
 * fields, and onPostExecute passes both lists to the handler's onSuccess.
 */
package com.valravex.app.loaders;

import android.os.AsyncTask;

import com.valravex.app.model.CuzzContact;
import com.valravex.app.model.DeviceContact;
import com.valravex.app.persistence.FriendsDataSource;

import java.util.ArrayList;

public class LoadContactsFromDataBaseTask extends AsyncTask<Void, Void, Void> {

    ArrayList<CuzzContact> cuzzersList;
    ArrayList<DeviceContact> deviceContactList;

    private HandlerInterface.HandlerCuzzersListInterface handler;

    public LoadContactsFromDataBaseTask(HandlerInterface.HandlerCuzzersListInterface handler) {
        this.handler = handler;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Void doInBackground(Void... params) {
        FriendsDataSource dts = new FriendsDataSource();
        // The cast requires getUnblockedContacts to return an ArrayList at runtime; any other List
        // type throws ClassCastException here.
        cuzzersList = (ArrayList<CuzzContact>) dts.getUnblockedContacts();
        deviceContactList = dts.getAllDeviceContacts();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        handler.onSuccess(cuzzersList, deviceContactList);
    }
}
