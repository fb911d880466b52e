/*
 * Forwards a plain text message to the contacts and groups picked in the checklist fragment. The
 * text comes from the launching intent. callbackData maps each selected item to a MessageForward
 * holding its id and group flag, and hands the list to MessageBroadcaster to send asynchronously.
 * It then shows the success toast and finishes without waiting for any result.
 */
package com.valravex.app.ui.chats;

import android.os.Bundle;

import com.valravex.app.R;
import com.valravex.app.adapters.ContactCuzzerAndGroupCheckListAdapter;
import com.valravex.app.presenters.MessageBroadcaster;
import com.valravex.app.ui.BaseActivity;
import com.torravio.android.utils.ui.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity auxiliar para guardar la selección del CheckList de contactos y grupos en cuzzChats de iCuzz y
 * guardar, y enviar los mensajes de este tipo.
 * <p/>
 */
public class ForwardMessageActivity extends BaseActivity
        implements NewGroupChatAddContactsFragment.OnCallbackDataListener {

    /**
     * Text to forward; getStringExtra gives null when the intent lacks this extra.
     */
    private String mMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forward_message);
        mMessage = getIntent().getStringExtra("MessageView:message");
    }

    @Override
    public void callbackData(List<ContactCuzzerAndGroupCheckListAdapter.Item> data) {
        MessageBroadcaster messageBroadcaster = new MessageBroadcaster();
        List<MessageBroadcaster.MessageForward> contacts = new ArrayList<>();
        // Chat items use their chat id and are flagged as a group only when the chat is one;
        // contact items use the contact id and are never a group.
        for (ContactCuzzerAndGroupCheckListAdapter.Item item : data) {
            if (item.isChat) {
                if (item.chat.isGroup()) {
                    contacts.add(new MessageBroadcaster
                            .MessageForward(item.chat.getChatId(), true));
                } else {
                    contacts.add(new MessageBroadcaster
                            .MessageForward(item.chat.getChatId(), false));
                }
            } else {
                contacts.add(new MessageBroadcaster
                        .MessageForward(item.cuzzContact.getId(), false));
            }
        }
        // The send runs asynchronously, so the success toast below does not reflect its outcome.
        messageBroadcaster.broadcastAsync(contacts, mMessage);

        ToastUtils.show(R.string.chat_opciones_bocadillo_reenviar_ok);
        finish();
    }
}
