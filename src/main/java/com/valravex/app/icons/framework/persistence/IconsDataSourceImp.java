/*
 * Stores icons in an SQLite table and reads them back, using a database handle that is fetched
 * lazily. save inserts only icons whose server id is not yet stored, and for icons already stored
 * it updates the downloaded flag when it differs. Listing methods go through paged getIcons
 * helpers, which turn a 1-based page into an SQLite LIMIT clause. Keyword searches join the
 * keywords table on the local row id and match the simplified keyword by prefix. Every query
 * result becomes a DbIcon through createDbIcon.
 */
package com.valravex.app.icons.framework.persistence;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.valravex.app.icons.domain.persistence.LanguageManager;
import com.valravex.app.icons.framework.model.DbIcon;
import com.valravex.app.managers.DbManager;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class IconsDataSourceImp implements IconsDataSource {
    public static final String TABLE_NAME = "IconsTable";
    /**
     * _ID is the local autoincrement row id, and Columns.ID holds the server-side icon id as text.
     * LAST_USED, DOWNLOADED and PRIVATE default to 0. A LAST_USED of 0 means the icon was never
     * used, which is what getRecentIconsByDateDesc filters out.
     */
    public static final String CREATE_TABLE =
        "CREATE TABLE " + TABLE_NAME + " ("
            + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " + 
            Columns.ID + " VARCHAR, " +
            Columns.ARTIST + " VARCHAR,"
            + Columns.TYPE + " VARCHAR,"
            + Columns.ICON_PATH + " VARCHAR,"
            + Columns.SOUND_PATH + " VARCHAR, "
            + Columns.LAST_USED + " INTEGER DEFAULT 0, "
            + Columns.DOWNLOADED + " INTEGER DEFAULT 0, "
            + Columns.PRIVATE + " INTEGER DEFAULT 0)";
    public static final String DROP_TABLE = "DROP TABLE IF EXISTS "+TABLE_NAME+";";
    private SQLiteDatabase db;

    @Inject
    public IconsDataSourceImp() {
    }

    /**
     * Asks DbManager for the handle on first use and reuses the cached one afterwards.
     */
    private SQLiteDatabase getDb() {
        if (db == null) {
            db = DbManager.getDb();
        }
        return db;
    }

    @Override
    public void save(List<DbIcon> icons) {
        // All inserts share one transaction. setTransactionSuccessful is reached only after the
        // whole loop, so if any insert throws, endTransaction in the finally block rolls back
        // every insert from this call. For icons already stored, the DbIcon id is left as it was.
        getDb().beginTransaction();
        try {
            for (DbIcon dbIcon : icons) {
                if (!existsIcon(dbIcon)) {                
                    long id = saveIcon(dbIcon);
                    dbIcon.setId(id);
                } 
            }
            getDb().setTransactionSuccessful();
        } finally {
            getDb().endTransaction();
        }
    }

    /**
     * Besides answering whether the server id exists, this has a side effect. If the stored
     * downloaded flag differs from the icon's, it rewrites that flag on every row with that server
     * id. For example, stored 0 and isDownloaded() true leads to an update to 1.
     */
    private boolean existsIcon(DbIcon dbIcon) {
        Cursor c = getDb().query(TABLE_NAME, null, Columns.ID + "=?", new String[] { dbIcon.getIconId() }, null, null,
                                 null);
        boolean exists = c.moveToFirst();
        if (exists) {
            if ((c.getInt(c.getColumnIndex(Columns.DOWNLOADED)) > 0) != dbIcon.isDownloaded()) {
                // Stored downloaded flag differs, update it
                ContentValues cv = new ContentValues();
                cv.put(Columns.DOWNLOADED, dbIcon.isDownloaded() ? 1 : 0);
                getDb().update(IconsDataSourceImp.TABLE_NAME, cv, Columns.ID + "= ?",
                               new String[] { dbIcon.getIconId()});
            }
        }
        c.close();
        return exists;
    }

    /**
     * Returns the new local row id, and insertOrThrow throws instead of returning -1 when the
     * insert fails. LAST_USED is not written, so a new row starts at the default 0.
     */
    @Override
    public long saveIcon(DbIcon dbIcon) {
        ContentValues values = new ContentValues();
        values.put(Columns.ID, dbIcon.getIconId());
        values.put(Columns.ARTIST, dbIcon.getArtist());
        values.put(Columns.TYPE, dbIcon.getType());
        values.put(Columns.ICON_PATH, dbIcon.getIconPath());
        values.put(Columns.SOUND_PATH, dbIcon.getSoundPath());
        values.put(Columns.DOWNLOADED, dbIcon.isDownloaded() ? 1 : 0);
        values.put(Columns.PRIVATE, dbIcon.isPrivate());
        return getDb().insertOrThrow(TABLE_NAME, null, values);
    }
    
    /**
     * Updates every row with this server id; if no row matches, nothing happens.
     */
    @Override
    public void setPrivateIcon(String icon_id,boolean private_icon) {
        ContentValues values = new ContentValues();
        values.put(Columns.PRIVATE, private_icon);
        getDb().update(TABLE_NAME, values, Columns.ID + "=?", new String[]{icon_id});
    }
    
    /**
     * Type is bound as a string parameter. Rows come back in insertion order, meaning ascending
     * local id.
     */
    @Override
    public List<DbIcon> getIcons(int page, int pageSize, int type) {
        return getIcons(Columns.TYPE + "=?", new String[] { String.valueOf(type) }, BaseColumns._ID, page, pageSize);
    }

    /**
     * Like getIcons, but only rows whose downloaded flag is 0.
     */
    @Override
    public List<DbIcon> getPublicIcons(int page, int pageSize, int type) {
        return getIcons(Columns.TYPE + "=? AND " + Columns.DOWNLOADED + "=0", new String[] {
            String.valueOf(type) }, BaseColumns._ID, page, pageSize);
    }
    
    /**
     * Not paged; the result has one entry per matching keyword row.
     */
    @Override
    public List<DbIcon> getIconsByKey(int typeBasic,int typeSound, String key, LanguageManager languageManager) {
        return getIcons(typeBasic,typeSound, key, languageManager);
    }

    /**
     * Only icons with a non-zero last-used value, most recent first.
     */
    @Override
    public List<DbIcon> getRecentIconsByDateDesc(int page, int pageSize) {
        return getIcons(Columns.LAST_USED + " <> 0", null, Columns.LAST_USED + " DESC", page, pageSize);
    }

    /**
     * Sorted by type descending, then by newest row first within each type.
     */
    @Override
    public List<DbIcon> getDownloadedIcons(int page, int pageSize) {
        return getIcons(Columns.DOWNLOADED + "=1", null, Columns.TYPE + " DESC, "+BaseColumns._ID+ " DESC", page,
                        pageSize);
    }

    /**
     * Not paged; results are ordered by simplified keyword.
     */
    @Override
    public List<DbIcon> getDownloadedIconsByKey(String key) {
        return getIcons(key);
    }

    /**
     * Looks up by the local row id; returns null when there is no match.
     */
    @Override
    public DbIcon findIconById(long id) {
        return getIcon(BaseColumns._ID + "=?", new String[] { String.valueOf(id) }, null);
    }

    /**
     * Looks up by the server id; returns the first matching row, or null.
     */
    @Override
    public DbIcon findIconByServerId(String iconId) {
        return getIcon(Columns.ID + "=?", new String[] { iconId }, null);
    }

    /**
     * page is 1-based. For example, page 3 with pageSize 20 gives skip 40 and the limit "40,20",
     * which SQLite reads as offset 40, count 20.
     */
    private List<DbIcon> getIcons(String selection, String[] selectionArgs, String orderBy, int page, int pageSize) {
        int skip = (page - 1) * pageSize;
        String limit = skip + "," + pageSize;
        return getIcons(selection, selectionArgs, orderBy, limit);
    }

    /**
     * A null selection returns all rows, and the limit string is passed as the LIMIT clause.
     * Columns are read by name, so the projection must include every column that createDbIcon
     * reads.
     */
    private List<DbIcon> getIcons(String selection, String[] selectionArgs, String orderBy, String limit) {
        Cursor c =
            getDb().query(TABLE_NAME, null, selection, selectionArgs, null, null, orderBy,
                          limit);
        List<DbIcon> icons = new ArrayList<DbIcon>();
        while (c.moveToNext()) {
            icons.add(createDbIcon(c));
        }
        c.close();
        return icons;
    }

    /**
     * Inner join: an icon is returned once for each keyword row that matches, so the same icon can
     * appear more than once. Both tables have _id and iconId columns, so every selected column is
     * qualified. The result columns still carry the bare names that createDbIcon looks up. The key
     * is matched as a prefix (key + "%") with SQLite LIKE, which ignores ASCII case, and any % or
     * _ inside key acts as a wildcard.
     */
    private List<DbIcon> getIcons(int typeBasic,int typeSound, String key, LanguageManager languageManager) {
        int language = languageManager.getCurrentLanguage().getCode();
        String sql =
            "SELECT " + TABLE_NAME + "." + BaseColumns._ID + ", " + TABLE_NAME + "." + Columns.ID + ", " + TABLE_NAME +
            "." + Columns.ARTIST + ", " + TABLE_NAME + "." + Columns.TYPE + ", " + TABLE_NAME + "." + Columns.ICON_PATH +
            ", " + TABLE_NAME + "." + Columns.SOUND_PATH + ", " + TABLE_NAME + "." + Columns.DOWNLOADED + ", "
                + TABLE_NAME + "." + Columns.PRIVATE
            + " FROM " + TABLE_NAME + " JOIN " + KeywordsDataSourceImp.TABLE_NAME
            + " ON " + TABLE_NAME + "." + BaseColumns._ID + " = "
            + KeywordsDataSourceImp.TABLE_NAME + "." + KeywordsDataSourceImp.Columns.ICON_ID
            + " WHERE " + "("+TABLE_NAME + "." + Columns.TYPE + " =  ?" + " OR " +TABLE_NAME + "." + Columns.TYPE +" =  ?"+" )" 
            + " AND "
            + KeywordsDataSourceImp.TABLE_NAME + "." + KeywordsDataSourceImp.Columns.LANGUAGE + " = ?" + " AND "
            + KeywordsDataSourceImp.TABLE_NAME + "." + KeywordsDataSourceImp.Columns.KEYWORD_SIMPLE + " LIKE ?";

        // Arguments follow placeholder order: basic type, sound type, current language code, key
        // prefix.
        Cursor c =
            getDb().rawQuery(sql,
                             new String[] { String.valueOf(typeBasic),
                                            String.valueOf(typeSound),
                                            String.valueOf(language),
                                            key+"%" });
        List<DbIcon> icons = new ArrayList<DbIcon>();
        while (c.moveToNext()) {
            DbIcon dbIcon = createDbIcon(c);
            icons.add(dbIcon);
        }
        c.close();
        return icons;
    }
    
    /**
     * Has no language filter, so an icon can appear once for each language whose simplified
     * keyword matches. The downloaded flag is bound as the string "1".
     */
    private List<DbIcon> getIcons(String key) {
        String sql =
            "SELECT " + TABLE_NAME + "." + BaseColumns._ID + ", " + TABLE_NAME + "." + Columns.ID + ", " + TABLE_NAME +
            "." + Columns.ARTIST + ", " + TABLE_NAME + "." + Columns.TYPE + ", " + TABLE_NAME + "." + Columns.ICON_PATH +
            ", " + TABLE_NAME + "." + Columns.SOUND_PATH + ", " + TABLE_NAME + "." + Columns.DOWNLOADED + ", "+ TABLE_NAME + "." + Columns.PRIVATE
            + " FROM " + TABLE_NAME + " JOIN " + KeywordsDataSourceImp.TABLE_NAME
            + " ON " + TABLE_NAME + "." + BaseColumns._ID + " = "
            + KeywordsDataSourceImp.TABLE_NAME + "." + KeywordsDataSourceImp.Columns.ICON_ID
            + " WHERE " 
            +TABLE_NAME + "." + Columns.DOWNLOADED + " = ?"

            + " AND "
            + KeywordsDataSourceImp.TABLE_NAME + "." + KeywordsDataSourceImp.Columns.KEYWORD_SIMPLE + " LIKE ?"
            + " ORDER BY" + " " + KeywordsDataSourceImp.Columns.KEYWORD_SIMPLE + " ASC";

        Cursor c =
            getDb().rawQuery(sql,
                             new String[] { "1",
                                            key+"%" });
        List<DbIcon> icons = new ArrayList<DbIcon>();
        while (c.moveToNext()) {
            icons.add(createDbIcon(c));
        }
        c.close();
        return icons;
    }

    /**
     * Asks for a single row with limit "1"; returns null when the list is empty.
     */
    private DbIcon getIcon(String selection, String[] selectionArgs, String orderBy) {
        List<DbIcon> icons = getIcons(selection, selectionArgs, orderBy, "1");
        return icons.size() > 0 ? icons.get(0) : null;
    }

    /**
     * Updates by local row id. A non-zero value puts the icon into getRecentIconsByDateDesc, and 0
     * takes it out.
     */
    @Override
    public void setLastUsed(long id, long lastUsed) {
        ContentValues values = new ContentValues();
        values.put(Columns.LAST_USED, lastUsed);
        getDb().update(TABLE_NAME, values, BaseColumns._ID + "=?", new String[] { String.valueOf(id) });
    }

    /**
     * Deletes every row with this server id; only this table is touched.
     */
    @Override
    public void deleteIconByIconId(String idIcon) {
        getDb().delete(TABLE_NAME,Columns.ID+ "= ?",new String[]{idIcon});        
    }

    /**
     * Looks columns up by name, so this works for both the plain table query and the joined select
     * list. A stored flag greater than 0 becomes true. LAST_USED is not read.
     */
    private DbIcon createDbIcon(Cursor c) {
        DbIcon icon = new DbIcon();
        icon.setId(c.getLong(c.getColumnIndex(BaseColumns._ID)));
        icon.setIconId(c.getString(c.getColumnIndex(Columns.ID)));
        icon.setArtist(c.getString(c.getColumnIndex(Columns.ARTIST)));
        icon.setType(c.getInt(c.getColumnIndex(Columns.TYPE)));
        icon.setIconPath(c.getString(c.getColumnIndex(Columns.ICON_PATH)));
        icon.setSoundPath(c.getString(c.getColumnIndex(Columns.SOUND_PATH)));
        icon.setDownloaded(c.getInt(c.getColumnIndex(Columns.DOWNLOADED)) > 0);
        icon.setPrivate(c.getInt(c.getColumnIndex(Columns.PRIVATE)) > 0);
        return icon;
    }
    
    /**
     * ID is the server-side id string, not the local _ID. The keywords table uses the same column
     * name "iconId", which is why the joins qualify their columns.
     */
    public interface Columns extends BaseColumns {
        String ID = "iconId";
        String ARTIST = "artist";
        String TYPE = "type";
        String ICON_PATH = "iconPath";
        String SOUND_PATH = "soundPath";
        String LAST_USED = "lastUsed";
        String DOWNLOADED = "downloaded";
        String PRIVATE = "private";
    }

    /**
     * Because of the inner join, an icon is found only if it has at least one keyword row. Returns
     * the first joined row, or null if there is none.
     */
    @Override
    public DbIcon getIconsById(String iconId) {
       String sql =
           "SELECT " + TABLE_NAME + "." + BaseColumns._ID + ", " + TABLE_NAME + "." + Columns.ID + ", " + TABLE_NAME +
           "." + Columns.ARTIST + ", " + TABLE_NAME + "." + Columns.TYPE + ", " + TABLE_NAME + "." + Columns.ICON_PATH +
           ", " + TABLE_NAME + "." + Columns.SOUND_PATH + ", " + TABLE_NAME + "." + Columns.DOWNLOADED + ", "+ TABLE_NAME + "." + Columns.PRIVATE
           + " FROM " + TABLE_NAME + " JOIN " + KeywordsDataSourceImp.TABLE_NAME
           + " ON " + TABLE_NAME + "." + BaseColumns._ID + " = "
           + KeywordsDataSourceImp.TABLE_NAME + "." + KeywordsDataSourceImp.Columns.ICON_ID
           + " WHERE " 
           + TABLE_NAME + "." + Columns.ID + " = ?";

       Cursor c =
           getDb().rawQuery(sql,
                            new String[] { iconId });
       DbIcon result = null;
       if (c.moveToNext()) {
           result = createDbIcon(c);
       }
       c.close();
       return result;

    }


}
