/*
 * Keeps the friends table, where one table holds three kinds of contact told apart by the type
 * column: Cuzzer contacts found by cuzz_id, device contacts found by their own _id, and unknown
 * contacts. Each instance takes the shared database from DbManager. Writers turn model objects
 * into ContentValues, and readers pass each cursor row through proccesCuzzContact or
 * proccesDeviceContact to rebuild a CuzzContact or DeviceContact. A device contact keeps all its
 * phone numbers in one text column of number/type pairs joined by commas, so writing, exact lookup
 * and parsing must all use the same encoding. Blocking, unblocking, renaming and several deletes
 * select rows by cuzz_id.
 */
package com.valravex.app.persistence;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.valravex.app.managers.DbManager;
import com.valravex.app.model.CuzzContact;
import com.valravex.app.model.DeviceContact;

import java.util.ArrayList;
import java.util.List;

/**
 * Class that deals with reading and writing to the FriendsDatabase
 */
public class FriendsDataSource {
    private SQLiteDatabase db;

    /**
     * Implements BaseColumns, so _ID is the standard "_id" key column.
     */
    public static class Columns implements BaseColumns {
        public static final String CUZZ_ID = "cuzz_id";
        public static final String DISPLAY_NAME_FRIEND = "display_name";
        public static final String STATUS = "status";
        public static final String STATUS_KEYWORD = "status_keyword";
        public static final String ORIGINAL_PHONE_FRIEND = "original_phone";
        public static final String MODIFIED_PHONE_FRIEND = "modified_phone";
        public static final String MUTED = "muted";
        public static final String IMAGE_URL_FRIEND = "image_url";
        public static final String BLOCKED = "blocked";
        public static final String TYPE_FRIEND = "type";
    }

    public static final String TABLE_NAME = "FriendsDatabase";

    public static final String DROP_TABLE = "DROP TABLE IF EXISTS FriendsDatabase;";

    /**
     * The type column holds one of the TYPE_ constants, and muted and blocked hold 1 or 0. The
     * schema does not make cuzz_id unique; insertCuzzerContact keeps one row per id by looking it
     * up before writing.
     */
    public static final String CREATE_TABLE = "create table " +
            TABLE_NAME + " (" +
            Columns._ID + " integer primary key autoincrement, " +
            Columns.CUZZ_ID + " integer, " +
            Columns.DISPLAY_NAME_FRIEND + " text, " +
            Columns.STATUS + " text, " +
            Columns.STATUS_KEYWORD + " text, " +
            Columns.ORIGINAL_PHONE_FRIEND + " text, " +
            Columns.MODIFIED_PHONE_FRIEND + " text, " +
            Columns.MUTED + " integer, " +
            Columns.BLOCKED + " integer, " +
            Columns.IMAGE_URL_FRIEND + " text, " +
            Columns.TYPE_FRIEND + " integer);";



    /**
     * Encoding for the phone column. Example: numbers ("555", type 2) and ("777", type 1) are
     * stored as "555/2,777/1".
     */
    public static final String TYPE_PHONE_SEPARATOR = "/";
    public static final String PHONE_SEPARATOR = ",";

    /**
     * Values stored in the type column, used by the readers to pick which kind of contact they
     * return.
     */
    public static final int TYPE_CUZZER_CONTACT = 0;
    public static final int TYPE_DEVICE_CONTACT = 1;
    public static final int TYPE_UNKNOWN_CONTACT = 2;

    /**
     * Projection shared by the type-filtered readers. The mappers read columns by name, so queries
     * that pass a null projection map the same way.
     */
    private static final String[] columns = { Columns._ID, Columns.CUZZ_ID, Columns.DISPLAY_NAME_FRIEND,
            Columns.STATUS, Columns.STATUS_KEYWORD, Columns.ORIGINAL_PHONE_FRIEND, Columns.MODIFIED_PHONE_FRIEND,
            Columns.MUTED, Columns.BLOCKED, Columns.IMAGE_URL_FRIEND, Columns.TYPE_FRIEND };

    public FriendsDataSource() {
        db = DbManager.getDb();
    }

