/*
 * Stores one row per conversation in ChatsTable and reads those rows back, either alone or joined
 * with chat messages through DbManager.CHATS_CHATMESSAGES. Each instance takes the shared database
 * from DbManager when it is built. Every read turns rows into Chat objects through processChat,
 * which sets the last-message date and unread count only when the query computed them. Rows are
 * found either by their own _id or by the pair of chatID and isGroup, and createChat uses that
 * pair lookup so that repeat calls reuse one row. Names can be written directly or copied in bulk
 * from the friends table.
 */
package com.valravex.app.persistence;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.valravex.app.managers.DbManager;
import com.valravex.app.managers.PreferencesManager;
import com.valravex.app.model.Chat;
import com.valravex.app.model.PendingChatNotification;
import com.valravex.app.model.PendingNotification;
import com.valravex.app.utils.DbUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Class that contains available conversations
 */
public class ChatsDataSource {

    /**
     * Shared handle taken from DbManager; no method here closes it, only the cursors it opens.
     */
    private SQLiteDatabase db;

    public static final String TABLE_NAME = "ChatsTable";

    public static final String DROP_TABLE = "DROP TABLE IF EXISTS ChatsTable;";

    /**
     * Lookups use the pair chatID and isGroup, so one chatID can have both a group row and a
     * non-group row. The silenced and isGroup columns hold 0 or 1, and name stays null until
     * something writes it.
     */
    public static final String CREATE_TABLE = "CREATE TABLE ChatsTable" +
            "(" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
            "chatID INTEGER, " +
            "silenced INTEGER, " +
            "name VARCHAR, " +
            "isGroup INTEGER DEFAULT 0" +
            ")";

    /**
     * Unqualified column names, used by processChat to read cursors and by the single-table
     * queries and updates.
     */
    public class Columns {
        public static final String NAME = "name";
        public static final String SILENCED = "silenced";
        public static final String CHAT_ID = "chatID";
        public static final String IS_GROUP = "isGroup";
        public static final String _ID = "_id";
    }

    public ChatsDataSource() {
        db = DbManager.getDb();
    }

    /**
     * Groups the message join by every ChatsTable column, so each chat yields one row, and sorts
     * the chats by their newest message date, most recent first.
     */
    public List<Chat> getAliveChats() {
        String colFormat = "%s.%s";
        String[] columns = new String[] {
                String.format(colFormat,TABLE_NAME, Columns._ID),
                String.format(colFormat,TABLE_NAME, Columns.CHAT_ID),
                String.format(colFormat,TABLE_NAME, Columns.SILENCED),
                String.format(colFormat,TABLE_NAME, Columns.NAME),
                String.format(colFormat,TABLE_NAME, Columns.IS_GROUP),
                String.format("MAX(%s.%s) AS maxDate", "ChatMessagesTable", "date"),
                String.format("SUM(CASE WHEN %s.%s <> %d AND %s.%s = 0 THEN 1 ELSE 0 END) AS unread", "ChatMessagesTable", "userFrom", PreferencesManager.getUserId(), "ChatMessagesTable", "read")
        };
        // Reuses the five table-qualified column strings so the MAX and SUM aggregates are
        // computed once per chat row.
        String groupBy = String.format("%s, %s, %s, %s, %s", columns[0], columns[1], columns[2], columns[3], columns[4]);

        String order = "maxDate DESC";

        Cursor cursor = db.query(DbManager.CHATS_CHATMESSAGES,columns, null, null, groupBy, null, order);

        List<Chat> chats = new ArrayList<Chat>();

        while(cursor.moveToNext()) {
            Chat chat = processChat(cursor);
            chats.add(chat);
        }

        cursor.close();

        return chats;
    }

