/*
 * Serializes a grant of private access: user ids and icon ids are written as little-endian 32-bit
 * ints, and the header count is set to how many ids there are in total.
 */
package com.valravex.app.icons.framework.server.requests;

import com.valravex.app.icons.framework.server.utils.LittleEndianFormatter;

public class AllowPrivateAccessRequest extends IconServerRequest {

    private static final int INT_BYTES = 4;
    private int[] users;
    private int[] icons;

    public AllowPrivateAccessRequest(int[] users, int[] icons) {
        this.users = users;
        this.icons = icons;

    }

    @Override
    protected byte getRequestOperation() {
        return ALLOW_PRIVATE_ACCESS;
    }

    @Override
    protected void fillRequestData() {
        setCount((byte) (users.length + icons.length));
        setData(generateIconsData());

    }

    private byte[] generateIconsData() {
        // The body is the user count, then each user, then each icon, at 4 bytes apiece; for 2
        // users and 3 icons that is 8 + 4 + 12 = 24 bytes, while the header count is 5.
        final int dataSize = (users.length * INT_BYTES) + INT_BYTES + (icons.length * INT_BYTES);
        LittleEndianFormatter formatter = new LittleEndianFormatter(dataSize);
        int position = 0;

        formatter.setInt(users.length, position);
        position += INT_BYTES;
        for (int user : users) {
            formatter.setInt(user, position);
            position += INT_BYTES;
        }
        for (int icon : icons) {
            formatter.setInt(icon, position);
            position += INT_BYTES;
        }

        return formatter.getBuffer();
    }
}