    /**
     * Makes sure that the CuzzContact exists in the database. If it exists, then it is updated, otherwise
     * it is inserted.
     * @param cuzzContact the CuzzContact to be inserted in the table
     * @return the primary key of the inserted record, or the number of updated rows
     */
    public long updateCuzzerContact(CuzzContact cuzzContact) {
        // Delegates to insertCuzzerContact, so updating and inserting follow the same path.
        return insertCuzzerContact(cuzzContact);
    }

    /**
     * Writes a Cuzzer contact keyed by cuzz_id. If no row exists, insert returns the new row id,
     * or -1 on failure. Otherwise update returns the number of rows changed, normally 1, so the
     * return value alone does not show which path ran.
     */
    public long insertCuzzerContact(CuzzContact cuzzContact) {
        ContentValues data = new ContentValues();
        data.put(Columns.CUZZ_ID, cuzzContact.getId());
        // the contact with id 2 always gets a fixed name and is stored as a Cuzzer contact
        data.put(Columns.DISPLAY_NAME_FRIEND, cuzzContact.getId() == 2L ? "(CUZZ)" : cuzzContact.getDisplayName());
        data.put(Columns.STATUS, cuzzContact.getStatus());
        data.put(Columns.STATUS_KEYWORD, cuzzContact.getStatusKeyword());
        data.put(Columns.ORIGINAL_PHONE_FRIEND, cuzzContact.getOriginalPhone());
        data.put(Columns.MODIFIED_PHONE_FRIEND, cuzzContact.getModifiedPhone());
        // Booleans are stored as 1 or 0, and proccesCuzzContact reads them back by testing for a
        // non-zero value.
        data.put(Columns.MUTED, cuzzContact.isMuted());
        data.put(Columns.BLOCKED, cuzzContact.isBlocked());
        data.put(Columns.TYPE_FRIEND, cuzzContact.getId() == 2L ? TYPE_CUZZER_CONTACT : cuzzContact.getType());


        long ret = -1;

        // findIdByCuzzId ignores the type, so a row of any type with this cuzz_id is overwritten
        // here, including its type.
        long last_id = findIdByCuzzId(cuzzContact.getId());

        if(last_id == -1) {
            ret = db.insert(TABLE_NAME, null, data);
        }
        else {

            String where = Columns._ID + "=" + last_id;
            ret = db.update(TABLE_NAME, data, where, null);
        }

        return ret;
    }

    /**
     * Encodes the contact's numbers and writes a device-type row, returning the row id from
     * insert, or the update count when that path runs.
     */
    public long insertDeviceContact(DeviceContact deviceContact) {
        boolean exists = false;

        if(deviceContact.getId() == 0)
            getDeviceContact(deviceContact);
        else
            getDeviceContact(deviceContact.getId());

        ContentValues data = new ContentValues();
        data.put(Columns.DISPLAY_NAME_FRIEND, deviceContact.getDisplayName());

        String listPhoneString = "";

        // The first pair is written without a leading comma, and each later pair is prefixed by
        // one. A contact with no numbers stores an empty string.
        if (deviceContact.getCountNumbers() > 0) {
            listPhoneString =  deviceContact.getNumber(0).first + TYPE_PHONE_SEPARATOR + String.valueOf(deviceContact.getNumber(0).second);
        }

        for(int i = 1; i < deviceContact.getCountNumbers(); i++) {

            listPhoneString += PHONE_SEPARATOR + deviceContact.getNumber(i).first + TYPE_PHONE_SEPARATOR + String.valueOf(deviceContact.getNumber(i).second);
        }

        data.put(Columns.ORIGINAL_PHONE_FRIEND, listPhoneString);

        // The photo id from the device is stored in the image_url column.
        data.put(Columns.IMAGE_URL_FRIEND, deviceContact.getPhotoDeviceID());
        data.put(Columns.TYPE_FRIEND, TYPE_DEVICE_CONTACT);

        long ret = -1;

        if(!exists) {
            ret = db.insert(TABLE_NAME, null, data);
        }
        else {

            String where = Columns.TYPE_FRIEND + "=" + TYPE_DEVICE_CONTACT + " AND " + Columns._ID + "=" + deviceContact.getId();
            ret = db.update(TABLE_NAME, data, where, null);
        }

        return ret;
    }