    /**
     * Retrieves a Chat from a Cursor pointing to a row in the database.
     * The cursor cannot be closed.
     */
    private Chat processChat(Cursor cursor) {
        Chat chat = new Chat();
        chat.setId(cursor.getLong(cursor.getColumnIndex(Columns._ID)));
        chat.setChatId(cursor.getLong(cursor.getColumnIndex(Columns.CHAT_ID)));
        chat.setSilenced(DbUtils.getBoolean(cursor, Columns.SILENCED));
        chat.setDisplayName(cursor.getString(cursor.getColumnIndex(Columns.NAME)));
        chat.setIsGroup(DbUtils.getBoolean(cursor, Columns.IS_GROUP));
        // Plain table queries such as findChatById have no maxDate column, so getColumnIndex
        // returns -1 and the date is left unset.
        int maxDateIndex = cursor.getColumnIndex("maxDate");
        if (maxDateIndex != -1) {
            chat.setLastMessageDate(cursor.getLong(maxDateIndex));
        }

        // As with maxDate, the unread count is set only for cursors from getAliveChats.
        int unreadCountIndex = cursor.getColumnIndex("unread");
        if (unreadCountIndex != -1) {
            chat.setNumNoReadNotifications(cursor.getInt(unreadCountIndex));
        }

        return chat;
    }

    /**
     * Saves a chat to the database.
     * @param chatId id of the CuzzContact that is the chat id
     * @param name the name used for display
     * @param isGroup whether it is a group
     * @return the primary key of the chat's row
     */
    public long createChat(long chatId, String name, boolean isGroup) {
        // If a row already exists for this pair, its name is filled in only when the stored name
        // is empty, so a name already set is kept, and the existing _id is returned. Example:
        // calling createChat(5, "Ann", false) twice inserts a row once; the second call returns
        // the same id and changes nothing.
        Chat chat = findByChatId(chatId, isGroup);
        ContentValues values = new ContentValues();
        values.put(Columns.NAME, name);
        long result = 0;
        if (chat != null) {
            if (TextUtils.isEmpty(chat.getDisplayName())) {
                db.update(TABLE_NAME, values, Columns._ID + " = ?", new String[]{String.valueOf(chat.getId())});
            }
            result = chat.getId();
        }
        else {
            // A new chat starts unsilenced. The value returned is the row id from insert, which is
            // -1 if the insert fails.
            values.put(Columns.SILENCED, 0);
            values.put(Columns.IS_GROUP, isGroup ? 1 : 0);
            values.put(Columns.CHAT_ID, chatId);

            result = db.insert(TABLE_NAME, null, values);
        }
        return result;
    }

    /**
     * Looks up a chat by primary key and returns null when there is no such row. The cursor is
     * closed in both cases.
     */
    public Chat findChatById(long id) {
        Cursor c = db.query(TABLE_NAME, null, Columns._ID + "=?", new String[]{String.valueOf(id)}, null, null, null);
        Chat result = null;
        if (c.moveToFirst()) {
            result = processChat(c);
        }
        c.close();
        return result;
    }

    public Chat findByChatId(long chatId, boolean isGroup) {
        // The group flag is passed as "1" or "0" so that it matches the stored integer. Only the
        // first matching row is used.
        Cursor c = db.query(TABLE_NAME, null, Columns.CHAT_ID + "=? AND " + Columns.IS_GROUP + "=?", new String[] { String.valueOf(chatId), isGroup ? "1" : "0"}, null, null, null);
        Chat result = null;
        if (c.moveToFirst()) {
            result = processChat(c);
        }
        c.close();
        return result;
    }

    /**
     * Marks a chat as silenced
     * @param id the id of the chat to silence
     * @param silence whether to silence
     */
    public void silence(long id, boolean silence) {
        ContentValues values = new ContentValues();
        // The Boolean is stored as 1 or 0, which matches the "0" filter used by
        // getPendingNotifications.
        values.put(Columns.SILENCED, silence);

        db.update(TABLE_NAME, values, Columns._ID + "=?", new String[] { String.valueOf(id) });
    }

