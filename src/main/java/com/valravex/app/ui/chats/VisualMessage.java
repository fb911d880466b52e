/*
 * Holds a composed text together with the icons its marker characters map to. Both values are
 * returned exactly as they were passed in, and no setters exist.
 */
package com.valravex.app.ui.chats;

import com.valravex.app.model.Icon;

import java.util.Map;

/**
 * A message as it is shown while writing: its text, with one marker character per icon, and the
 * icon each marker stands for.
 */
public class VisualMessage {

    private Map<Character, Icon> mMappedIcons;
    private String mText;

    public VisualMessage(Map<Character, Icon> mappedIcons, String text) {
        mMappedIcons = mappedIcons;
        mText = text;
    }

    public String getText() {
        return mText;
    }

    public Map<Character, Icon> getmMappedIcons() {
        return mMappedIcons;
    }
}