    /**
     * Get a regular CuzzContact from the database for the id of the user
     * @param idFriend the friend's CuzzId
     * @return the CuzzContact that is represented in the database, or null if it is not found
     */
    public CuzzContact getCuzzerContact(long idFriend) {
        // Only rows of type TYPE_CUZZER_CONTACT are searched. If several rows match, the loop
        // keeps the last one; if none match, null is returned.
        CuzzContact cuzzContact = null;

        String where = Columns.TYPE_FRIEND + "=" + TYPE_CUZZER_CONTACT + " AND " + Columns.CUZZ_ID + "=" + idFriend;
        Cursor cursor = db.query(TABLE_NAME, columns, where, null, null, null, null);

        while (cursor.moveToNext()) {
            cuzzContact = proccesCuzzContact(cursor);
        }

        cursor.close();

        return cuzzContact;
    }

    /**
     * Returns null for a null or closed cursor. The contact id comes from cuzz_id rather than _id,
     * and the image URL and type columns are not read.
     */
    private CuzzContact proccesCuzzContact(Cursor cursor) {
        CuzzContact cuzzContact = null;

        if (cursor != null && !cursor.isClosed()) {
            cuzzContact = new CuzzContact();

            cuzzContact.setId(cursor.getLong(cursor.getColumnIndex(Columns.CUZZ_ID)));
            cuzzContact.setDisplayName(cursor.getString(cursor.getColumnIndex(Columns.DISPLAY_NAME_FRIEND)));
            cuzzContact.setStatus(cursor.getString(cursor.getColumnIndex(Columns.STATUS)));
            cuzzContact.setStatusKeyword(cursor.getString(cursor.getColumnIndex(Columns.STATUS_KEYWORD)));
            cuzzContact.setOriginalPhone(cursor.getString(cursor.getColumnIndex(Columns.ORIGINAL_PHONE_FRIEND)));
            cuzzContact.setModifiedPhone(cursor.getString(cursor.getColumnIndex(Columns.MODIFIED_PHONE_FRIEND)));
            // A NULL column reads as 0 through getInt, so an unset muted or blocked value maps to
            // false.
            cuzzContact.setMuted(cursor.getInt(cursor.getColumnIndex(Columns.MUTED)) != 0);
            cuzzContact.setBlocked(cursor.getInt(cursor.getColumnIndex(Columns.BLOCKED)) != 0);
        }

        return cuzzContact;
    }

    /**
     * Returns every device-type row, parsed with proccesDeviceContact. An empty table gives an
     * empty list.
     */
    public ArrayList<DeviceContact> getAllDeviceContacts() {
        ArrayList<DeviceContact> contactList = new ArrayList<DeviceContact>();

        String where = Columns.TYPE_FRIEND + "=" + TYPE_DEVICE_CONTACT;
        Cursor cursor = db.query(TABLE_NAME, columns, where, null, null, null, null);

        while (cursor.moveToNext()) {
            DeviceContact deviceContact = proccesDeviceContact(cursor);
            if (deviceContact != null) {
                contactList.add(deviceContact);
            }
        }

        cursor.close();

        return contactList;
    }

    /**
     * Returns every row of type TYPE_CUZZER_CONTACT, mapped as CuzzContact.
     */
    public ArrayList<CuzzContact> getAllCuzzContacts() {
        ArrayList<CuzzContact> contactList = new ArrayList<CuzzContact>();

        String where = Columns.TYPE_FRIEND + "=" + TYPE_CUZZER_CONTACT;
        Cursor cursor = db.query(TABLE_NAME, columns, where, null, null, null, null);

        while (cursor.moveToNext()) {
            CuzzContact cuzzContact = proccesCuzzContact(cursor);
            if (cuzzContact != null) {
                contactList.add(cuzzContact);
            }
        }

        cursor.close();

        return contactList;
    }

