/*
 * Keeps chat messages in a SQLite table keyed both by a local _id and by a unique messageId.
 * saveMessage and updateMessage look a message up by messageId and then either insert it or update
 * the existing row. The read methods turn rows into models through processMessage, which drops
 * rows with empty text unless the message comes from the server. Rows whose chat id is
 * SET_PHRASES_ID hold set phrases rather than a conversation. Two bulk statements switch the user
 * columns between friend _id values and cuzz_id values, using the FriendsDatabase table.
 */
package com.valravex.app.persistence;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.valravex.app.managers.DbManager;
import com.valravex.app.managers.PreferencesManager;
import com.valravex.app.model.ChatMessage;

import java.util.ArrayList;
import java.util.List;

public class ChatMessagesDataSource
{
    /**
     * Chat id that marks set-phrase rows, used by getSetPhrases.
     */
    public static final int SET_PHRASES_ID = -1;
    
    public static final String TABLE_NAME = "ChatMessagesTable";
    
    private SQLiteDatabase db;
    
    /**
     * READ, NOTIFIED and IS_GROUP hold 0 or 1. Because messageId is unique with ON CONFLICT
     * REPLACE, inserting a known messageId replaces that row and gives it a new _id.
     */
    public static final String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    Columns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    Columns.ID + " INTEGER, " +
                    Columns.CHAT_ID + " INTEGER, " +
                    Columns.USER_TO + " INTEGER, " +
                    Columns.USER_FROM + " INTEGER, " +
                    Columns.DATE + " INTEGER, " +
                    Columns.STATE + " INTEGER, " +
                    Columns.READ + " INTEGER, " +
                    Columns.NOTIFIED + " INTEGER, " +
                    Columns.TEXT + " VARCHAR, " +
                    Columns.TYPE + " INTEGER DEFAULT 0, " +
                    Columns.IS_GROUP + " INTEGER DEFAULT 0, " +
                    "UNIQUE ('" + Columns.ID + "') ON CONFLICT REPLACE" + ")";
    
    public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME + ";";
    
    public ChatMessagesDataSource()
    {
        db = DbManager.getDb();
    }
    
    public interface Columns extends BaseColumns
    {
        String _ID = "_id";
        String ID = "messageId";
        String CHAT_ID = "chatID";
        String USER_TO = "userTo";
        String USER_FROM = "userFrom";
        String NOTIFIED = "notified";
        String READ = "read";
        String DATE = "date";
        String TEXT = "text";
        String STATE = "state";
        String TYPE = "type";
        String IS_GROUP = "isGroup";
    }
    
    
    /**
     * Returns the local _id of an existing row, or -1 when the message was new, whether or not it
     * was inserted. A new message is stored only if it comes from the server or has text. For a
     * known message only the state can change, and only upward: with stored state 1, an incoming 2
     * updates the row while an incoming 1 or 0 leaves it unchanged.
     */
    public long saveMessage(ChatMessage message)
    {
        long messageId = -1;
        ChatMessage oldMessage = getMessage(message.getMessageId());
        ContentValues values;
        
        if (oldMessage == null)   //Insertar un nuevo mensaje
        {
            if (message.getOrigin() == ChatMessage.ORIGIN_SERVER || !TextUtils.isEmpty(message.getMessage()))
            {
                values = new ContentValues();
                values.put(Columns.ID, message.getMessageId());
                values.put(Columns.USER_TO, message.getTo());
                values.put(Columns.USER_FROM, message.getFrom());
                values.put(Columns.CHAT_ID, message.getChatId());
                values.put(Columns.DATE, message.getDate());
                values.put(Columns.TEXT, message.getMessage());
                values.put(Columns.READ, message.isRead() ? 1 : 0);
                values.put(Columns.NOTIFIED, message.isRead() ? 1 : 0); // Same as READ
                values.put(Columns.STATE, message.getState());
                values.put(Columns.TYPE, message.getType());
                values.put(Columns.IS_GROUP, message.isGroup() ? 1 : 0);
                
                db.insert(TABLE_NAME, null, values);
            }
        }
        else   //Actualizar el mensaje si existe
        {
            messageId = oldMessage.getId();
            if (oldMessage.getState() < message.getState())
            {
                values = new ContentValues();
                values.put(Columns.STATE, message.getState());
                // The stored date is replaced only when the state moves to STATE_SENT, and it
                // takes the incoming message's date.
                if (message.getState() == ChatMessage.STATE_SENT)
                {
                    values.put(Columns.DATE, message.getDate());
                }
                db.update(TABLE_NAME, values, Columns._ID + " = ?", new String[]{String.valueOf(oldMessage.getId())});
            }
        }
        return messageId;
    }
    
