/*
 * Stores group membership as pairs of group id and friend id in one SQLite table, through the
 * shared database handle from DbManager. Pairs are added one at a time, read back as the friend
 * ids of one group, and deleted a whole group at a time. Two bulk updates rewrite every id_friend
 * between the friends table's _id and its cuzz_id column.
 */
package com.valravex.app.persistence;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.valravex.app.managers.DbManager;

import java.util.ArrayList;
import java.util.List;

public class GroupFriendsDataSource {

    public static final String TABLE_NAME = "GroupFriendsDatabase";
    /**
     * The UNIQUE pair with ON CONFLICT IGNORE turns adding an existing group and friend pair into
     * a silent no-op instead of an error.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
            + Columns._ID + " INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL, "
            + Columns.ID_GROUP + " INTEGER, " + Columns.ID_FRIEND + " INTEGER, "
            + "FOREIGN KEY(" + Columns.ID_FRIEND + ")" + " REFERENCES " + "FriendsDatabase"
            + " (" + BaseColumns._ID + ") ON DELETE CASCADE, "
            + "UNIQUE (" + Columns.ID_GROUP + ", " + Columns.ID_FRIEND + ") ON CONFLICT IGNORE)";
    public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME + ";";

    private SQLiteDatabase db;

    public GroupFriendsDataSource() {
        db = DbManager.getDb();
    }

    public List<Long> getCurrentComponents(long idGroup) {
        Cursor c = db.query(TABLE_NAME, new String[] {GroupFriendsDataSource.Columns.ID_FRIEND},
                Columns.ID_GROUP + " = ?", new String[] {String.valueOf(idGroup)}, null, null, null);
        List<Long> result = new ArrayList<>();
        while (c.moveToNext()) {
            result.add(c.getLong(c.getColumnIndex(GroupFriendsDataSource.Columns.ID_FRIEND)));
        }
        c.close();
        return result;
    }

    /**
     * Correlated subquery: each row's id_friend is replaced by the cuzz_id of the friend whose _id
     * it currently holds. A row with no matching friend gets NULL.
     */
    public void updateUsersToCuzzID() {
        db.execSQL("UPDATE " + GroupFriendsDataSource.TABLE_NAME + " SET id_friend=" +
                "(SELECT f." + "cuzz_id" + " from " + "FriendsDatabase" + " f " +
                    "WHERE f." + BaseColumns._ID + "=" + GroupFriendsDataSource.TABLE_NAME + "." + Columns.ID_FRIEND + ")");
    }

    /**
     * Reverse of updateUsersToCuzzID: maps each stored cuzz_id back to that friend's _id, again
     * setting NULL where no friend matches.
     */
    public void updateUsersToInternalID() {
        db.execSQL("UPDATE " + GroupFriendsDataSource.TABLE_NAME + " SET id_friend=" +
                "(SELECT f." + BaseColumns._ID + " from " + "FriendsDatabase" + " f " +
                "WHERE f." + "cuzz_id" + "=" + GroupFriendsDataSource.TABLE_NAME + "." + Columns.ID_FRIEND + ")");
    }

    public void cleanGroup(long internalID) {
        db.delete(GroupFriendsDataSource.TABLE_NAME, Columns.ID_GROUP + " = ?", new String[]{String.valueOf(internalID)});
    }

    public void add(long contactId, long groupId) {
        ContentValues values = new ContentValues();
        values.put(Columns.ID_FRIEND, contactId);
        values.put(Columns.ID_GROUP, groupId);
        db.insert(TABLE_NAME, null, values);
    }

    public static class Columns implements BaseColumns {
        public static final String ID_FRIEND = "id_friend";
        public static final String ID_GROUP = "id_group";
    }

}
