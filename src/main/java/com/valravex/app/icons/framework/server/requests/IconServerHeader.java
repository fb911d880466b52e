/*
 * Holds the fixed 4-byte request header: a 16-bit little-endian magic in bytes 0 and 1, the
 * operation code in byte 2 and the item count in byte 3.
 */
package com.valravex.app.icons.framework.server.requests;

public class IconServerHeader {

    private static final short MAGIC = 0x4934;


    private byte[] contentBytes;

    public IconServerHeader() {

        // The magic is written at construction, so every header starts with it; op and count stay
        // zero until set.
        contentBytes = new byte[4];
        setMagic(MAGIC);

    }

    private void setMagic(short magic) {
        setShort(magic, 0);
    }

    public long getMagic() {
        return getShort(0);
    }

    public void setOp(int op) {
        setByte(op, 2);
    }

    public long getOp() {
        return getByte(2);
    }

    public void setCount(byte count) {
        setByte(count, 3);
    }

    public long getCount() {
        return getByte(3);
    }

    public byte[] getBytes() {
        return contentBytes;
    }

    private void setShort(int value, int desp) {
        contentBytes[desp] = (byte) (value & 0xFF);
        contentBytes[desp + 1] = (byte) ((value >> 8) & 0xFF);
    }

    private void setByte(int value, int desp) {
        contentBytes[desp] = (byte) (value & 0xFF);
    }

    private long getShort(int desp) {
        return contentBytes[desp] & 0xFF | ((contentBytes[desp + 1] & 0xFF) << 8);
    }

    /**
     * Returns the signed byte, so an op such as 0xFE reads back as -2 from getOp.
     */
    private byte getByte(int desp) {
        return contentBytes[desp];
    }

}
