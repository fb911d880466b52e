/*
 * Persists social notifications in four SQLite tables. One row per notification holds its type and
 * unread flag, and child tables hold a contact, icons, and contacts attached to an icon, all
 * linked through foreign_notif_id to the notification row's _id. Each insert method writes the
 * notification row first and uses the returned row id as the key for its child rows. Reading
 * dispatches on the stored type: 10 joins the contact table, 11 joins the icon table, and 12 walks
 * icons and then their contacts to rebuild the matching model subclass. Further methods mark rows
 * read and count unread rows.
 */
package com.valravex.app.persistence;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.valravex.app.managers.DbManager;
import com.valravex.app.model.SocialNotification;
import com.valravex.app.model.SocialNotificationContact;
import com.valravex.app.model.SocialNotificationTrending;
import com.valravex.app.model.SocialNotificationYourockIcon;
import com.valravex.app.model.SocialNotificationYourocks;
import com.torravio.android.utils.logging.LogD;

import java.util.ArrayList;

public class NotificationDataSource {

    private static final String TAG = NotificationDataSource.class.getSimpleName();

    public static final String TABLE_NOTIFICATION_NAME = "NotificationDatabase";
    public static final String TABLE_NOTIFICATION_CONTACT_NAME = "NotificationContactsDatabase";
    public static final String TABLE_NOTIFICATION_YOUROCK_CONTACT_NAME = "NotificationYourockContactsDatabase";
    public static final String TABLE_NOTIFICATION_ICON_NAME = "NotificationIconDatabase";

    /**
     * The autoincrement _id is the key that child rows point to. notification_id is a separate
     * value used for ordering the latest list, and it is filled with the current time when the
     * model carries 0.
     */
    public static final String CREATE_NOTIFICATION_TABLE = "create table " + TABLE_NOTIFICATION_NAME + " ("
            + NotificationColumns._ID + " integer primary key autoincrement, "
            + NotificationColumns.NOTIFICATION_ID + " integer, "
            + NotificationColumns.TYPE + " integer, "
            + NotificationColumns.UNREAD + " integer);";
    public static final String DROP_NOTIFICATION_TABLE = "DROP TABLE IF EXISTS " + TABLE_NOTIFICATION_NAME + ";";

    /**
     * One row per contact notification, linked to its notification row through foreign_notif_id.
     */
    public static final String CREATE_NOTIFICATION_CONTACT_TABLE = "create table " + TABLE_NOTIFICATION_CONTACT_NAME + " ("
            + NotificationContactColumns._ID + " integer primary key autoincrement, "
            + NotificationContactColumns.CONTACT_ID + " integer, "
            + NotificationContactColumns.CONTACT_NAME + " text, "
            + NotificationContactColumns.FOREIGN_NOTIF_ID + " integer, "
            + "FOREIGN KEY(" + NotificationContactColumns.FOREIGN_NOTIF_ID + ") REFERENCES "
            + TABLE_NOTIFICATION_NAME + "(" + NotificationColumns._ID + ")" + ");";
    public static final String DROP_NOTIFICATION_CONTACT_TABLE = "DROP TABLE IF EXISTS " + TABLE_NOTIFICATION_CONTACT_NAME + ";";

    /**
     * Icon rows serve trending notifications, which store one icon, and yourocks notifications,
     * which store one row per icon.
     */
    public static final String CREATE_NOTIFICATION_ICON_TABLE = "create table " + TABLE_NOTIFICATION_ICON_NAME + " ("
            + NotificationIconColumns._ID + " integer primary key autoincrement, "
            + NotificationIconColumns.ICON_ID + " integer, "
            + NotificationIconColumns.FOREIGN_NOTIF_ID + " integer, "
            + "FOREIGN KEY(" + NotificationIconColumns.FOREIGN_NOTIF_ID + ") REFERENCES "
            + TABLE_NOTIFICATION_NAME + "(" + NotificationColumns._ID + ")" + ");";
    public static final String DROP_NOTIFICATION_ICON_TABLE = "DROP TABLE IF EXISTS " + TABLE_NOTIFICATION_ICON_NAME + ";";

