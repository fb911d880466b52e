/*
 * Owns the app's single SQLite database: it builds the schema of chat, friend, group-membership,
 * encryption-key, media, icon, keyword, analytics and notification tables when the database is
 * first created, and rebuilds it on most upgrades. Callers reach the database through the static
 * getDb, which creates one helper from the application-wide context when first called and caches
 * its writable handle, so every caller shares one connection. The two join strings are built for
 * use as the table argument of queries that read chats with their messages, or friends with their
 * group memberships.
 */
package com.valravex.app.managers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torravio.android.utils.state.ContextManager;

public class DbManager extends SQLiteOpenHelper {

    private static final String DB_NAME = "CuzzDatabase";
    /**
     * Raising this number makes the framework call onUpgrade on the next open, so read the rules
     * there before changing it.
     */
    private static final int DB_VERSION = 4;

    private static DbManager sDbManager;

    public DbManager(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Synchronized so that concurrent first calls create only one helper and one writable handle,
     * which later calls reuse from mWritableDatabase. The first call must come after
     * ContextManager holds a context. getWritableDatabase may create or upgrade the file at that
     * point, so the first call can be slow.
     */
    public static synchronized SQLiteDatabase getDb() {

        if (sDbManager == null) {
            sDbManager = new DbManager(ContextManager.get());
        }

        if (sDbManager.mWritableDatabase == null) {
            sDbManager.mWritableDatabase = sDbManager.getWritableDatabase();
        }

        return sDbManager.mWritableDatabase;
    }

    private SQLiteDatabase mWritableDatabase;

    /**
     * Expands to "ChatsTable INNER JOIN ChatMessagesTable on ChatsTable._id =
     * ChatMessagesTable.chatID". Message rows therefore join on the chat's local row id, not on
     * ChatsTable.chatID, and chats with no messages are left out.
     */
    public static final String CHATS_CHATMESSAGES = String.format("%s INNER JOIN %s on %s.%s = %s.%s", "ChatsTable", "ChatMessagesTable", "ChatsTable", "_id", "ChatMessagesTable", "chatID");

    /**
     * Expands to "FriendsDatabase INNER JOIN GroupFriendsDatabase ON FriendsDatabase._id =
     * GroupFriendsDatabase.id_friend". A friend appears once per group it belongs to, and friends
     * in no group are left out.
     */
    public static final String FRIEND_GROUPFRIEND = String.format("%s INNER JOIN %s ON %s.%s = %s.%s", "FriendsDatabase", "GroupFriendsDatabase", "FriendsDatabase", "_id", "GroupFriendsDatabase", "id_friend");

    /**
     * Runs when the database file is first created, and again from onUpgrade after the tables are
     * dropped; the framework wraps it in a transaction. In ChatMessagesTable, UNIQUE messageId
     * with ON CONFLICT REPLACE means that inserting an existing messageId deletes the old row and
     * inserts a new one with a fresh _id.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        //Chat tables
        db.execSQL("CREATE TABLE ChatMessagesTable" +
            " (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
            "messageId INTEGER, " +
            "chatID INTEGER, " +
            "userTo INTEGER, " +
            "userFrom INTEGER, " +
            "date INTEGER, " +
            "state INTEGER, " +
            "read INTEGER, " +
            "notified INTEGER, " +
            "text VARCHAR, " +
            "type INTEGER DEFAULT 0, " +
            "isGroup INTEGER DEFAULT 0, " +
            "UNIQUE ('messageId') ON CONFLICT REPLACE)");

        // Has no uniqueness constraint, so inserting the same chatID twice yields two rows with
        // different _id values.
        db.execSQL("CREATE TABLE ChatsTable" +
            "(" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
            "chatID INTEGER, " +
            "silenced INTEGER, " +
            "name VARCHAR, " +
            "isGroup INTEGER DEFAULT 0)");

        db.execSQL("create table FriendsDatabase (" +
            "_id integer primary key autoincrement, " +
            "cuzz_id integer, " +
            "display_name text, " +
            "status text, " +
            "status_keyword text, " +
            "original_phone text, " +
            "modified_phone text, " +
            "muted integer, " +
            "blocked integer, " +
            "image_url text, " +
            "type integer);");

        // ON DELETE CASCADE removes a friend's memberships when the friend row is deleted, but
        // SQLite applies it only on connections with foreign key enforcement turned on. The UNIQUE
        // pair with IGNORE makes re-adding an existing membership a silent no-op.
        db.execSQL("CREATE TABLE GroupFriendsDatabase (" +
            "_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL, " +
            "id_group INTEGER, " +
            "id_friend INTEGER, " +
            "FOREIGN KEY(id_friend) REFERENCES FriendsDatabase (_id) " +
            "ON DELETE CASCADE, " +
            "UNIQUE (id_group, id_friend) ON CONFLICT IGNORE)");

        db.execSQL("CREATE TABLE EncryptionKeysTable (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
            "key VARCHAR, " +
            "chatId INTEGER, " +
            "start INTEGER, " +
            "expiration INTEGER)");


        // As with messages, a second media row for the same messageId replaces the earlier one and
        // gets a fresh _id.
        db.execSQL("CREATE TABLE ChatMediaFileTable (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
            "messageId INTEGER, " +
            "mediaPath VARCHAR, " +
            "mediaMimeType VARCHAR, " +
            "UNIQUE ('messageId') ON CONFLICT REPLACE)");

        //icon tables
        db.execSQL("CREATE TABLE IconsTable (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
            "iconId VARCHAR, " +
            "artist VARCHAR," +
            "type VARCHAR," +
            "iconPath VARCHAR," +
            "soundPath VARCHAR, " +
            "lastUsed INTEGER DEFAULT 0, " +
            "downloaded INTEGER DEFAULT 0, " +
            "private INTEGER DEFAULT 0)");


        db.execSQL("CREATE TABLE KeywordsTable (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
            "iconId INTEGER, " +
            "language VARCHAR," +
            "keyword VARCHAR, " +
            "keywordSimple VARCHAR)");

        db.execSQL("CREATE TABLE AnalyticsTable (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
            "idEvent INTEGER, " +
            "keyword INTEGER, " +
            "idIcon INTEGER, " +
            "page INTEGER, " +
            "globalPosition INTEGER, " +
            "state INTEGER)");

        //notification tables
        db.execSQL("create table NotificationDatabase (" +
            "_id integer primary key autoincrement, " +
            "notification_id integer, " +
            "type integer, " +
            "unread integer);");

        // foreign_notif_id points at NotificationDatabase._id, and no cascade is declared, so a
        // child row stays if its parent row is deleted.
        db.execSQL("create table NotificationContactsDatabase (" +
            "_id integer primary key autoincrement, " +
            "contact_id integer, " +
            "contact_name text, " +
            "foreign_notif_id integer, " +
            "FOREIGN KEY(foreign_notif_id) REFERENCES " +
            "NotificationDatabase(_id));");

        db.execSQL("create table NotificationIconDatabase (" +
            "_id integer primary key autoincrement, " +
            "icon_id integer, " +
            "foreign_notif_id integer, " +
            "FOREIGN KEY(foreign_notif_id) REFERENCES " +
            "NotificationDatabase(_id));");

        // Refers to two parents, a notification row and a NotificationIconDatabase row, so this
        // table must be created after both of them.
        db.execSQL("create table NotificationYourockContactsDatabase (" +
            "_id integer primary key autoincrement, " +
            "contact_id integer, " +
            "contact_name text, " +
            "foreign_notif_id integer, " +
            "foreign_icon_id integer, " +
            "FOREIGN KEY(foreign_notif_id) REFERENCES " +
            "NotificationDatabase(_id), " +
            "FOREIGN KEY(foreign_icon_id) REFERENCES " +
            "NotificationIconDatabase(_id));");
    }

    /**
     * Any move except from 4 to 5 drops every table and rebuilds the schema through onCreate,
     * which loses all stored rows; the one step from 4 to 5 changes nothing. The drop list must
     * name every table that onCreate makes, because its CREATE TABLE statements have no IF NOT
     * EXISTS and would fail on a leftover table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if ((newVersion != 5) || (oldVersion != 4)) {
            db.execSQL("DROP TABLE IF EXISTS ChatMessagesTable;");
            db.execSQL("DROP TABLE IF EXISTS ChatsTable;");
            db.execSQL("DROP TABLE IF EXISTS FriendsDatabase;");
            db.execSQL("DROP TABLE IF EXISTS GroupFriendsDatabase;");
            db.execSQL("DROP TABLE IF EXISTS EncryptionKeysTable;");
            db.execSQL("DROP TABLE IF EXISTS ChatMediaFileTable;");
            db.execSQL("DROP TABLE IF EXISTS IconsTable;");
            db.execSQL("DROP TABLE IF EXISTS KeywordsTable;");
            db.execSQL("DROP TABLE IF EXISTS AnalyticsTable;");
            db.execSQL("DROP TABLE IF EXISTS NotificationDatabase;");
            db.execSQL("DROP TABLE IF EXISTS NotificationContactsDatabase;");
            db.execSQL("DROP TABLE IF EXISTS NotificationIconDatabase;");
            db.execSQL("DROP TABLE IF EXISTS NotificationYourockContactsDatabase;");
            onCreate(db);
        }
   }
}