    /**
     * Unknown contacts are stored in the same table and are also mapped as CuzzContact.
     */
    public ArrayList<CuzzContact> getAllUnknownContacts() {
        ArrayList<CuzzContact> contactList = new ArrayList<CuzzContact>();

        String where = Columns.TYPE_FRIEND + "=" + TYPE_UNKNOWN_CONTACT;
        Cursor cursor = db.query(TABLE_NAME, columns, where, null, null, null, null);

        while (cursor.moveToNext()) {
            CuzzContact cuzzContact = proccesCuzzContact(cursor);
            if (cuzzContact != null) {
                contactList.add(cuzzContact);
            }
        }

        cursor.close();

        return contactList;
    }

    /**
     * Finds a device contact by exact display name and exact encoded phone string. The string is
     * built the same way as in insertDeviceContact, so number order matters: "555/2,777/1" does
     * not match "777/1,555/2".
     */
    public DeviceContact getDeviceContact(DeviceContact deviceContact) {
        DeviceContact deviceContactFromBD = null;


        String num = "";

        for (int i = 0; i < deviceContact.getCountNumbers(); i++) {

            if (num.length() != 0) {
                num += PHONE_SEPARATOR;
            }


            num += deviceContact.getNumber(i).first + TYPE_PHONE_SEPARATOR + String.valueOf(deviceContact.getNumber(i).second);
        }

        String where = Columns.TYPE_FRIEND + "=" + TYPE_DEVICE_CONTACT + " AND " + Columns.DISPLAY_NAME_FRIEND + "=? AND " + Columns.ORIGINAL_PHONE_FRIEND + "=?";
        // String.valueOf turns a null display name into the text "null", which is then compared as
        // a literal name.
        String[] whereArgs = new String[] { String.valueOf(deviceContact.getDisplayName()), num };
        Cursor cursor = db.query(TABLE_NAME, columns, where, whereArgs, null, null, null);

        if (cursor.moveToFirst()) {
            deviceContactFromBD = proccesDeviceContact(cursor);
        }

        cursor.close();

        return deviceContactFromBD;
    }

    /**
     * Looks up by the row's own _id, limited to device-type rows. Returns null when no row
     * matches.
     */
    public DeviceContact getDeviceContact(long idFriend) {
        DeviceContact deviceContact = null;

        String where = Columns.TYPE_FRIEND + "=" + TYPE_DEVICE_CONTACT + " AND " + Columns._ID + "=" + idFriend;
        Cursor cursor = db.query(TABLE_NAME, columns, where, null, null, null, null);

        if (cursor.moveToFirst()) {
            deviceContact = proccesDeviceContact(cursor);
        }

        cursor.close();

        return deviceContact;
    }

    /**
     * Rebuilds a device contact by splitting the phone column first on commas and then on slashes.
     */
    private DeviceContact proccesDeviceContact(Cursor cursor) {
        DeviceContact deviceContact = null;

        if (cursor != null && !cursor.isClosed()) {
            deviceContact = new DeviceContact();
            deviceContact.setId(cursor.getLong(cursor.getColumnIndex(Columns._ID)));
            deviceContact.setDisplayName(cursor.getString(cursor.getColumnIndex(Columns.DISPLAY_NAME_FRIEND)));
            deviceContact.setPhotoDeviceID(cursor.getString(cursor.getColumnIndex(Columns.IMAGE_URL_FRIEND)));

            String fPhones = cursor.getString(cursor.getColumnIndex(Columns.ORIGINAL_PHONE_FRIEND));

            if (fPhones != null) {
                String[] listPhones = fPhones.split(PHONE_SEPARATOR);

                for (int i = 0; i < listPhones.length; i++) {
                    // Example: "555/2,777/x,888" adds 555 with type 2 and 777 with type 0 through
                    // the NumberFormatException branch. "888" has no second part, so f[1] throws
                    // and that entry is skipped. An empty stored string splits to one empty entry,
                    // which is skipped the same way.
                    String[] f = listPhones[i].split(TYPE_PHONE_SEPARATOR);


                    if (f.length > 0) {
                        try {
                            deviceContact.addNumber(f[0], Integer.valueOf(f[1]));
                        } catch (NumberFormatException e) {
                            deviceContact.addNumber(f[0], 0);
                        } catch (ArrayIndexOutOfBoundsException e) {
                            // entries without a type are skipped
                        } catch (Exception e) {
                            // malformed entries are skipped
                        }
                    }
                }
            }
        }

        return deviceContact;
    }