    /**
     * Unlike saveMessage, an existing row has its text, read, notified, state and type overwritten
     * without any check, so the state can move backward here. Chat, users, date and group flag are
     * kept.
     */
    public void updateMessage (ChatMessage message)
    {
        ChatMessage oldMessage = getMessage(message.getMessageId());
        ContentValues values;
        
        if (oldMessage == null)   //Insertar un nuevo mensaje
        {
            if (message.getOrigin() == ChatMessage.ORIGIN_SERVER || !TextUtils.isEmpty(message.getMessage()))
            {
                values = setAllValues(message); //Insertamos Todos los valores
                db.insert(TABLE_NAME, null, values);
            }
        }
        else   //Actualizar el mensaje si existe
        {
            values = new ContentValues(); //Mandamos el mensaje ya existe solo lo actualizamos
            values.put(Columns.TEXT, message.getMessage());
            values.put(Columns.READ, message.isRead() ? 1 : 0);
            values.put(Columns.NOTIFIED, message.isRead() ? 1 : 0); // Same as READ
            values.put(Columns.STATE, message.getState());
            values.put(Columns.TYPE, message.getType());
            db.update(TABLE_NAME, values, Columns._ID + " = ?", new String[]{String.valueOf(oldMessage.getId())});
        }
    }
    
    /**
     * Returns every row, set phrases included, in no set order; rows that processMessage drops are
     * skipped.
     */
    public ArrayList<ChatMessage> getAllMessages()
    {
        ArrayList<ChatMessage> result = new ArrayList<>();
        ChatMessage message;
        
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
        while (cursor.moveToNext())
        {
            message = processMessage(cursor);
            if(message != null)
            {
                result.add(message);
            }
        }
        
        if (cursor != null)
        {
            cursor.close();
        }
        
        return result;
    }
    
    /**
     * Builds the full column set for an insert, with the same values the insert branch of
     * saveMessage writes.
     */
    private ContentValues setAllValues(ChatMessage message)
    {
        ContentValues values = new ContentValues();
        values.put(Columns.ID, message.getMessageId());
        values.put(Columns.USER_TO, message.getTo());
        values.put(Columns.USER_FROM, message.getFrom());
        values.put(Columns.CHAT_ID, message.getChatId());
        values.put(Columns.DATE, message.getDate());
        values.put(Columns.TEXT, message.getMessage());
        values.put(Columns.READ, message.isRead() ? 1 : 0);
        values.put(Columns.NOTIFIED, message.isRead() ? 1 : 0); // Same as READ
        values.put(Columns.STATE, message.getState());
        values.put(Columns.TYPE, message.getType());
        values.put(Columns.IS_GROUP, message.isGroup() ? 1 : 0);
        
        return values;
    }
    
    /**
     * Deletes by the local _id from getId, so the model needs the _id that a read from this table
     * put into it.
     */
    public void deleteMessage(ChatMessage message)
    {
        db.delete(TABLE_NAME, Columns._ID + " = ?", new String[]{String.valueOf(message.getId())});
    }
    
    /**
     * Removes every message of the chat; given SET_PHRASES_ID it removes all set phrases.
     */
    public void deleteConversation(long chatId)
    {
        db.delete(TABLE_NAME, Columns.CHAT_ID + " = ?", new String[]{String.valueOf(chatId)});
    }
    
    /**
     * Looks up by messageId, not by the local _id. It also returns null when the row exists but
     * processMessage drops it for empty text, and saveMessage and updateMessage then treat the
     * message as new.
     */
    public ChatMessage getMessage(long id)
    {
        ChatMessage message = null;
        
        Cursor cursor = db.query(TABLE_NAME, null, Columns.ID + " = ?",
                new String[]{String.valueOf(id)}, null, null, null);
        
        if (cursor.moveToFirst())
        {
            message = processMessage(cursor);
        }
        if (cursor != null)
        {
            cursor.close();
        }
        
        return message;
    }
    
