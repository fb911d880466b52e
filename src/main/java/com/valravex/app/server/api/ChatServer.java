/*
 * A plain data holder that Gson fills from one chat-server entry: node, ip and port map by field
 * name, the icon-server fields map by their snake_case keys, and all values are read-only.
 */
package com.valravex.app.server.api;

import com.google.gson.annotations.SerializedName;

public class ChatServer  {

    private int node;
    private String ip;
    private int port;

    @SerializedName("iconserver_port")
    private int iconServerPort;

    @SerializedName("iconserver_ip")
    private String iconServerIp;



    public int getNode() {
        return node;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public int getIconServerPort() {
        return iconServerPort;
    }

    public String getIconServerIp() {
        return iconServerIp;
    }

}
