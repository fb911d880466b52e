/*
 * A Gson-filled reply carrying the server auth key, the chat servers and the icon servers.
 * getFirstServer returns the first chat-server entry.
 */
package com.valravex.app.server.api;

import java.util.List;

public class ChatServerAuth {

    private String serverAuthKey;
    private List<ChatServer> servers;
    private List<IconServer> icon_servers;

    public String getServerAuthKey(){
        return serverAuthKey;
    }

    public List<ChatServer> getServers(){
        return servers;
    }

    /**
     * Throws IndexOutOfBoundsException on an empty list, or NullPointerException when servers is
     * missing.
     */
    public ChatServer getFirstServer(){
        return getServers().get(0);
    }


    public List<IconServer> getIconsServers(){
        return icon_servers;
    }
}
