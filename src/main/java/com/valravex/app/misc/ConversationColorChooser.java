/*
 * Gives each sender of incoming group messages a stable color taken from the contact_colors
 * resource array. setColor remembers each sender's color in a map. findUnusedColor hands out
 * colors in array order and starts over once all of them have been used.
 */
package com.valravex.app.misc;

import com.valravex.app.R;
import com.valravex.app.model.ChatMessage;
import com.torravio.android.utils.resources.TypedArrayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ConversationColorChooser {
    private final int[] mColors;
    private List<Integer> mUsedColors;
    private HashMap<Long, Integer> mFriendColors;

    public ConversationColorChooser() {
        mColors = TypedArrayUtils.getResourcesArray(R.array.contact_colors);
        mUsedColors = new ArrayList<Integer>();
        mFriendColors = new HashMap<Long, Integer>();
    }

    /**
     * Own messages and one-to-one messages keep whatever color they already have.
     */
    public void setColor(ChatMessage message) {
        if (message.isGroup() && !message.isMine()) {
            int color;

            if (mFriendColors.containsKey(message.getFrom())) {
                color = mFriendColors.get(message.getFrom());
            } else {
                color = findUnusedColor();
                mFriendColors.put(message.getFrom(), color);
            }

            message.setColor(color);
        }
    }

    /**
     * Example with colors A, B, C: three new senders get A, B and C. The third pick fills the used
     * list, so the list is cleared, and a fourth new sender gets A again while the first sender
     * keeps A too.
     */
    private int findUnusedColor() {
        boolean isUsed = true;
        int pos = 0;
        int color = -1;

        while (isUsed && pos < mColors.length) {
            color = mColors[pos];

            if (!mUsedColors.contains(color)) {
                isUsed = false;
            }

            pos++;
        }

        mUsedColors.add(color);

        // Once every color has been handed out, start reusing them
        if (mUsedColors.size() == mColors.length) {
            mUsedColors.clear();
        }

        return color;
    }
}
