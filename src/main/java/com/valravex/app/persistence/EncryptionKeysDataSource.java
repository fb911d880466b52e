package com.valravex.app.persistence;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.valravex.app.managers.DbManager;
import com.valravex.app.server.cuzz.JSONKey;

/**
 * Class that deals with reading and writing to the EncryptionKeysTable
 */
public class EncryptionKeysDataSource {

    private final SQLiteDatabase db;

    public static final String TABLE_NAME = "EncryptionKeysTable";

    public static final String DROP_TABLE="DROP TABLE IF EXISTS EncryptionKeysTable;";

    public static final String CREATE_TABLE = "CREATE TABLE EncryptionKeysTable" +
            " (" +
            Columns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
            Columns.KEY + " VARCHAR, " +
            Columns.CHAT_ID + " INTEGER, " +
            Columns.START + " INTEGER, " +
            Columns.EXPIRATION + " INTEGER)";

    public EncryptionKeysDataSource() {
        db = DbManager.getDb();
    }

    public interface Columns extends BaseColumns {

        public static final String KEY = "key";
        public static final String CHAT_ID = "chatId";
        public static final String START = "start";
        public static final String EXPIRATION = "expiration";
    }

    /**
     * @param chatId id of CuzzContact that represents the chatId
     * @param time the time at which to look if encryption keys are available
     * @return the key that should be used to encrypt, or null if no key is available
     */
    public String findKey(long chatId, long time) {
        String key = null;
        // Both bounds are strict: a key is not valid at exactly its start or expiration
        // millisecond. If several keys cover the time, the first row returned is used.
        String whereClause = Columns.CHAT_ID + "=? AND " + Columns.START + "<? AND " + Columns.EXPIRATION + ">?";
        long t = time;
        String whereArgs[] = new String[] { String.valueOf(chatId), String.valueOf(t), String.valueOf(t)};
        Cursor c = db.query(TABLE_NAME, new String[] { Columns.KEY }, whereClause, whereArgs, null, null, null);
        if (c.moveToFirst()) {
            key = c.getString(c.getColumnIndex(Columns.KEY));
        }
        c.close();

        return key;
    }

    /**
     * Saves a key into the database, if it doesn't already exist for the start and expiration date
     * @param jsonKey the key that is to be saved
     */
    public void saveKey(long chatId, JSONKey.JSONKeyInfo jsonKey) {
        // The duplicate check compares start and expiration with the jsonKey.start and
        // jsonKey.expiration strings, while the insert below stores the converted timestamp
        // fields.
        String checkWhereClause = Columns.CHAT_ID + "=? AND " +
                Columns.START + "=? AND " +
                Columns.EXPIRATION + "=? AND " +
                Columns.KEY + "=?";
        String[] checkWhereArgs = new String[] {
                String.valueOf(chatId), jsonKey.start, jsonKey.expiration, jsonKey.key
        };
        Cursor c = db.query(TABLE_NAME, new String[] { Columns._ID }, checkWhereClause,
                checkWhereArgs, null, null, null);
        if (!c.moveToFirst()) {
            ContentValues values = new ContentValues();
            values.put(Columns.KEY, jsonKey.key);
            values.put(Columns.CHAT_ID, chatId);

            // Server timestamps are in seconds and are stored in milliseconds to compare with the
            // time passed to findKey; for example 1500 becomes 1500000. A non-numeric value throws
            // NumberFormatException.
            long start = Long.parseLong(jsonKey.startTimestamp) * 1000; // seconds to milliseconds
            values.put(Columns.START, start);
            long expiration = Long.parseLong(jsonKey.expirationTimestamp) * 1000;
            values.put(Columns.EXPIRATION, expiration);
            db.insert(TABLE_NAME, null, values);
        }
        // The cursor is closed on both paths, whether or not a row was inserted.
        c.close();
    }

}
