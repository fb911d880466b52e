/*
 * Represents one chat message, whether typed by the user, received, or generated for group events.
 * It can be passed between Android components as a Parcelable and sent as JSON through
 * JSONCuzzServerMessage. Outgoing messages take a strictly increasing messageId from
 * nextMessageId. setState lets the state only move forward, except for STATE_NO_HAS_TO_SEND.
 * Equality uses messageId alone, and for media messages the text holds a JSON array whose first
 * object describes the file.
 */
package com.valravex.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valravex.app.managers.PreferencesManager;
import com.valravex.app.server.cuzz.JSONCuzzServerMessage;
import com.valravex.app.utils.TimeUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessage implements Parcelable {
  public static final int ORIGIN_MINE   = 0;
  public static final int ORIGIN_FRIEND = 1;
  public static final int ORIGIN_SERVER = 2;

  public static final int STATE_NO_HAS_TO_SEND    = -1;
  public static final int STATE_NOT_SENT          = 0;
  public static final int STATE_SENT              = 1;
  public static final int STATE_RECEIVED          = 2;

  public static final int TYPE_REGULAR                 = 0;
  public static final int TYPE_BUTTON_OLD_MESSAGE      = 1;
  public static final int TYPE_MEDIA_HAS_TO_DOWNLOAD   = 2;
  public static final int TYPE_MEDIA_ERROR             = 3;
  public static final int TYPE_MEDIA_LOADING           = 4;
  public static final int TYPE_MEDIA_LOADED            = 5;
  public static final int TYPE_MODIFY                  = 6;

  // Group types messages
  public static final int TYPE_JOIN_CHAT = 7;
  public static final int TYPE_LEAVE_CHAT = 8;
  public static final int TYPE_CREATE_CHAT     = 9;
  public static final int TYPE_CHANGE_NAME     = 10;
  public static final int TYPE_CHANGE_IMAGE    = 11;

  private long   id;
  private long   messageId;
  private long   from;
  private long   to;
  private long   date;
  private int    state;
  private int    type;
  private String message;
  private long   chatId;
  private boolean isRead;
  private boolean isGroup;
  
  // Aux variable
  private int color;

  // The last id given to a new message: one made in the same millisecond as the one before (the
  // files of one share, the members who joined a group at once) takes the next number, so each
  // keeps its own id.
  private static long sLastMessageId;

  public static final Parcelable.Creator<ChatMessage> CREATOR
      = new Parcelable.Creator<ChatMessage>() {
    @Override
    public ChatMessage createFromParcel(Parcel in) {
      return new ChatMessage(in);
    }

    @Override
    public ChatMessage[] newArray(int size) {
      return new ChatMessage[size];
    }
  };

  public ChatMessage() {
  }
  
  /**
   * setState(STATE_NOT_SENT) leaves state at its default 0, because 0 is not above 0; the result
   * is still STATE_NOT_SENT, and type stays TYPE_REGULAR.
   */
  public ChatMessage(Chat conversation, String message){
    setMessageId(nextMessageId());
    setMessage(message);
    setState(STATE_NOT_SENT);
    setDate(System.currentTimeMillis());
    setFrom(PreferencesManager.getUserId());
    setTo(conversation.getChatId());
    setChatId(conversation.getId());
    setIsGroup(conversation.isGroup());
  }
  
  /**
   * Synchronized so concurrent callers cannot share an id. The id is the clock in milliseconds
   * unless that is not past the last id. Example: last 1000 and clock 1000 gives 1001; clock 1005
   * gives 1005.
   */
  static synchronized long nextMessageId() {
    sLastMessageId = Math.max(System.currentTimeMillis(), sLastMessageId + 1);
    return sLastMessageId;
  }

  public ChatMessage(Chat conversation, String message, int type){
    this(conversation, message);
    setType(type);
  }

  /**
   * Reads fields in exactly the order writeToParcel writes them.
   */
  private ChatMessage(Parcel in) {
    id = in.readLong();
    messageId = in.readLong();
    from = in.readLong();
    to = in.readLong();
    date = in.readLong();
    state = in.readInt();
    message = in.readString();
    chatId = in.readLong();
    isRead = in.readByte() != 0;
    isGroup = in.readByte() != 0;
  }

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public long getMessageId() {
    return messageId;
  }

  public void setMessageId(long messageId) {
    this.messageId = messageId;
  }

  public long getFrom() {
    return from;
  }

  public void setFrom(long from) {
    this.from = from;
  }

  public long getTo() {
    return to;
  }

  public void setTo(long to) {
    this.to = to;
  }

  public long getDate() {
    return date;
  }

  public void setDate(long date) {
    this.date = date;
  }

  public int getState() {
    return state;
  }

  /**
   * A value is stored only when it is above the current state, so STATE_SENT after STATE_RECEIVED
   * (1 after 2) is ignored. STATE_NO_HAS_TO_SEND is the one value that can lower it, and any
   * normal state can later raise it again.
   */
  public void setState(int state) {
    if (state > this.state) {
      this.state = state;
    } else if (state == STATE_NO_HAS_TO_SEND) {
      this.state = STATE_NO_HAS_TO_SEND;
    }
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public String getDisplayDate() {
    return TimeUtils.formatDate(date);
  }

  /**
   * Compares from with the user id stored in preferences at call time.
   */
  public boolean isMine() {
    return PreferencesManager.getUserId() == from;
  }

  @Override
  public boolean equals(Object oth) {
    if (oth == null || !(oth instanceof ChatMessage)) {
      return false;
    }
    // Only messageId counts, so copies with different row ids or states still compare equal.
    return getMessageId() == ((ChatMessage) oth).getMessageId();
  }

  public long getChatId() {
    return chatId;
  }

  public void setChatId(long chatId) {
    this.chatId = chatId;
  }

  public boolean isRead() {
    return isRead;
  }

  public void setIsRead(boolean read) {
    isRead = read;
  }

  public String generateJson() {
    JSONCuzzServerMessage jsonCuzzMessage = JSONCuzzServerMessage.fromCuzzMessage(this);
    return jsonCuzzMessage.toJSON();
  }

  /**
   * UTF-8 is a charset every Java platform must support, so the catch branch is not expected to
   * run.
   */
  public byte[] generateJsonBytes() {
    byte[] bs = null;
    try {
      bs = generateJson().getBytes("utf-8");
    } catch (UnsupportedEncodingException e) {
    }
    return bs;
  }

  /**
   * TYPE_MODIFY and every higher type, including the group events, count as server-originated, so
   * new server-side types must stay at or above it; below that, the sender decides.
   */
  public int getOrigin() {
    if(type >= TYPE_MODIFY){
  	  return ORIGIN_SERVER;
    } else {
      return isMine() ? ORIGIN_MINE : ORIGIN_FRIEND;
    }
  }

  public boolean isGroup() {
    return isGroup;
  }

  public void setIsGroup(boolean isGroup) {
    this.isGroup = isGroup;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * This field order is the format the private Parcel constructor reads back, so change both
   * together.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(id);
    dest.writeLong(messageId);
    dest.writeLong(from);
    dest.writeLong(to);
    dest.writeLong(date);
    dest.writeInt(state);
    dest.writeString(message);
    dest.writeLong(chatId);
    dest.writeByte((byte) (isRead ? 1 : 0));
    dest.writeByte((byte) (isGroup ? 1 : 0));
  }

  public int getColor() {
    return color;
  }

  public void setColor(int color) {
    this.color = color;
  }

  /**
   * The three media accessors each re-parse the message text as a JSON array and read a key of its
   * first object; they throw JSONException if the text is not such an array or the key is missing.
   */
  public long getMediaFileID() throws JSONException {
    return getMessageInJSONObject().getLong("i");
  }

  public String getMediaFileMimeType() throws JSONException  {
    return getMessageInJSONObject().getString("t");
  }

  public long getMediaFileLength() throws JSONException  {
    return getMessageInJSONObject().getLong("s");
  }

  private JSONObject getMessageInJSONObject() throws JSONException {
    JSONArray jsonarray = new JSONArray(getMessage());
    return jsonarray.getJSONObject(0);
  }
}
