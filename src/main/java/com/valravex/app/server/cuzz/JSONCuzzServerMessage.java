/*
 * Converts between ChatMessage and its wire JSON with Gson, one field at a time. The public field
 * names are the JSON keys, so renaming one changes the format.
 */
package com.valravex.app.server.cuzz;

import com.valravex.app.model.ChatMessage;
import com.google.gson.Gson;

/**
 * Gson model of a chat message as it travels in a PUSH of the chat socket, e.g.
 * {"messageId":1500000000123,"from":7,"to":9,"date":1500000000123,"type":0,"isGroup":false,
 * "message":"[{\"text\":\"hola \"},{\"icon\":\"123\",\"keyword\":\"gato\"}]"}. to is the peer or
 * the group; message is the text as MessageTransformer builds it.
 */
public class JSONCuzzServerMessage {

  public long messageId;
  public long from;
  public long to;
  public long date;
  public int type;
  public boolean isGroup;
  public String message;

  /**
   * Copies only the seven wire fields; the local chat id and state are left out.
   */
  public static JSONCuzzServerMessage fromCuzzMessage(ChatMessage m) {
    JSONCuzzServerMessage json = new JSONCuzzServerMessage();
    json.messageId = m.getMessageId();
    json.from = m.getFrom();
    json.to = m.getTo();
    json.date = m.getDate();
    json.type = m.getType();
    json.isGroup = m.isGroup();
    json.message = m.getMessage();
    return json;
  }

  public static JSONCuzzServerMessage fromJSON(String json) {
    // Keys missing from the JSON leave their fields at Java defaults: 0, false or null.
    return new Gson().fromJson(json, JSONCuzzServerMessage.class);
  }

  public String toJSON() {
    // Every public field is written, including a null message.
    return new Gson().toJson(this);
  }

  /**
   * The received message, without local chat id or state.
   */
  public ChatMessage toCuzzMessage() {
    ChatMessage m = new ChatMessage();
    m.setMessageId(messageId);
    m.setFrom(from);
    m.setTo(to);
    m.setDate(date);
    m.setType(type);
    m.setIsGroup(isGroup);
    m.setMessage(message);
    return m;
  }
}