    /**
     * Deletes every row with this cuzz_id, whatever its type, and returns the number of rows
     * removed.
     */
    public int deleteRowByID(String idFriend) {

        String where = Columns.CUZZ_ID + "=?";
        return db.delete(TABLE_NAME, where, new String[] { String.valueOf(idFriend) });
    }

    /**
     * Looks up by primary key across all types and maps the row as a CuzzContact. Returns null
     * when there is no such row.
     */
    public CuzzContact findContact(long id) {
        Cursor c = db.query(TABLE_NAME, null, Columns._ID + "=?", new String[] { String.valueOf(id)}, null, null, null);
        CuzzContact cuzzContact = null;
        if (c.moveToFirst()) {
            cuzzContact = proccesCuzzContact(c);
        }
        c.close();
        return cuzzContact;
    }

    /**
     * Returns the _id of the first row with this cuzz_id, of any type, or -1 when there is none.
     */
    public long findIdByCuzzId(long idFriend) {

        long id = -1;

        String[] c = { Columns._ID };
        String where = Columns.CUZZ_ID + "=" + idFriend;
        Cursor cursor = db.query(TABLE_NAME, c, where, null, null, null, null);

        if (cursor.moveToFirst()) {
            id = cursor.getLong(cursor.getColumnIndex(Columns._ID));
        }

        cursor.close();

        return id;
    }

    public CuzzContact findContactByCuzzId(long friendId) {
        CuzzContact result = null;
        // Matches cuzz_id across all types and maps only the first matching row.
        Cursor c = db.query(TABLE_NAME, null, Columns.CUZZ_ID + "=?", new String[] { String.valueOf(friendId)}, null, null, null);
        if (c.moveToFirst()) {
            result = proccesCuzzContact(c);
        }
        c.close();
        return result;
    }

    public List<CuzzContact> findContactsForGroup(long group) {
        // Reads from the joined view DbManager.FRIEND_GROUPFRIEND filtered by id_group.
        // proccesCuzzContact reads friend columns by name, so the view must expose them under the
        // same names.
        Cursor c = db.query(DbManager.FRIEND_GROUPFRIEND, null, "id_group" + " = ?", new String[] { String.valueOf(group)}, null, null, null);
        List<CuzzContact> contacts = new ArrayList<CuzzContact>();
        while (c.moveToNext()) {
            CuzzContact contact = proccesCuzzContact(c);
            contacts.add(contact);
        }
        c.close();
        return contacts;
    }

    public List<CuzzContact> getUnblockedContacts() {
        // A row whose blocked value is NULL does not satisfy blocked=0 in SQL, so it is left out
        // of this list.
        String where = Columns.BLOCKED + "=0" + " AND " + Columns.TYPE_FRIEND + " = " + TYPE_CUZZER_CONTACT;
        Cursor c = db.query(TABLE_NAME, null, where, null, null, null, null);
        List<CuzzContact> cuzzContacts = new ArrayList<>();
        CuzzContact cuzzContact;

        while (c.moveToNext()) {
            cuzzContact = proccesCuzzContact(c);
            cuzzContacts.add(cuzzContact);
        }
        c.close();

        return cuzzContacts;
    }

    public List<CuzzContact> getBlockedContacts() {
        // Unlike getUnblockedContacts, this has no type filter, so blocked rows of any type are
        // returned.
        String where = Columns.BLOCKED + "=1";
        Cursor c = db.query(TABLE_NAME, null, where, null, null, null, null);
        List<CuzzContact> cuzzContacts = new ArrayList<>();
        CuzzContact cuzzContact;

        while (c.moveToNext()) {
            cuzzContact = proccesCuzzContact(c);
            cuzzContacts.add(cuzzContact);
        }

        c.close();

        return cuzzContacts;
    }

