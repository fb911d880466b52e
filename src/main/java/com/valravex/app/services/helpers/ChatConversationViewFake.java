/*
 * Implements the conversation view with no UI by posting every callback as a
 * ChatConversationViewEvent on the shared bus, so a presenter can run off-screen while listeners
 * elsewhere react. Each callback except displayConversation sends chatId, so it must be assigned
 * before the presenter calls them.
 */
package com.valravex.app.services.helpers;

import com.valravex.app.bus.BusProvider;
import com.valravex.app.bus.ChatConversationViewEvent;
import com.valravex.app.model.Chat;
import com.valravex.app.views.ChatConversationView;

public class ChatConversationViewFake implements ChatConversationView {

    /**
     * Stays 0 until the caller assigns it, and events posted before then carry 0.
     */
    public long chatId;

    @Override
    public void displayConversation(Chat conversation) {
        BusProvider.getInstance().post(new ChatConversationViewEvent(conversation));
    }

    @Override
    public void enableSilence() {
        BusProvider.getInstance().post(new ChatConversationViewEvent(chatId, 1));
    }

    @Override
    public void enableUnsilence() {
        BusProvider.getInstance().post(new ChatConversationViewEvent(chatId, 2));
    }

    @Override
    public void notifyRequestError() {
        BusProvider.getInstance().post(new ChatConversationViewEvent(chatId, 1));
    }

    @Override
    public void closeChat() {
        BusProvider.getInstance().post(new ChatConversationViewEvent(chatId, 4));
    }

    @Override
    public void confirmBlockOperation(String contactName) {
        BusProvider.getInstance().post(new ChatConversationViewEvent(chatId, contactName));
    }
}
