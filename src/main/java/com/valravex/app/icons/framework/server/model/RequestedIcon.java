/*
 * Single icon record exchanged with the server connection: type code, numeric id, image bytes and
 * a flags byte. fromComplexId parses the string ids used by IconsServerImpl into a type and an id.
 */
package com.valravex.app.icons.framework.server.model;

public class RequestedIcon {
    public static final byte FLAG_NOCACHE = 0x01;
    public static final byte FLAG_DELETED = 0x02;
    public static final byte FLAG_PRIVATED = 0x04;

    private byte type;
    private int id;
    private byte[] image;
    private byte flags = 0x00;

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public byte[] getImage() {
        return image;
    }

    /**
     * Overwrites the whole flags byte; combine FLAG_ bits with | before calling.
     */
    public void setFlag(byte flag) {
        this.flags = flag;
    }

    public byte getFlag() {
        return flags;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }

    /*
     * Devuelve información con el tipo procesado
     */
    public static RequestedIcon fromComplexId(String iconId){
        // Examples: "b42" gives BUSINESS (code 13) and id 42, "42" gives NORMAL (code 10) and id
        // 42, and "" gives id 0. null becomes "null", and any other prefix letter stays in the
        // string; parseInt rejects both with NumberFormatException.
        SuggestedIconType type = SuggestedIconType.NORMAL;
        String justId = iconId;
        if (iconId != null && iconId.length() > 0) {
            switch (iconId.charAt(0)) {
                case 'b': type = SuggestedIconType.BUSINESS; justId = iconId.substring(1); break;
            }
        } else {
            justId = ""+iconId;
            if (justId.length() == 0)
                justId = "0";
        }

        RequestedIcon requestedIcon = new RequestedIcon();
        requestedIcon.setType((byte) type.getCode());
        requestedIcon.setId(Integer.parseInt(justId));
        return requestedIcon;
    }

}