    /**
     * Returns up to limit newest messages of the chat, oldest first. With limit 20 and 25 stored
     * rows, the query returns the 20 highest _id values, getMessagesFromCursor reverses them, and
     * because the list reaches 20 a TYPE_BUTTON_OLD_MESSAGE entry goes to index 0. The test
     * compares the filtered count with the limit, so exactly 20 rows also get that entry, while
     * rows dropped by processMessage can keep it off.
     */
    public List<ChatMessage> getMessagesWithSomebody(long chatId)
    {
        List<ChatMessage> result;
        int limit = PreferencesManager.getLimitOldMessagesForChat();
        
        // Order by descending
        Cursor cursor = db.query(TABLE_NAME, null, Columns.CHAT_ID + " = ?",
                new String[]{String.valueOf(chatId)}, null, null,
                Columns._ID + " DESC", String.valueOf(limit));
        result = getMessagesFromCursor(cursor);
        // The cursor is closed here because getMessagesFromCursor only reads it.
        cursor.close();
        
        if (result.size() >= limit)
        {
            ChatMessage buttonOldMessage = new ChatMessage();
            buttonOldMessage.setType(ChatMessage.TYPE_BUTTON_OLD_MESSAGE);
            result.add(0, buttonOldMessage);    // Insert first
        }
        return result;
    }
    
    /**
     * Reads from the current position onward and puts each kept message at index 0, which turns
     * descending _id order into ascending order.
     */
    private List<ChatMessage> getMessagesFromCursor(Cursor cursor)
    {
        ChatMessage message;
        List<ChatMessage> messages = new ArrayList<>();
        
        while (cursor.moveToNext())
        {
            message = processMessage(cursor);
            if (message != null)
            {
                messages.add(0, message);   // Reverse the cursor order
            }
        }
        return messages;
    }
    
    /**
     * Returns rows whose state is 0. Unlike getAllMessages, a null from processMessage is added as
     * is, so the list can hold null entries.
     */
    public List<ChatMessage> getMessagesWithoutCheck()
    {
        List<ChatMessage> messages = new ArrayList<>();
        
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + Columns.STATE + " = ?",
                new String[]{"0"});
        while (cursor.moveToNext())
        {
            ChatMessage message = processMessage(cursor);
            messages.add(message);
        }
        if (cursor != null)
        {
            cursor.close();
        }
        