    public boolean isBlockedContactById(long contactId) {
        boolean isBlocked = false;

        // Returns true if at least one row with this cuzz_id is marked blocked, whatever its type.
        String where = Columns.BLOCKED + "=1 AND " + Columns.CUZZ_ID + "=" + contactId;
        Cursor cr = db.query(TABLE_NAME, null, where, null, null, null, null);

        while (cr.moveToNext()) {
            isBlocked = true;
        }
        cr.close();

        return isBlocked;
    }

    public long blockCuzzerContact(CuzzContact cuzzContact) {

        long ret;

        // The existence check covers only Cuzzer-type rows. If none is found, a new row is
        // inserted with blocked set to 1 and no type value, and the new row id is returned.
        // Otherwise the update count is returned.
        CuzzContact cuzzContactFromBD = getCuzzerContact(cuzzContact.getId());

        if (cuzzContactFromBD == null) {
            ContentValues data = new ContentValues();
            data.put(Columns.CUZZ_ID, cuzzContact.getId());
            data.put(Columns.DISPLAY_NAME_FRIEND, cuzzContact.getDisplayName());
            data.put(Columns.MODIFIED_PHONE_FRIEND, cuzzContact.getModifiedPhone());
            data.put(Columns.ORIGINAL_PHONE_FRIEND, cuzzContact.getOriginalPhone());
            data.put(Columns.BLOCKED, 1);
            ret = db.insert(TABLE_NAME, null, data);
        } else {

            ContentValues data = new ContentValues();
            data.put(Columns.BLOCKED, 1);
            String where = Columns.TYPE_FRIEND + "=" + TYPE_CUZZER_CONTACT + " AND " + Columns.CUZZ_ID + "=" + cuzzContact.getId();
            ret = db.update(TABLE_NAME, data, where, null);
        }
        return ret;
    }

    /**
     * Unblocks a contact given its Cuzz id
     * @param cuzzId the Cuzz id of the contact to unblock
     */
    public void unblockCuzzerContact(long cuzzId) {
        final ContentValues values = new ContentValues();
        values.put(Columns.BLOCKED, 0);
        // Clears the blocked flag on every row with this cuzz_id, whatever its type.
        db.update(TABLE_NAME, values, Columns.CUZZ_ID + "=?", new String[] { String.valueOf(cuzzId) });
    }

    public void saveName(long id, String name) {
        ContentValues values = new ContentValues();
        values.put(Columns.DISPLAY_NAME_FRIEND, name);
        // Renames every row with this cuzz_id, whatever its type.
        db.update(TABLE_NAME, values, Columns.CUZZ_ID + "=?", new String[] { String.valueOf(id) });
    }

    /**
     * Delete all contacts
     */
    public void deleteAllContacts() {
        db.delete(TABLE_NAME, null, null);
    }

    /**
     * Delete all device contacts
     */
    public void deleteAllDeviceContacts() {
        db.delete(TABLE_NAME, Columns.TYPE_FRIEND + "=" + TYPE_DEVICE_CONTACT, null);
    }

    /**
     * Delete Cuzz contacts that are NOT within the list
     * @param newContacts the newly retrieved list of Cuzzers; if an existing Cuzzer contact is not
     *                    in the list, then it will be deleted
     */
    public void deleteCuzzContacts(ArrayList<CuzzContact> newContacts) {
        // Example: ids 3 and 9 produce "cuzz_id NOT IN (3,9)". That clause has no type filter, so
        // unknown contacts missing from the list are also deleted. Device rows with a NULL cuzz_id
        // survive because NULL NOT IN (...) does not evaluate to true.
        StringBuilder sb = new StringBuilder();
        // With a null or empty list only the Cuzzer contacts are deleted.
        if (newContacts != null && newContacts.size() > 0) {
            sb.append(FriendsDataSource.Columns.CUZZ_ID + " NOT IN (");
            for (int i = 0; i < newContacts.size(); i++) {
                if (i != 0) {
                    sb.append(",");
                }
                sb.append(String.valueOf(newContacts.get(i).getId()));
            }
            sb.append(")");
        } else {
            sb.append(FriendsDataSource.Columns.TYPE_FRIEND + "=" + TYPE_CUZZER_CONTACT);
        }
        db.delete(TABLE_NAME, sb.toString(), null);
    }
}
