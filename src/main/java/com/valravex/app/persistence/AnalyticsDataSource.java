/*
 * Keeps analytics icon events in a SQLite table where each row is tagged "Ready" or "Standby".
 * saveAnalytic picks the tag from the row count before inserting. getAnalytics reads only Ready
 * rows, deleteAnalytic removes them, and updateAnalytic then promotes the oldest Standby rows to
 * Ready. The number 30 caps both how many rows saveAnalytic marks Ready and how many
 * updateAnalytic promotes in one call. All methods share the database handle taken from DbManager
 * when the object is built.
 */
package com.valravex.app.persistence;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.valravex.app.managers.DbManager;
import com.valravex.app.model.AnalyticIconModel;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsDataSource
{
    public static final String TABLE_NAME = "AnalyticsTable";
    
    /**
     * STATE is declared INTEGER but receives the strings "Ready" and "Standby"; SQLite keeps them
     * as text because they cannot convert to a number, and every filter in this class compares
     * against the same strings.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" +
            Columns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
            Columns.EVENT_ID + " INTEGER, " +
            Columns.KEYWORD + " INTEGER, " +
            Columns.ICON_ID + " INTEGER, " +
            Columns.PAGE + " INTEGER, " +
            Columns.GLOBAL_POSITION + " INTEGER, " +
            Columns.STATE + " INTEGER)";
    
    public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME + ";";
    
    private SQLiteDatabase db = DbManager.getDb();
    
    /**
     * Row count seen by the last saveAnalytic call and the value it returns, so a null argument
     * returns the count from the previous call, or 0 on a new instance.
     */
    private long countAnalytic = 0;
    
    
    public long saveAnalytic(AnalyticIconModel analytic)
    {
        if (analytic != null)
        {
            // The count covers every row, Ready and Standby alike, and is taken before the insert:
            // with 29 rows the new row is Ready, with 30 or more it is Standby.
            countAnalytic = countNumAnalytics();
            ContentValues values = new ContentValues();
            values.put(Columns.EVENT_ID, analytic.getIdEvent());
            values.put(Columns.KEYWORD, analytic.getKeyword());
            values.put(Columns.ICON_ID, analytic.getIdIcon());
            values.put(Columns.PAGE, analytic.getPage());
            values.put(Columns.GLOBAL_POSITION, analytic.getGlobalPosition());
            values.put(Columns.STATE, countAnalytic < 30 ? "Ready" : "Standby");
            
            db.insert(TABLE_NAME, null, values);
        }
        return countAnalytic;
    }
    
    /**
     * Removes every Ready row and leaves Standby rows for updateAnalytic to promote.
     */
    public void deleteAnalytic()
    {
        String where = Columns.STATE + "= ?";
        String[] args = new String[]{"Ready"};
        
        db.delete(TABLE_NAME, where, args);
    }
    
    /**
     * Promotes at most 30 Standby rows to Ready, lowest _id first as getNewAnalytics returns them.
     * The loop walks the whole list but only updates while the counter is below 30. The limit
     * counts only rows promoted in this call, not rows that are already Ready.
     */
    public void updateAnalytic()
    {
        int numStatistics = 0;
        List<Integer> idList = getNewAnalytics();
        ContentValues values = new ContentValues();
        values.put(Columns.STATE, "Ready");
        for (int id: idList)
        {
            if (numStatistics < 30)
            {
                // Repeating the Standby test in the where clause leaves alone any row whose state
                // changed after the id list was read.
                String where = Columns.STATE + "= ? AND " + Columns._ID + "= ?";
                String[] args = new String[]{"Standby", String.valueOf(id)};
                
                db.update(TABLE_NAME, values, where, args);
                numStatistics++;
            }
        }
    }
    
    /**
     * Returns the number of rows in any state, or 0 when the table is empty because moveToFirst
     * fails.
     */
    private long countNumAnalytics()
    {
        long countAnalytic = 0;
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
        
        if (cursor.moveToFirst())
        {
            countAnalytic = cursor.getCount();
        }
        
        if (cursor != null)
        {
            cursor.close();
        }
        
        return countAnalytic;
    }
    
    /**
     * Reads every Ready row into a model, with column indexes 0 to 4 following the order of the
     * columns array; all values are read with getString, so the integer columns reach the model as
     * text.
     */
    public List<AnalyticIconModel> getAnalytics()
    {
        List<AnalyticIconModel> analyticIconModelList = new ArrayList<>();
        
        String[] columns = new String[]{Columns.EVENT_ID, Columns.KEYWORD, Columns.ICON_ID, Columns.PAGE,
                Columns.GLOBAL_POSITION};
        
        String where = Columns.STATE + " = ?";
        String[] args = new String[]{"Ready"};
        
        Cursor cursor = db.query(TABLE_NAME, columns, where, args, null, null, null);
        
        while (cursor.moveToNext())
        {
            AnalyticIconModel analytic = new AnalyticIconModel();
            analytic.setIdEvent(cursor.getString(0));
            analytic.setKeyword(cursor.getString(1));
            analytic.setIdIcon(cursor.getString(2));
            analytic.setPage(cursor.getString(3));
            analytic.setGlobalPosition(cursor.getString(4));
            analyticIconModelList.add(analytic);
        }
        
        if (cursor != null)
        {
            cursor.close();
        }
        
        return analyticIconModelList;
    }
    
    /**
     * Returns the _id of every Standby row in ascending order, which for an AUTOINCREMENT key is
     * insertion order.
     */
    private List<Integer> getNewAnalytics()
    {
        List<Integer> idList = new ArrayList<>(); //lista de los id de estadisticas con estado "Standby"
        
        String[] columns = new String[]{Columns._ID};
        
        String where = Columns.STATE + " = ?";
        String[] args = new String[]{"Standby"};
        String orderBy = Columns._ID;  //Order low States ID first
        
        Cursor cursor = db.query(TABLE_NAME, columns, where, args, null, null, orderBy);
        
        while (cursor.moveToNext())
        {
            idList.add(cursor.getInt(0));
        }
        
        if (cursor != null)
        {
            cursor.close();
        }
        
        return idList;
    }
    
    /**
     * _ID repeats the BaseColumns value "_id".
     */
    public interface Columns extends BaseColumns
    {
        String _ID = "_id";
        String EVENT_ID = "idEvent";
        String KEYWORD = "keyword";
        String ICON_ID = "idIcon";
        String PAGE = "page";
        String GLOBAL_POSITION = "globalPosition";
        String STATE = "state";
    }
}