    /**
     * Each yourocks contact points both at the notification row and at the specific icon row it
     * belongs to, so the same contact can appear under several icons.
     */
    public static final String CREATE_NOTIFICATION_YOUROCK_CONTACT_TABLE = "create table " + TABLE_NOTIFICATION_YOUROCK_CONTACT_NAME + " ("
            + NotificationYourockContactColumns._ID + " integer primary key autoincrement, "
            + NotificationYourockContactColumns.CONTACT_ID + " integer, "
            + NotificationYourockContactColumns.CONTACT_NAME + " text, "
            + NotificationYourockContactColumns.FOREIGN_NOTIF_ID + " integer, "
            + NotificationYourockContactColumns.FOREIGN_ICON_ID + " integer, "
            + "FOREIGN KEY(" + NotificationYourockContactColumns.FOREIGN_NOTIF_ID + ") REFERENCES "
            + TABLE_NOTIFICATION_NAME + "(" + NotificationColumns._ID + "), "
            + "FOREIGN KEY(" + NotificationYourockContactColumns.FOREIGN_ICON_ID + ") REFERENCES "
            + TABLE_NOTIFICATION_ICON_NAME + "(" + NotificationIconColumns._ID + ")" + ");";
    public static final String DROP_NOTIFICATION_YOUROCK_CONTACT_TABLE = "DROP TABLE IF EXISTS " + TABLE_NOTIFICATION_YOUROCK_CONTACT_NAME + ";";

    /**
     * Obtained once in the constructor from DbManager and used by every method; no method here
     * closes it.
     */
    private SQLiteDatabase db;

    public NotificationDataSource() {
        db = DbManager.getDb();
    }

    public long insertNotificationContact(SocialNotificationContact socialNotificationContact) {
        //Insert notification
        ContentValues contentValues = setNotificationContentValues(socialNotificationContact);
        // insert returns the new _id, or -1 on failure. On -1 no contact row is written and -1 is
        // returned to the caller.
        long idNotification = db.insert(TABLE_NOTIFICATION_NAME, null, contentValues);

        //Insert Contact
        if (idNotification != -1){
            ContentValues notifContactContentValutes = setNotificationContactContentValues(idNotification, socialNotificationContact);
            db.insert(TABLE_NOTIFICATION_CONTACT_NAME, null, notifContactContentValutes);
        }
        return idNotification;
    }

    private ContentValues setNotificationContentValues(SocialNotification socialNotification) {
        ContentValues contentValues = new ContentValues();
        // A notification id of 0 is replaced by System.currentTimeMillis(), so such entries sort
        // by insertion time in getLastestNotifications. A non-zero id is stored as given.
        if(socialNotification.getNotificationId() == 0) {
            contentValues.put(NotificationColumns.NOTIFICATION_ID, System.currentTimeMillis());
        } else {
            contentValues.put(NotificationColumns.NOTIFICATION_ID, socialNotification.getNotificationId());
        }
        contentValues.put(NotificationColumns.TYPE, socialNotification.getType());
        // Every inserted notification starts unread; updateReadNotification later sets the flag to
        // 0.
        contentValues.put(NotificationColumns.UNREAD, 1);

        return contentValues;
    }

    private ContentValues setNotificationContactContentValues(long idNotification, SocialNotificationContact socialNotificationContact) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(NotificationContactColumns.CONTACT_ID, socialNotificationContact.getContactId());
        contentValues.put(NotificationContactColumns.CONTACT_NAME, socialNotificationContact.getContactName());
        // Links the contact row to the notification row's _id, not to its notification_id column.
        contentValues.put(NotificationContactColumns.FOREIGN_NOTIF_ID, idNotification);

