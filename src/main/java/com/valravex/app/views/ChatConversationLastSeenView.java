/*
 * View contract that receives a last-seen timestamp to show as status.
 */
package com.valravex.app.views;

public interface ChatConversationLastSeenView {
    void updateStatus(long timestamp);
}
