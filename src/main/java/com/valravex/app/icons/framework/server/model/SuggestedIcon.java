/*
 * Value built while parsing a suggestion reply, with no setters. The constructor folds the raw
 * type byte into one of two SuggestedIconType values, so later code never sees an unknown type.
 */
package com.valravex.app.icons.framework.server.model;

/**
 * One icon of a suggestion reply: its server id, its type and the keyword it matched.
 */
public class SuggestedIcon {

    private int id;
    private SuggestedIconType type;
    private String keyword;

    /**
     * The server marks business icons with 0x0D; any other type byte is a normal icon.
     */
    public SuggestedIcon(int id, byte type, String keyword) {
        this.id = id;
        this.type = type == SuggestedIconType.BUSINESS.getCode() ? SuggestedIconType.BUSINESS : SuggestedIconType.NORMAL;
        this.keyword = keyword;
    }

    public int getId() {
        return id;
    }

    public SuggestedIconType getType() {
        return type;
    }

    public String getKeyword() {
        return keyword;
    }
}