        return messages;
    }
    
    /**
     * Returns null for a row with empty text that is not a server message; every other row becomes
     * a model with all columns copied. Any nonzero READ counts as read, and IS_GROUP above 0
     * counts as a group.
     */
    private ChatMessage processMessage(Cursor cursor)
    {
        ChatMessage message = new ChatMessage();
        
        message.setType(cursor.getInt(cursor.getColumnIndex(Columns.TYPE)));
        
        String messageContent = cursor.getString(cursor.getColumnIndex(Columns.TEXT));
        // The origin follows from the type read just above, so an empty server message is kept.
        if (TextUtils.isEmpty(messageContent) && message.getOrigin() != ChatMessage.ORIGIN_SERVER)
        {
            message = null;
        }
        else
        {
            message.setMessage(messageContent);
            message.setId(cursor.getLong(cursor.getColumnIndex(Columns._ID)));
            message.setMessageId(cursor.getLong(cursor.getColumnIndex(Columns.ID)));
            message.setChatId(cursor.getLong(cursor.getColumnIndex(Columns.CHAT_ID)));
            message.setFrom(cursor.getLong(cursor.getColumnIndex(Columns.USER_FROM)));
            message.setTo(cursor.getLong(cursor.getColumnIndex(Columns.USER_TO)));
            message.setDate(cursor.getLong(cursor.getColumnIndex(Columns.DATE)));
            message.setState(cursor.getInt(cursor.getColumnIndex(Columns.STATE)));
            message.setIsGroup(cursor.getInt(cursor.getColumnIndex(Columns.IS_GROUP)) > 0);
            int isRead = cursor.getInt(cursor.getColumnIndex(Columns.READ));
            message.setIsRead(isRead != 0);
        }
        
        return message;
    }
    
    /**
     * Marks every unread message of the chat as read and notified, and returns the number of rows
     * changed, which is 0 when none were unread.
     */
    public int updateUnreadMessages(long chatId)
    {
        ContentValues values = new ContentValues();
        values.put(Columns.READ, 1);
        values.put(Columns.NOTIFIED, 1); // Same as read
        
        return db.update(TABLE_NAME, values, Columns.CHAT_ID + " = ? AND " + Columns.READ + " = ?",
                new String[]{chatId + "", "0"});
    }
    
    /**
     * Rewrites USER_TO and USER_FROM from a friend's _id to that friend's cuzz_id through a
     * correlated subquery. A USER_TO of 0 stays as it is; USER_FROM has no such filter, and a
     * value with no matching friend becomes NULL because the subquery returns no row.
     * updateUsersToInternalID does the reverse lookup, so running this method twice in a row would
     * look values up in the wrong column.
     */
    public void updateUsersToCuzzID()
    {
        db.execSQL("UPDATE " + TABLE_NAME + " SET " + Columns.USER_TO + "=" + "(SELECT f.cuzz_id from "
                + "FriendsDatabase f WHERE f._id=" +
                TABLE_NAME + "." + Columns.USER_TO + ") WHERE " + Columns.USER_TO + "!=0");
        db.execSQL("UPDATE " + TABLE_NAME + " SET " + Columns.USER_FROM + "=" + "(SELECT f.cuzz_id from "
                + "FriendsDatabase f WHERE f._id=" +
                TABLE_NAME + "." + Columns.USER_FROM + ")");
    }
    
    /**
     * Reverse of updateUsersToCuzzID: maps cuzz_id values back to a friend's _id, with the same 0
     * filter on USER_TO only and NULL for unmatched values.
     */
    public void updateUsersToInternalID()
    {
        db.execSQL("UPDATE " + TABLE_NAME + " SET " + Columns.USER_TO + "=" + "(SELECT f._id from "
                + "FriendsDatabase f WHERE f.cuzz_id=" +
                TABLE_NAME + "." + Columns.USER_TO + ") WHERE " + Columns.USER_TO + "!=0");
        db.execSQL("UPDATE " + TABLE_NAME + " SET " + Columns.USER_FROM + "=" + "(SELECT f._id from "
                + "FriendsDatabase f WHERE f.cuzz_id=" +
                TABLE_NAME + "." + Columns.USER_FROM + ")");
    }
    
    /**
     * Sets NOTIFIED to 1 on every row where it is 0 and leaves READ alone, so pending
     * notifications are cleared while messages stay unread.
     */
    public void clearPendingNotifications()
    {
        ContentValues values = new ContentValues();
        values.put(Columns.NOTIFIED, 1);
        
        db.update(TABLE_NAME, values, Columns.NOTIFIED + " = ?", new String[]{"0"});
    }
    
    /**
     * Returns set-phrase rows, newest date first. Unlike getAllMessages, a null from
     * processMessage is added to the list.
     */
    public List<ChatMessage> getSetPhrases()
    {
        List<ChatMessage> setPhrases;
        Cursor c = db.query(ChatMessagesDataSource.TABLE_NAME, null,
                ChatMessagesDataSource.Columns.CHAT_ID + "= ?",
                new String[] {String.valueOf(SET_PHRASES_ID)}, null, null,
                ChatMessagesDataSource.Columns.DATE + " DESC");
        setPhrases = new ArrayList<>();
        while(c.moveToNext())
        {
            setPhrases.add(processMessage(c));
        }
        c.close();
        return setPhrases;
    }
    
    /**
     * Deletes by messageId with no filter on chat id, so a regular message with that messageId is
     * removed too; the unique constraint limits this to one row.
     */
    public void deletePhrases(String id)
    {
        String where = ChatMessagesDataSource.Columns.ID + " = ?";
        String[] args = new String[]{id};
        db.delete(ChatMessagesDataSource.TABLE_NAME, where, args);
    }
}
