/*
 * Chat message that carries a group-change payload as a JSONGroupChanged object. It converts that
 * object to and from JSON with a new default Gson on each call, so getInfoToJSon and infoFromJson
 * form a round trip over the group field.
 */
package com.valravex.app.server.cuzz;

import com.valravex.app.model.ChatMessage;
import com.google.gson.Gson;

import java.io.Serializable;

/**
 * Mensajes para cambios de configuración en los grupos
 * (nuevo miembro, borrado, icono, nombre ...).
 * */
public class ChatInfoMessage extends ChatMessage implements Serializable,Cloneable {

  private static final long serialVersionUID = -6708481239135394677L;
  private JSONGroupChanged group;

  public ChatInfoMessage(){

  }
  public ChatInfoMessage(JSONGroupChanged info){
    setGroup(info);
  }

  public String getInfoToJSon(){
    Gson gson = new Gson(); return gson.toJson(group);
  }
  public void infoFromJson(String json){
    Gson gson = new Gson(); group = gson.fromJson(json, JSONGroupChanged.class);
  }

  /**
   * Delegates to the superclass copy, and no field is copied here by hand.
   */
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

  public JSONGroupChanged getGroup() {
    return group;
  }
  public void setGroup(JSONGroupChanged group) {
    this.group = group;
  }
}