        return contentValues;
    }

    public void insertNotificationTrendring(SocialNotificationTrending socialNotificationTrending){
        //Insert notification
        ContentValues contentValues = setNotificationContentValues(socialNotificationTrending);
        long idNotification = db.insert(TABLE_NOTIFICATION_NAME, null, contentValues);

        //Insert icon
        if (idNotification != -1){
            // A trending notification gets exactly one icon row, keyed by the new notification
            // _id. Nothing is written when the notification insert fails.
            ContentValues notifContactContentValutes = setNotificationIconContentValues(idNotification, socialNotificationTrending.getIconId());
            db.insert(TABLE_NOTIFICATION_ICON_NAME, null, notifContactContentValutes);
        }
    }

    private ContentValues setNotificationIconContentValues(long idNotification, long iconId){
        ContentValues contentValues = new ContentValues();
        contentValues.put(NotificationIconColumns.ICON_ID, iconId);
        contentValues.put(NotificationIconColumns.FOREIGN_NOTIF_ID, idNotification);

        return contentValues;
    }


    public void insertNotificationYourocks(SocialNotificationYourocks socialNotificationYourocks){
        //Insert notification
        long idNotification;
        ContentValues contentValues = setNotificationContentValues(socialNotificationYourocks);
        idNotification = db.insert(TABLE_NOTIFICATION_NAME, null, contentValues);

        //Insert icons and their contacts
        if (idNotification != -1){
            // Example: two icons holding three and one contacts produce one notification row, two
            // icon rows and four yourocks contact rows.
            for (int i = 0; i < socialNotificationYourocks.sizeYourockIcon(); i++){
                long idNotificationIcon;
                ContentValues notifContactContentValutes = setNotificationIconContentValues(idNotification, socialNotificationYourocks.getNotificationYourockIcon(i).getIconId());
                idNotificationIcon = db.insert(TABLE_NOTIFICATION_ICON_NAME, null, notifContactContentValutes);

                // If an icon row fails to insert, its contacts are skipped, because they need that
                // icon row's _id as foreign_icon_id. The remaining icons are still written.
                if (idNotificationIcon != -1) {
                    for(int j = 0; j < socialNotificationYourocks.getNotificationYourockIcon(i).sizeYourockContact(); j++){
                        ContentValues notifContactContentValues = setNotificationYourockContactContentValues(idNotification, idNotificationIcon, socialNotificationYourocks.getNotificationYourockIcon(i).getYourockContact(j));
                        db.insert(TABLE_NOTIFICATION_YOUROCK_CONTACT_NAME, null, notifContactContentValues);
                    }
                }
            }
        }
    }

    /**
     * The contact columns come from NotificationContactColumns, whose names
     * NotificationYourockContactColumns inherits, so they match the yourocks contact table.
     */
    private ContentValues setNotificationYourockContactContentValues(long idNotification, long idIcon, SocialNotificationContact socialNotificationContact) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(NotificationContactColumns.CONTACT_ID, socialNotificationContact.getContactId());
        contentValues.put(NotificationContactColumns.CONTACT_NAME, socialNotificationContact.getContactName());
        contentValues.put(NotificationContactColumns.FOREIGN_NOTIF_ID, idNotification);
        contentValues.put(NotificationYourockContactColumns.FOREIGN_ICON_ID, idIcon);

        return contentValues;
    }

    /**
     * Obtiene el listado en orden descendente para notificaciones
     */
    public ArrayList<SocialNotification> getLastestNotifications() {
        // Each notification row adds one entry built by the type-specific loader, so the list has
        // one entry per row in the table. A row whose type is not 10, 11 or 12 adds null.
        ArrayList<SocialNotification> lastestNotification = new ArrayList<>();

        String[] projection = {
                NotificationColumns._ID,
                NotificationColumns.NOTIFICATION_ID,
                NotificationColumns.TYPE
        };

        // Ordered by notification_id descending, not by _id.
        Cursor notificationCursor = db.query(
                TABLE_NOTIFICATION_NAME,
                projection,
                null,
                null,
                null,
                null,
                NotificationColumns.NOTIFICATION_ID + " DESC",
                null
        );

        while (notificationCursor.moveToNext()){
            long actualNotificationId = notificationCursor.getLong(notificationCursor.getColumnIndex(NotificationColumns._ID));
            int type = notificationCursor.getInt(notificationCursor.getColumnIndex(NotificationColumns.TYPE));
            // Each row costs at least one further query, and type 12 costs one query per icon on
            // top of that. N notifications therefore need at least N+1 queries.
            lastestNotification.add(getSocialNotificationByNotificationId(actualNotificationId, type));
        }

        notificationCursor.close();

        return lastestNotification;
    }

    /**
     * Looks the notification up by its table _id, not by notification_id. Returns null when no row
     * matches or when the stored type is unknown.
     */
    public SocialNotification getSocialNotificationByNotificationId(long idNotification) {
        SocialNotification socialNotification = null;
        String projection[] = {
                NotificationColumns._ID,
                NotificationColumns.TYPE
        };
        String selection = NotificationColumns._ID + "=?";
        String[] selectionArgs = { String.valueOf(idNotification) };
        Cursor notificationCursor = db.query(TABLE_NOTIFICATION_NAME, projection, selection, selectionArgs, null, null, null);
        while(notificationCursor.moveToNext()) {
            // The selection is on the unique _id, so this loop runs at most once.
            long actualNotificationId = idNotification;
            int type = notificationCursor.getInt(notificationCursor.getColumnIndex(NotificationColumns.TYPE));
            socialNotification = getSocialNotificationByNotificationId(actualNotificationId, type);
        }
        notificationCursor.close();
        return socialNotification;
    }

    /**
     * Builds the full model for one notification row of the given type. Returns null for an
     * unknown type or when the type-specific query finds no row.
     */
    private SocialNotification getSocialNotificationByNotificationId(long actualNotificationId, int type) {
        SocialNotification socialNotification = null;

        switch (type){
            case 10:
                // SELECT * over this join returns two _id columns. For that reason
                // proccessNotificationContact takes the id from foreign_notif_id rather than _id.
                Cursor specificNotificationCursor = db.rawQuery("SELECT * FROM " + TABLE_NOTIFICATION_NAME +
                        " JOIN " + TABLE_NOTIFICATION_CONTACT_NAME +
                        " ON " + TABLE_NOTIFICATION_NAME + "." + NotificationColumns._ID + "=" + TABLE_NOTIFICATION_CONTACT_NAME + "." + NotificationContactColumns.FOREIGN_NOTIF_ID +
                        " WHERE " + TABLE_NOTIFICATION_NAME + "." + NotificationColumns._ID + "=?",
                        new String[]{String.valueOf(actualNotificationId)});

                // If several contact rows point at the same notification, each one is built and
                // the last one is returned.
                while(specificNotificationCursor.moveToNext()) {
                    SocialNotificationContact socialNotificationContact = proccessNotificationContact(specificNotificationCursor);
                    socialNotification = socialNotificationContact;
                }

                specificNotificationCursor.close();
                break;

            case 12:
                String projection[] = {
                        NotificationColumns._ID,
                        NotificationColumns.NOTIFICATION_ID,
                        NotificationColumns.TYPE,
                        NotificationColumns.UNREAD
                };
                String selection = NotificationColumns._ID + "=?";
                String[] selectionArgs = { String.valueOf(actualNotificationId) };
                // Type 12 reads the notification row on its own, then fetches icons and contacts
                // with separate queries, because each icon can own any number of contacts.
                Cursor yourockNotificationCursor = db.query(TABLE_NOTIFICATION_NAME, projection, selection, selectionArgs, null, null, null);
                while(yourockNotificationCursor.moveToNext()) {
                    SocialNotificationYourocks socialNotificationYourocks = proccessNotificationYourock(yourockNotificationCursor);

                    if (socialNotificationYourocks != null) {
                        String iconSelection = NotificationIconColumns.FOREIGN_NOTIF_ID + "=?";
                        // This _id equals actualNotificationId, since the cursor was selected on
                        // it.
                        String[] iconSelectionArgs = { String.valueOf(yourockNotificationCursor.getLong(yourockNotificationCursor.getColumnIndex(NotificationColumns._ID))) };
                        Cursor iconNotifcationCursor = db.query(TABLE_NOTIFICATION_ICON_NAME, null, iconSelection, iconSelectionArgs, null, null, null);
                        while (iconNotifcationCursor.moveToNext()) {
                            long iconId = iconNotifcationCursor.getLong(iconNotifcationCursor.getColumnIndex(NotificationIconColumns.ICON_ID));
                            String idFriendSelection = NotificationYourockContactColumns.FOREIGN_NOTIF_ID + "=? AND " + NotificationYourockContactColumns.FOREIGN_ICON_ID + "=?";
                            // Contacts are matched on both the notification _id and this icon
                            // row's _id. Contacts under another icon row of the same notification
                            // are therefore excluded.
                            String[] idFriendSelectionArgs = { String.valueOf(iconNotifcationCursor.getLong(iconNotifcationCursor.getColumnIndex(NotificationYourockContactColumns.FOREIGN_NOTIF_ID))),
                                    String.valueOf(iconNotifcationCursor.getLong(iconNotifcationCursor.getColumnIndex(NotificationIconColumns._ID)))};
                            Cursor idFriendCursor = db.query(TABLE_NOTIFICATION_YOUROCK_CONTACT_NAME, null, idFriendSelection, idFriendSelectionArgs, null, null, null);
                            while (idFriendCursor.moveToNext()) {
                                SocialNotificationContact socialNotificationContact = new SocialNotificationContact();
                                socialNotificationContact.setContactId(idFriendCursor.getLong(idFriendCursor.getColumnIndex(NotificationYourockContactColumns.CONTACT_ID)));
                                socialNotificationContact.setContactName(idFriendCursor.getString(idFriendCursor.getColumnIndex(NotificationYourockContactColumns.CONTACT_NAME)));
                                // Each contact is passed together with its icon's icon_id. An icon
                                // row with no contact rows leads to no addYourockIcon call.
                                socialNotificationYourocks.addYourockIcon(iconId, socialNotificationContact.getContactId(), socialNotificationContact.getContactName());
                            }
                            idFriendCursor.close();
                        }
                        iconNotifcationCursor.close();
                    }
                    socialNotification = socialNotificationYourocks;
                }
                yourockNotificationCursor.close();

                break;

            case 11:
                // As with type 10, the joined result has two _id columns, so
                // proccessNotificationTrending reads the id from foreign_notif_id.
                Cursor trendingNotificationCursor = db.rawQuery("SELECT * FROM " + TABLE_NOTIFICATION_NAME +
                        " JOIN " + TABLE_NOTIFICATION_ICON_NAME +
                        " ON " + TABLE_NOTIFICATION_NAME + "." + NotificationColumns._ID + "=" + TABLE_NOTIFICATION_ICON_NAME + "." + NotificationIconColumns.FOREIGN_NOTIF_ID +
                        " WHERE " + TABLE_NOTIFICATION_NAME + "." + NotificationColumns._ID + "=?",
                        new String[]{String.valueOf(actualNotificationId)});

                while(trendingNotificationCursor.moveToNext()) {
                    SocialNotificationTrending socialNotificationTrending = proccessNotificationTrending(trendingNotificationCursor);
                    socialNotification = socialNotificationTrending;
                }

                trendingNotificationCursor.close();

                break;
            default:
                // Unknown types are only logged, and socialNotification stays null.
                LogD.d(TAG, "Tipo no valido en la base de datos de notificaciones");
        }
        return socialNotification;
    }

    private SocialNotificationContact proccessNotificationContact(Cursor specificNotificationCursor) {
        // A null or closed cursor yields null. Otherwise the fields come from the cursor's current
        // row, which the caller must already have positioned with moveToNext.
        if (specificNotificationCursor == null || specificNotificationCursor.isClosed()) {
            return null;
        }

        SocialNotificationContact socialNotificationContact = new SocialNotificationContact();

        socialNotificationContact.setId(specificNotificationCursor.getLong(specificNotificationCursor.getColumnIndex(NotificationContactColumns.FOREIGN_NOTIF_ID)));
        socialNotificationContact.setNotificationId(specificNotificationCursor.getLong(specificNotificationCursor.getColumnIndex(NotificationColumns.NOTIFICATION_ID)));
        socialNotificationContact.setType(specificNotificationCursor.getInt(specificNotificationCursor.getColumnIndex(NotificationColumns.TYPE)));
        // Any non-zero unread value maps to true; rows are written with 1 and cleared to 0.
        socialNotificationContact.setUnread(specificNotificationCursor.getInt(specificNotificationCursor.getColumnIndex(NotificationColumns.UNREAD)) != 0);
        socialNotificationContact.setContactId(specificNotificationCursor.getLong(specificNotificationCursor.getColumnIndex(NotificationContactColumns.CONTACT_ID)));
        socialNotificationContact.setContactName(specificNotificationCursor.getString(specificNotificationCursor.getColumnIndex(NotificationContactColumns.CONTACT_NAME)));

        return socialNotificationContact;
    }

    private SocialNotificationTrending proccessNotificationTrending(Cursor specificNotificationCursor){
        if (specificNotificationCursor == null || specificNotificationCursor.isClosed()){
            return null;
        }

        SocialNotificationTrending socialNotificationTrending = new SocialNotificationTrending();

        socialNotificationTrending.setId(specificNotificationCursor.getLong(specificNotificationCursor.getColumnIndex(NotificationIconColumns.FOREIGN_NOTIF_ID)));
        socialNotificationTrending.setType(specificNotificationCursor.getInt(specificNotificationCursor.getColumnIndex(NotificationColumns.TYPE)));
        socialNotificationTrending.setUnread(specificNotificationCursor.getInt(specificNotificationCursor.getColumnIndex(NotificationColumns.UNREAD)) != 0);
        socialNotificationTrending.setIconId(specificNotificationCursor.getLong(specificNotificationCursor.getColumnIndex(NotificationIconColumns.ICON_ID)));
        socialNotificationTrending.setNotificationId(specificNotificationCursor.getLong(specificNotificationCursor.getColumnIndex(NotificationColumns.NOTIFICATION_ID)));

        return socialNotificationTrending;
    }

    private SocialNotificationYourocks proccessNotificationYourock(Cursor yourockNotificationCursor) {
        if (yourockNotificationCursor == null || yourockNotificationCursor.isClosed()) {
            return null;
        }

        SocialNotificationYourocks socialNotificationYourocks = new SocialNotificationYourocks();

        // This cursor reads the notification table alone, so _id is unambiguous and is used
        // directly.
        socialNotificationYourocks.setId(yourockNotificationCursor.getLong(yourockNotificationCursor.getColumnIndex(NotificationColumns._ID)));
        socialNotificationYourocks.setNotificationId(yourockNotificationCursor.getLong(yourockNotificationCursor.getColumnIndex(NotificationColumns.NOTIFICATION_ID)));
        socialNotificationYourocks.setType(yourockNotificationCursor.getInt(yourockNotificationCursor.getColumnIndex(NotificationColumns.TYPE)));
        socialNotificationYourocks.setUnread(yourockNotificationCursor.getInt(yourockNotificationCursor.getColumnIndex(NotificationColumns.UNREAD)) != 0);

        return socialNotificationYourocks;
    }

    public void updateReadNotification(long idForeign){
        ContentValues args = new ContentValues();
        args.put(NotificationColumns.UNREAD, 0);

        // idForeign is matched against the notification row's _id. That is the value
        // insertNotificationContact returns and the value child rows store as foreign_notif_id.
        String whereClause = NotificationColumns._ID + "=?";
        String[] whereArgs = {String.valueOf(idForeign)};
        db.update(TABLE_NOTIFICATION_NAME, args, whereClause, whereArgs);
    }

    public int countUnreadNotifications() {
        String whereClause = NotificationColumns.UNREAD + "= 1";
        Cursor c = db.query(TABLE_NOTIFICATION_NAME, null, whereClause, null, null, null, null);
        // Counts by loading every matching row and reading getCount; the row contents are not
        // used.
        int result = c.getCount();
        c.close();
        return result;
    }

    public int countUnreadYourocksNotifications() {
        String whereClause = NotificationColumns.TYPE + "= ? AND " + NotificationColumns.UNREAD + "= ?";
        // The type and flag are bound as text. Both columns are declared integer, so SQLite
        // converts the text to a number before comparing, and "12" and "1" match the stored
        // integers.
        String[] whereArgs = {String.valueOf(12), "1"};
        Cursor c = db.query(TABLE_NOTIFICATION_NAME, null, whereClause, whereArgs, null, null, null);
        int result = c.getCount();
        c.close();
        return result;
    }

    /**
     * Always returns an icon carrying iconId, even when no icon row matches; its contact list then
     * stays empty.
     */
    public SocialNotificationYourockIcon getSocialNotificationYourockIconByIconId(long foreignKeyNotif, long iconId) {
        SocialNotificationYourockIcon socialNotificationYourockIcon = new SocialNotificationYourockIcon();
        socialNotificationYourockIcon.setIconId(iconId);
        {
            // Several icon rows of one notification can share an icon_id. Contacts from all of
            // them are merged into the one returned icon.
            String iconSelection = NotificationIconColumns.FOREIGN_NOTIF_ID + "=? AND " + NotificationIconColumns.ICON_ID + "=?";
            String[] iconSelectionArgs = {String.valueOf(foreignKeyNotif), String.valueOf(iconId)};
            Cursor iconNotificationCursor = db.query(TABLE_NOTIFICATION_ICON_NAME, null, iconSelection, iconSelectionArgs, null, null, null);
            while (iconNotificationCursor.moveToNext()) {
                String iconNotificationId = NotificationYourockContactColumns.FOREIGN_NOTIF_ID + "=? AND " + NotificationYourockContactColumns.FOREIGN_ICON_ID + "=?";
                String[] iconNotificationIdArgs = {String.valueOf(foreignKeyNotif),
                        String.valueOf(iconNotificationCursor.getLong(iconNotificationCursor.getColumnIndex(NotificationIconColumns._ID)))};
                // Contacts are keyed by the icon row's _id rather than by icon_id, which is why
                // the icon rows are queried first.
                Cursor idFriendCursor = db.query(TABLE_NOTIFICATION_YOUROCK_CONTACT_NAME, null, iconNotificationId, iconNotificationIdArgs, null, null, null);
                while (idFriendCursor.moveToNext()) {
                    SocialNotificationContact socialNotificationContact = new SocialNotificationContact();
                    socialNotificationContact.setContactId(idFriendCursor.getLong(idFriendCursor.getColumnIndex(NotificationYourockContactColumns.CONTACT_ID)));
                    socialNotificationContact.setContactName(idFriendCursor.getString(idFriendCursor.getColumnIndex(NotificationYourockContactColumns.CONTACT_NAME)));

                    socialNotificationYourockIcon.addYourockContact(new SocialNotificationContact(socialNotificationContact.getContactId(), socialNotificationContact.getContactName()));
                }
                idFriendCursor.close();
            }
            iconNotificationCursor.close();
        }

        return socialNotificationYourockIcon;
    }

    /**
     * Column names are shared between tables. _id from BaseColumns appears in all four tables, and
     * foreign_notif_id is the same string in NotificationContactColumns and
     * NotificationIconColumns.
     */
    private static class NotificationColumns implements BaseColumns {
        public static final String NOTIFICATION_ID = "notification_id";
        public static final String TYPE = "type";
        public static final String UNREAD = "unread";
    }

    private static class NotificationContactColumns implements BaseColumns {
        public static final String CONTACT_ID = "contact_id";
        public static final String CONTACT_NAME = "contact_name";
        public static final String FOREIGN_NOTIF_ID = "foreign_notif_id";
    }

    private static class NotificationIconColumns implements BaseColumns {
        public static final String ICON_ID = "icon_id";
        public static final String FOREIGN_NOTIF_ID = "foreign_notif_id";
    }

    /**
     * Inherits CONTACT_ID, CONTACT_NAME and FOREIGN_NOTIF_ID, so the yourocks contact table reuses
     * the contact table's column names and adds only foreign_icon_id.
     */
    public static class NotificationYourockContactColumns extends NotificationContactColumns{
        public static final String FOREIGN_ICON_ID = "foreign_icon_id";

        public NotificationYourockContactColumns() {
        }
    }

}