    /**
     * Retrieves all pending Notification that should be sent for unread messages
     * of chats that are not silenced, newest message first.
     * @return a list containing all Notifications that should be sent
     */
    public List<PendingNotification> getPendingNotifications() {
        String colFormat = "%s.%s";
        String[] columns = new String[] {
                String.format(colFormat,TABLE_NAME, Columns._ID),
                String.format(colFormat,TABLE_NAME, Columns.CHAT_ID),
                String.format(colFormat,TABLE_NAME, Columns.NAME),
                String.format(colFormat,"ChatMessagesTable", "text"),
                String.format(colFormat,"ChatMessagesTable", "messageId"),
                String.format(colFormat,TABLE_NAME, Columns.IS_GROUP)
        };
        // Keeps only messages that are unread and belong to a chat that is not silenced. Each such
        // message becomes its own notification, so a chat with three unread messages yields three
        // entries.
        String selection = Columns.SILENCED + "=? AND " + "read" + "=?";

        String order = String.format("%s.%s DESC", "ChatMessagesTable", "date");

        Cursor cursor = db.query(DbManager.CHATS_CHATMESSAGES, columns, selection, new String[] { "0", "0"}, null, null, order);

        List<PendingNotification> pending = new ArrayList<PendingNotification>();
        while (cursor.moveToNext()) {
            long messageId = cursor.getLong(cursor.getColumnIndex("messageId"));
            long chatId = cursor.getLong(cursor.getColumnIndex(Columns.CHAT_ID));
            int isGroup = cursor.getInt(cursor.getColumnIndex(Columns.IS_GROUP));
            String conversationName = cursor.getString(cursor.getColumnIndex(Columns.NAME));
            String text = cursor.getString(cursor.getColumnIndex("text"));
            // The stored group flag is turned into a boolean by testing whether it is greater than
            // 0.
            PendingNotification pendingNotification = new PendingChatNotification(chatId, messageId, conversationName, null, text, isGroup > 0);
            pending.add(pendingNotification);
        }

        cursor.close();
        return pending;
    }

    public void updateChatNameByCuzzId(long cuzzId, String name, boolean isGroup) {
        final ContentValues values = new ContentValues();
        values.put(Columns.NAME, name);
        // Renames only the row that matches both the id and the group flag.
        db.update(TABLE_NAME, values, String.format("%s = ? AND %s = ?", Columns.CHAT_ID, Columns.IS_GROUP), new String[] { String.valueOf(cuzzId), isGroup ? "1" : "0"});
    }

    /**
     * Synchronises the name of the Chat with the display name based on the Cuzz id, if it is not
     * a group conversation
     */
    public boolean updateChatNamesByCuzzContacts() {
        // For each non-group row, sets the name to the display_name of the friend whose cuzz_id
        // equals the row's chatID. IFNULL keeps the current name when no friend matches. Example:
        // chatID 7 with friend 7 named Ann becomes Ann, while chatID 8 with no friend 8 keeps its
        // name.
        final String query = "UPDATE " + TABLE_NAME + " SET " + Columns.NAME + "=" +
                "IFNULL((SELECT ft." + FriendsDataSource.Columns.DISPLAY_NAME_FRIEND +
                " FROM " + FriendsDataSource.TABLE_NAME + " ft" +
                " WHERE ft." + FriendsDataSource.Columns.CUZZ_ID + "=" + Columns.CHAT_ID + ")" +
                "," + Columns.NAME + ")" +
                " WHERE NOT " + Columns.IS_GROUP;
        boolean success = true;
        try {
            // Any exception from execSQL is caught and reported as false instead of being thrown
            // to the caller.
            db.execSQL(query);
        }
        catch (Exception ex) {
            success = false;
        }
        return success;
    }

    public void updateChatNameByCuzzName(long cuzzId, String displayName) {
        final ContentValues values = new ContentValues();
        values.put(Columns.NAME, displayName);
        // Matches on chatID alone, so group and non-group rows that share this id are both
        // renamed.
        final String whereClause = Columns.CHAT_ID + " = ?";
        final String[] whereArgs = new String[] { String.valueOf(cuzzId) };
        db.update(TABLE_NAME, values, whereClause, whereArgs);
    }
}
