/*
 * Collects icons for a single image request and serializes each as a type byte followed by a
 * little-endian int id, with the header count holding the number of icons. mixIcons merges another
 * request's icons into this one under a cap and leaves the rest in the other request.
 */
package com.valravex.app.icons.framework.server.requests;

import com.valravex.app.icons.framework.server.model.RequestedIcon;
import com.valravex.app.icons.framework.server.utils.LittleEndianFormatter;

import java.util.ArrayList;
import java.util.List;

public class GetIconsRequest extends IconServerRequest {

    public static final int MAX_ICONS_PER_REQUEST = 29;
    private List<RequestedIcon> icons = new ArrayList<RequestedIcon>();

    @Override
    public byte getRequestOperation() {
        return GETIMAGES;
    }

    @Override
    protected void fillRequestData() {
        // Cast to a byte, so the count reflects the icon total only up to 255.
        setCount((byte) icons.size());
        setData(generateIconsData());
    }

    public void addIcon(RequestedIcon icon) {
        this.icons.add(icon);
    }

    /**
     * Moves up to max icons of to_mix whose id is absent here, ignoring type; the skipped ones,
     * duplicates or those beyond the cap, stay in to_mix under a new list, and the moved count is
     * returned.
     */
    public int mixIcons(GetIconsRequest to_mix, int max) {
        int count = 0;
        ArrayList<RequestedIcon> to_mix_junk = new ArrayList<>();
        for (RequestedIcon r_icon : to_mix.icons) {
            boolean found;
            if (count < max) {
                found = false;
                for (RequestedIcon m_icon : this.icons) {
                    if (m_icon.getId() == r_icon.getId()) {
                        found = true;
                        break;
                    }
                }
            } else {
                found = true;
            }
            if (!found) {
                count++;
                this.icons.add(r_icon);
            } else {
                to_mix_junk.add(r_icon);
            }
        }
        to_mix.icons.clear();
        to_mix.icons = to_mix_junk;
        return count;
    }

    public int countIcons() {
        return icons.size();
    }

    private byte[] generateIconsData() {
        // Five bytes per icon, so 29 icons give 145 bytes.
        final int dataLength = (icons.size() * 5);
        LittleEndianFormatter formatter = new LittleEndianFormatter(dataLength);
        int pos = 0;

        for (RequestedIcon icon : icons) {
            formatter.setByte(icon.getType(), pos);
            formatter.setInt(icon.getId(), pos + 1);

            pos += 5;
        }

        return formatter.getBuffer();
    }
}
