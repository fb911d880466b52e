/*
 * Matches the phone's contacts against the server in batches of 100, splitting them into matched
 * users (cuzzersList) and contacts with unmatched numbers (noCuzzersList), then stores both and
 * reports them. All state is static and shared. A full sync resends every device contact and
 * rebuilds both lists; the incremental sync sends only contacts not yet stored and appends to the
 * existing lists, seeding them from the database when none exist. Either waits up to 30 seconds
 * for a running sync, then SyncContacts sends one window per server call and proccessContacts
 * merges each reply, until insertContactsInDB writes the results and each listener is notified on
 * the thread that registered it.
 */
package com.valravex.app.loaders;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.valravex.app.R;
import com.valravex.app.icons.IconsModule;
import com.valravex.app.icons.domain.model.DomainIcon;
import com.valravex.app.icons.domain.persistence.IconsDAOImpl;
import com.valravex.app.icons.framework.model.DbIcon;
import com.valravex.app.icons.framework.model.Language;
import com.valravex.app.icons.framework.persistence.IconsDataSource;
import com.valravex.app.managers.ContactsManager;
import com.valravex.app.managers.DeviceContactsManager;
import com.valravex.app.managers.PreferencesManager;
import com.valravex.app.model.CuzzContact;
import com.valravex.app.model.DeviceContact;
import com.valravex.app.persistence.ChatsDataSource;
import com.valravex.app.persistence.FriendsDataSource;
import com.valravex.app.server.api.ApiConstants;
import com.valravex.app.server.api.ApiResponse;
import com.valravex.app.server.api.CuzzAsyncClient;
import com.torravio.android.utils.logging.LogD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadContactsFromDevice {

    private static final String TAG = LoadContactsFromDevice.class.getSimpleName();
    /**
     * Exclusive upper and inclusive lower index of the current batch window; both entry points
     * reset them to 100 and 0, and each successful batch moves both up by 100.
     */
    private static int maxSyncContacts = 100;
    private static int minSyncContacts = 0;
    /**
     * Results shared by every sync: contacts the server matched, and contacts left with unmatched
     * numbers. They stay null until a sync creates or seeds them.
     */
    private static ArrayList<CuzzContact> cuzzersList = null;
    private static ArrayList<DeviceContact> noCuzzersList = null;
    /**
     * False makes the first batch reply replace both lists with empty ones before merging; it is
     * then set true so later batches append. The incremental sync sets it true up front to keep
     * the seeded lists.
     */
    private static boolean createListContacts = false;
    /**
     * Delay in milliseconds before the next retry of a failed batch; raised by 5000 on each retry
     * in SyncContacts.
     */
    private static int timeout = 0;
    private static final int MAX_NUM_RECONECTIONS = 6;
    /**
     * Counts retries of failed batches; once it reaches MAX_NUM_RECONECTIONS the sync gives up and
     * listeners get onFailure.
     */
    private static int currentRetryCount = 0;
    /**
     * Set when a sync starts sending and cleared only by notifiySuccess or notifiyFailure.
     */
    private static boolean loading = false;

    /**
     * Callbacks waiting for the current sync's result, each paired with the Handler of the thread
     * that registered it; emptied after every notification.
     */
    private static ArrayList<HandlerListener> handlerListeners = new ArrayList<>();
    private static boolean syncingIntel = false;
    /**
     * Set while a full-sync thread is waiting or starting, so a second caller cannot start
     * another; volatile so the worker's reset is seen by other threads.
     */
    private static volatile boolean fullSyncPending = false;

    /**
     * The check and the set run under the class lock, so of two concurrent callers only one gets
     * true.
     */
    private static synchronized boolean claimFullSync() {
        if (fullSyncPending) {
            return false;
        }
        fullSyncPending = true;
        return true;
    }

    public static boolean isLoading() {
        return loading || syncingIntel || fullSyncPending;
    }

    /**
     * Starts the incremental sync on a low-priority background thread after delayMs milliseconds,
     * and does nothing while any sync is loading. It registers no listener, so its result goes
     * only to callbacks already registered through proccessContacts.
     */
    public static void processContactsIntel(final Activity activity, final int delayMs) {

        if (!isLoading()) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Marked before the delay so isLoading already reports true while this thread
                    // sleeps.
                    if (!syncingIntel) {
                        syncingIntel = true;
                        try {
                            Thread.sleep(delayMs);
                        } catch (Exception err) {

                        }
                        // Local wait budget, separate from the static retry delay: polls every 500
                        // ms, at most 60 times, while another sync holds loading.
                        int timeout = 30000;
                        while (timeout > 0 && loading) {
                            timeout = timeout - 500;
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException err) {
                            }
                        }
                        // If loading was still set after 30 seconds the budget reaches 0 and this
                        // run syncs nothing.
                        if (timeout > 0) {
                            LogD.d(TAG, "Iniciando sincronización inteligente");
                            loading = true;
                            PreferencesManager.setLoadingSyncContacts(true);
                            ArrayList<DeviceContact> userDeviceContacts = DeviceContactsManager.getDeviceContacts(activity);
                            // Everything already stored, including matched contacts in
                            // device-contact form, so the subtraction below drops contacts synced
                            // before.
                            ArrayList<DeviceContact> dbDeviceContacts = getDBContacts();
                            // Seeds the lists from the database when no earlier sync built them,
                            // so appended results sit alongside previously stored contacts.
                            if (cuzzersList == null || noCuzzersList == null) {
                                cuzzersList = getCuzzers();
                                noCuzzersList = new ArrayList<DeviceContact>();
                                for (DeviceContact u : new FriendsDataSource().getAllDeviceContacts()) {
                                    noCuzzersList.add(u);
                                }
                            }
                            // Example: 300 phone contacts of which 280 have a pseudoEquals match
                            // among stored ones leaves 20 to send, in a single batch.
                            userDeviceContacts = substract(dbDeviceContacts, userDeviceContacts);
                            maxSyncContacts = 100;
                            minSyncContacts = 0;
                            createListContacts = true;
                            SyncContacts(userDeviceContacts, activity);
                        }
                    }
                }
            });
            t.setPriority(Thread.MIN_PRIORITY);
            t.start();
        }
    }

    /**
     * Returns, in their original order and in a new list, the entries of fresh that have no
     * pseudoEquals match in old. Every pair is compared, so cost grows with the product of the two
     * sizes; an empty old yields all of fresh.
     */
    private static ArrayList<DeviceContact> substract(
            ArrayList<DeviceContact> old, ArrayList<DeviceContact> fresh) {
        ArrayList<DeviceContact> result = new ArrayList<DeviceContact>();
        for (DeviceContact c : fresh) {
            boolean find = false;
            for (DeviceContact d : old) {
                if (c.pseudoEquals(d)) {
                    find = true;
                    break;
                }
            }
            if (! find) {
                result.add(c);
            }
        }
        return result;
    }

    private static ArrayList<CuzzContact> getCuzzers() {
        FriendsDataSource dbst = new FriendsDataSource();
        return dbst.getAllCuzzContacts();
    }

    /**
     * Each stored matched contact becomes a DeviceContact with its display name and its original
     * phone as the only number, so it can be compared against phone contacts together with the
     * stored device contacts.
     */
    private static ArrayList<DeviceContact> getDBContacts() {
        FriendsDataSource dbCU = new FriendsDataSource();
        ArrayList<DeviceContact> contacts = dbCU.getAllDeviceContacts();
        ArrayList<CuzzContact> cc = dbCU.getAllCuzzContacts();
        for (CuzzContact c : cc) {
            DeviceContact dc = new DeviceContact();
            dc.setDisplayName(c.getDisplayName());
            dc.addNumber(c.getOriginalPhone(), 0);
            contacts.add(dc);
        }
        return contacts;
    }

    /**
     * Starts a full sync and registers handler for its result. The listener is added even when a
     * sync is already running, so a caller arriving mid-sync receives that sync's result instead
     * of starting another.
     */
    public static void proccessContacts(final Activity activity, final HandlerInterface.HandlerCuzzersListInterface handler) {
        // A Handler built this way binds to the calling thread's Looper, so the result is posted
        // back to that thread, which therefore needs a Looper.
        Handler hnd = new Handler();
        addListener(hnd, handler);

        // isLoading filters the common case; claimFullSync settles the race when two callers pass
        // it at once.
        if (! isLoading() && claimFullSync()) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    int timeout = 30000;
                    // Also waits for the incremental sync, which during its initial delay has only
                    // syncingIntel set.
                    while (timeout > 0 && (loading || syncingIntel)) {
                        timeout = timeout - 500;
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException err) {
                        }
                    }
                    if (timeout > 0) {
                        loading = true;
                        PreferencesManager.setLoadingSyncContacts(true);
                        ArrayList<DeviceContact> userDeviceContacts = DeviceContactsManager.getDeviceContacts(activity);
                        maxSyncContacts = 100;
                        minSyncContacts = 0;
                        // Makes the first batch reply start fresh lists, so the result reflects
                        // only this run's device contacts.
                        createListContacts = false;
                        SyncContacts(userDeviceContacts, activity);
                    }
                    // Cleared whether or not the wait timed out; from here on isLoading relies on
                    // loading and syncingIntel.
                    fullSyncPending = false;
                }
            });
            t.start();
        }
    }

    /**
     * Duplicates are found with the callback's equals, so a callback registered twice keeps its
     * first Handler.
     */
    private static void addListener(Handler hnd, HandlerInterface.HandlerCuzzersListInterface h) {
        if (h != null) {
            boolean find = false;
            for (HandlerListener hl : handlerListeners) {
                if (hl.callback.equals(h)) {
                    find = true;
                    break;
                }
            }
            if (! find) {
                HandlerListener hi = new HandlerListener(h, hnd);
                handlerListeners.add(hi);
            }
        }
    }

    /**
     * Passes the window [minSyncContacts, maxSyncContacts), clamped to the list size, to the
     * server and on success merges the reply and recurses with the window moved by 100. With 250
     * contacts the windows are [0,100), [100,200), [200,250); then 250 is below 300, so the
     * results are written. With exactly 200 contacts the third window is [200,200) and an empty
     * batch is still passed to ContactsManager.syncContacts before writing.
     */
    private static void SyncContacts(final ArrayList<DeviceContact> userDeviceContacts,
                                     final Activity activity) {
        if (userDeviceContacts != null && userDeviceContacts.size() != 0) {

            // subList is a view, so the DeviceContact objects that proccessContacts trims are the
            // same ones later handed to insertContactsInDB.
            final List<DeviceContact> syncGroupContacts = userDeviceContacts.subList(
                    userDeviceContacts.size() < minSyncContacts ? userDeviceContacts.size() : minSyncContacts,
                    userDeviceContacts.size() < maxSyncContacts ? userDeviceContacts.size() : maxSyncContacts);

            ContactsManager.syncContacts(syncGroupContacts, new CuzzAsyncClient.AsyncHandler() {
                @Override
                public void onSuccess(Object response) {
                    final JSONArray data = (JSONArray) ((ApiResponse) response).getData();

                    // Merges this batch into the shared lists before deciding whether another
                    // batch follows.
                    proccessContacts(activity, syncGroupContacts, data);
                    if (userDeviceContacts.size() >= maxSyncContacts) {
                        maxSyncContacts += 100;
                        minSyncContacts += 100;

                        SyncContacts(userDeviceContacts, activity);

                    } else {
                        //Aqui todo fue ok insertamos a la bd
                        insertContactsInDB(userDeviceContacts);
                    }
                }

                @Override
                public void onFailure(ApiConstants.ErrorCode error) {
                    Handler handler;
                    // The callback may come on a pool thread whose Looper never runs, so the
                    // retry is posted to the main thread.
                    try {
                        handler = new Handler(Looper.getMainLooper());
                    } catch (Exception e) {
                        Looper.prepare();
                        handler = new Handler();
                    }
                    // Counting from zero, six failures wait 0, 0, 5, 10, 15 and 20 seconds, since
                    // each post uses the delay set by the previous retry. The first five retry the
                    // same window; the sixth shows a toast and reports onFailure.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            timeout = currentRetryCount * 5000;
                            currentRetryCount++;
                            if (currentRetryCount < MAX_NUM_RECONECTIONS) {
                                SyncContacts(userDeviceContacts, activity);
                            } else {
                                try {
                                    // Any exception from showing the toast is swallowed so
                                    // listeners are still notified.
                                    Toast.makeText(activity, activity.getString(R.string.generic_network_error), Toast.LENGTH_SHORT).show();
                                } catch (Exception err) {

                                }
                                notifiyFailure();
                            }
                        }
                    }, timeout);
                }
            });
        } else {
            // An empty or null list reports the current shared lists at once, which may still be
            // null if no sync created them.
            notifiySuccess(cuzzersList, noCuzzersList);
        }
    }

    /**
     * Writes matched contacts, then device contacts, then updates chat names, and only then
     * notifies, so callbacks run after the database holds the merged result.
     */
    private static void insertContactsInDB(ArrayList<DeviceContact> listSync) {

        mixCuzzContacts();
        mixDeviceContacts(listSync);
        mixCuzzChatNames();

        notifiySuccess(cuzzersList, noCuzzersList);
    }


    /**
     * The incremental sync inserts each synced contact that still has numbers and is not a matched
     * contact with the same display name and first number; the full sync replaces every stored
     * device contact with noCuzzersList. Numbers the server matched were already removed by
     * proccessContacts, so a fully matched contact has none left and is skipped.
     */
    private static void mixDeviceContacts(ArrayList<DeviceContact> listSync) {
        FriendsDataSource dts = new FriendsDataSource();
        if (syncingIntel) {
            ArrayList<DeviceContact> mixOnDB = new ArrayList<DeviceContact>();
            for (DeviceContact dc: listSync) {
                boolean find = false;
                for (CuzzContact cc: cuzzersList) {
                    if (cc.getDisplayName().equals(dc.getDisplayName()) &&
                            dc.getCountNumbers() > 0 &&
                            cc.getOriginalPhone().equals(dc.getNumber(0).first)) {
                        find = true;
                        break;
                    }
                }

                if (! find && dc.getCountNumbers() > 0) {
                    long reg = dts.insertDeviceContact(dc);
                    if (reg == -1) {
                        LogD.d("LOADCONTACTSFROMDEVICE", "Error insertando el contacto " + dc.getDisplayName());
                    }
                }
            }

            for (DeviceContact dc: mixOnDB) {
                LogD.d(TAG, dc.getDisplayName());
            }

        } else {
            dts.deleteAllDeviceContacts();
            for (int i = 0; i < noCuzzersList.size(); i++) {
                long reg = dts.insertDeviceContact(noCuzzersList.get(i));
                if (reg == -1){
                    LogD.d("LOADCONTACTSFROMDEVICE", "Error insertando el contacto " + noCuzzersList.get(i).getDisplayName());
                }
            }
        }
    }

    private static void mixCuzzChatNames() {
        ChatsDataSource ds = new ChatsDataSource();
        ds.updateChatNamesByCuzzContacts();
    }

    /**
     * Upserts every contact in cuzzersList by id: a stored one with the same id is updated only
     * when equals reports a difference, and an unknown id is inserted. Stored contacts absent from
     * cuzzersList are left as they are.
     */
    private static void mixCuzzContacts() {
        FriendsDataSource dts = new FriendsDataSource();
        List<CuzzContact> already = dts.getAllCuzzContacts();
        for (int i = 0; i < cuzzersList.size(); i++) {
            CuzzContact cc = cuzzersList.get(i);
            boolean insert = true;
            for (int j = 0; j < already.size(); j++) {
                if (already.get(j).getId() == cc.getId()) {
                    insert = false;
                    CuzzContact dcc = already.get(j);
                    if (!dcc.equals(cc)) {
                        dts.updateCuzzerContact(cc);
                    }
                    break;
                }
            }

            if (insert) {
                dts.insertCuzzerContact(cc);
            }
        }

        IconsDataSource ids = IconsModule.newIconDataSource();
        IconsDAOImpl idao = new IconsDAOImpl(ids, IconsModule.newKeywordsDataSource());

        for (CuzzContact contact : cuzzersList) {
            if (contact.getStatus() != null && contact.getStatus().indexOf("d") != 0) {
                DbIcon icon = ids.getIconsById(contact.getStatus());
                if (icon == null) {
                    DomainIcon di = new DomainIcon();
                    di.setIconId(contact.getStatus());
                    di.setArtist("");
                    di.setDownloaded(false);
                    di.setIconPath("resources://icon/" + contact.getStatus());
                    di.setKeyword(Language.UNDEFINED, contact.getStatusKeyword());
                    di.setPrivate(false);
                    di.setSponsored(false);
                    di.setSoundPath("");

                    ArrayList<DomainIcon> lista = new ArrayList<>();
                    lista.add(di);
                    idao.saveIcons(lista);
                }
            }
        }
    }

    /**
     * Merges one batch reply. Each number of each contact is looked up by original_phone in data;
     * a matched number is removed from the contact, and unless its id equals
     * PreferencesManager.getUserId() it becomes a CuzzContact and its chat name is updated. A
     * contact with numbers left joins noCuzzersList unless an entry with the same display name and
     * first number is there. Example: numbers [A, B] with only A in data leaves [B], so the
     * contact is listed as unmatched with B.
     */
    public static void proccessContacts(Activity activity, List<DeviceContact> userDeviceContacts, JSONArray data) {

        PreferencesManager.getPhoneNumber();
        if (!createListContacts) {
            cuzzersList = new ArrayList<CuzzContact>();
            noCuzzersList = new ArrayList<DeviceContact>();
            createListContacts = true;
        }

        // A null reply adds nothing, though the lists may already have been reset above.
        if (data != null) {
            for (int i = 0; i < userDeviceContacts.size(); i++) {
                final DeviceContact contact = userDeviceContacts.get(i);
                int j = 0;
                // The count is read on every pass because matched numbers are removed in place.
                while (j < userDeviceContacts.get(i).getCountNumbers()) {

                    int foundPosition = -1;
                    // The scan stops at the first object whose original_phone matches.
                    for (int k = 0; k < data.length() && foundPosition == -1; k++) {
                        try {
                            JSONObject cuzzer = data.getJSONObject(k);
                            if (cuzzer.getString("original_phone").equals(userDeviceContacts.get(i).getNumber(j).first)) {
                                if (cuzzer.getLong("id") != PreferencesManager.getUserId()) {
                                    CuzzContact cuzzContact = ContactsManager.getCuzzContactsByJSONObject(cuzzer, userDeviceContacts.get(i));
                                    cuzzContact.setType(FriendsDataSource.TYPE_CUZZER_CONTACT);
                                    ChatsDataSource ds = new ChatsDataSource();
                                    ds.updateChatNameByCuzzName(cuzzer.getLong("id"), cuzzer.getString("display_name"));
                                    cuzzersList.add(cuzzContact);
                                }
                                // Also set for the user's own number, so that number is removed
                                // and not listed as unmatched.
                                foundPosition = j;
                            }
                        } catch (JSONException e) {
                            // A malformed entry makes the current listeners receive onFailure and
                            // empties the listener list.
                            notifiyFailure();
                        }
                    }
                    // After a removal the next number shifts into position j
                    if (foundPosition != -1) {
                        userDeviceContacts.get(i).removeNumber(foundPosition);
                    } else {
                        j++;
                    }
                }
                if (contact.getCountNumbers() > 0) {
                    boolean find = false;
                    for (int z = 0; z < noCuzzersList.size(); z++) {
                        if (noCuzzersList.get(z).getDisplayName().equals(contact.getDisplayName())) {
                            DeviceContact cc = noCuzzersList.get(z);
                            if (cc.getCountNumbers() > 0 &&
                                    contact.getCountNumbers() > 0 &&
                                    cc.getNumber(0).first.equals(contact.getNumber(0).first)) {
                                find = true;
                                break;
                            }
                        }
                    }
                    if (! find) {
                        noCuzzersList.add(contact);
                    }
                }
            }
        }
    }

    /**
     * Posts onFailure to every listener before clearNotifiers empties the list, then resets the
     * flags so isLoading can turn false and a new sync can start.
     */
    private static void notifiyFailure() {
        for (HandlerListener h: handlerListeners) {
            h.onFailure();
        }
        clearNotifiers();
        PreferencesManager.setLoadingSyncContacts(false);
        loading = false;
        syncingIntel = false;
        LogD.d(TAG, "Sync ERROR");
    }

    /**
     * Same sequence as notifiyFailure, but passing the shared list objects themselves rather than
     * copies.
     */
    private static void notifiySuccess(ArrayList<CuzzContact> cuzzersList, ArrayList<DeviceContact> noCuzzersList) {
        for (HandlerListener h: handlerListeners) {
             h.onSuccess(cuzzersList, noCuzzersList);
        }
        clearNotifiers();
        PreferencesManager.setLoadingSyncContacts(false);
        loading = false;
        syncingIntel = false;
        LogD.d(TAG, "Sync OK");
    }

    private static void clearNotifiers() {
        handlerListeners.clear();
    }

    /**
     * Pairs a callback with the Handler of the thread that registered it, so results arrive on
     * that thread; if post throws, the exception is swallowed and that callback is skipped.
     */
    private static class HandlerListener {

        public HandlerInterface.HandlerCuzzersListInterface callback;
        public Handler handler;

        public void onSuccess(final ArrayList<CuzzContact> cuzzersList, final ArrayList<DeviceContact> noCuzzersList) {
            try {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(cuzzersList, noCuzzersList);
                    }
                });
            } catch (Exception err) {

            }
        }

        public void onFailure() {
            try {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure();
                    }
                });
            } catch (Exception err) {

            }
        }

        public HandlerListener(HandlerInterface.HandlerCuzzersListInterface callback, Handler handler) {
            this.callback = callback;
            this.handler = handler;
        }
    }

}
