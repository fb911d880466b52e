/*
 * Holds a server address that Gson fills from the JSON keys "ip" and "port", with read-only
 * getters.
 */
package com.valravex.app.server.api;

import com.google.gson.annotations.SerializedName;

public class IconServer {
    @SerializedName("port")
    private int port;
    @SerializedName("ip")
    private String ip;

    public int getPort() {
        return port;
    }

    public String getIp() {
        return ip;
    }
}
