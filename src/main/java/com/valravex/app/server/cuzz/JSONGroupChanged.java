/*
 * Plain Gson target whose public fields are named after the JSON keys; Serializable with a fixed
 * version so it can also travel through Java serialization.
 */
package com.valravex.app.server.cuzz;

import java.io.Serializable;

/**
 * Gson model of a GROUP_CHANGE event of the chat socket:
 * {"op":"MODIFY","id":12,"name":"Amigos","userId":34}. op is what happened (MODIFY for a new name
 * or picture, other ops mean the members changed), id the group, name its title and userId who
 * made the change.
 */
public class JSONGroupChanged implements Serializable {

  private static final long serialVersionUID = 1L;

  public String op;
  public long id;
  public String name;
  public long userId;
}
