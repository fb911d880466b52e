/*
 * Stores the path and MIME type of a media file for each chat message id, in a SQLite table that
 * holds one row per message id. saveMediaFileMessage looks the message up through
 * getMediaFileMessage and then either inserts a row or rewrites the path and type in place.
 * getMediaFileMessage builds the model from the cursor through processMediaFileMessage. The
 * database handle comes from DbManager in the constructor.
 */
package com.valravex.app.persistence;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.valravex.app.managers.DbManager;
import com.valravex.app.model.ChatMediaFileMessage;

public class ChatMediaFileMessageDataSource
{
    public static final String TABLE_NAME = "ChatMediaFileTable";
    
    private SQLiteDatabase db;
    
    /**
     * UNIQUE on messageId with ON CONFLICT REPLACE makes an insert for an existing messageId
     * delete the old row and add the new one, so one message never has two rows.
     */
    public static final String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    Columns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    Columns.MESSAGE_ID + " INTEGER, " +
                    Columns.MEDIA_PATH + " VARCHAR, " +
                    Columns.MEDIA_MIMETYPE + " VARCHAR, " +
                    "UNIQUE ('" + Columns.MESSAGE_ID  + "') ON CONFLICT REPLACE" + ")";
    
    public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME + ";";
    
    public ChatMediaFileMessageDataSource()
    {
        db = DbManager.getDb();
    }
    
    public interface Columns extends BaseColumns
    {
        String MESSAGE_ID = "messageId";
        String MEDIA_PATH = "mediaPath";
        String MEDIA_MIMETYPE = "mediaMimeType";
    }
    
    
    /**
     * Both branches store the same path and type, so two calls with one messageId leave a single
     * row holding the latest values; a null path or type is stored as NULL.
     */
    public void saveMediaFileMessage(long messageId, String pathMediaFile, String mimetypeMediaFile)
    {
        ChatMediaFileMessage oldMessage = getMediaFileMessage(messageId);
        ContentValues values;
        
        if (oldMessage == null)   //Insertar un nuevo mensaje
        {
            values = new ContentValues();
            values.put(Columns.MESSAGE_ID, messageId);
            values.put(Columns.MEDIA_PATH, pathMediaFile);
            values.put(Columns.MEDIA_MIMETYPE, mimetypeMediaFile);
            
            db.insert(TABLE_NAME, null, values);
        }
        else   //Actualizar el mensaje si existe
        {
            values = new ContentValues();
            values.put(Columns.MEDIA_PATH, pathMediaFile);
            values.put(Columns.MEDIA_MIMETYPE, mimetypeMediaFile);
            // The update matches on messageId rather than _id, and the unique constraint keeps
            // that to one row.
            db.update(TABLE_NAME, values, Columns.MESSAGE_ID + " = ?", new String[]{String.valueOf(oldMessage.getMessageId())});
        }
    }
    
    /**
     * Returns null when no row has this messageId.
     */
    public ChatMediaFileMessage getMediaFileMessage(long messageId)
    {
        ChatMediaFileMessage mediaFileMessage = null;
        
        Cursor cursor = db.query(TABLE_NAME, null, Columns.MESSAGE_ID + " = ?",
                new String[]{String.valueOf(messageId)}, null, null, null);
        
        if (cursor.moveToFirst())
        {
            mediaFileMessage = processMediaFileMessage(cursor);
        }
        if (cursor != null)
        {
            cursor.close();
        }
        
        return mediaFileMessage;
    }
    
    /**
     * Reads the current cursor row by column name, so it works with any query that includes these
     * three columns; the local _id is not copied into the model.
     */
    private ChatMediaFileMessage processMediaFileMessage(Cursor cursor)
    {
        ChatMediaFileMessage mediaFileMessage = new ChatMediaFileMessage();
        
        mediaFileMessage.setMessageId(cursor.getLong(cursor.getColumnIndex(Columns.MESSAGE_ID)));
        mediaFileMessage.setPathFile(cursor.getString(cursor.getColumnIndex(Columns.MEDIA_PATH)));
        mediaFileMessage.setMimeTypeFile(cursor.getString(cursor.getColumnIndex(Columns.MEDIA_MIMETYPE)));
        
        return mediaFileMessage;
    }
}
