package com.valravex.app.server.cuzz;

import com.valravex.app.model.ChatMessage;

import java.io.Serializable;

/**
 * Mensaje para captar el estado del usuario (activo o escribiendo).
 * */
public class ChatStateMessage extends ChatMessage implements Serializable {

  /**
   * Fixed so serialized state messages stay readable when the class changes.
   */
  private static final long serialVersionUID = -6146086059729532504L;

  public static final int TYPE_STATE_ACTIVE = 10;
  public static final int TYPE_STATE_COMPOSING = 11;

  /**
   * Holds TYPE_STATE_ACTIVE (10) or TYPE_STATE_COMPOSING (11); starts as active.
   */
  public int type = TYPE_STATE_ACTIVE;

}
