/*
 * Base contact model with optional local and server ids, an image and a custom name. It is
 * identified by its jid, which setJid stores in lowercase. Equality and hashing use only the jid.
 */
package com.valravex.app.model;

import java.io.Serializable;

public class AbstractFriend implements Comparable<AbstractFriend>, Serializable {

    private static final long serialVersionUID = 4924351503435746831L;
    /**
     * Both ids stay at -1 until they are set.
     */
    protected long idServer = -1;
    protected int intid = -1;
    private String image;
    private String jid;
    private String customName = null;

    public int getId() {
        return intid;
    }

    public void setId(int id) {
        this.intid = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getJid() {
        return jid != null ? jid.toLowerCase() : null;
    }

    public void setJid(String jid) {
        if (jid == null) {
            this.jid = null;
        } else {
            this.jid = jid.toLowerCase();
        }
    }

    public String getDisplayName() {
        return null;
    }

    @Override
    public int compareTo(AbstractFriend another) {
        // Compares display names case-insensitively, so both objects must return a non-null
        // getDisplayName.
        return this.getDisplayName().toLowerCase().compareTo(another.getDisplayName().toLowerCase());
    }

    @Override
    public boolean equals(Object friend) {
        return ((AbstractFriend) friend).jid.equals(this.jid);
    }

    @Override
    public int hashCode() {
        // Matches equals because both use the same lowercased jid; a null jid hashes to 0.
        return jid != null ? jid.hashCode() : 0;
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public long getIdServer() {
        return idServer;
    }

    public void setIdServer(long idServer) {
        this.idServer = idServer;
    }
}
