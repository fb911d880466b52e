/*
 * Shares an icon as a chat message with the contacts and groups picked in a contact selection
 * fragment. onCreate hosts the fragment and builds the message from the icon id and keyword
 * extras. When the fragment hands back the selection through callbackData, the message is saved
 * and sent to each pick's chat; with exactly one pick, that chat is then opened and this activity
 * finishes.
 */
package com.valravex.app.ui.other;

import android.content.Intent;
import android.os.Bundle;

import com.valravex.app.R;
import com.valravex.app.adapters.ContactCuzzerAndGroupCheckListAdapter;
import com.valravex.app.async.AsyncHandler;
import com.valravex.app.managers.ChatManager;
import com.valravex.app.model.Chat;
import com.valravex.app.model.ChatMessage;
import com.valravex.app.ui.BaseActivity;
import com.valravex.app.ui.chats.ChatActivity;
import com.valravex.app.ui.chats.NewGroupChatAddContactsFragment;

import java.util.List;

public class ShareIconActivity extends BaseActivity implements NewGroupChatAddContactsFragment.OnCallbackDataListener {

    private static final String EXTRA_ICON_ID = "ShareIconActivity:extraIconId";
    private static final String EXTRA_ICON_KEYWORD = "ShareIconActivity:extraIconKeyword";

    /**
     * Built once in onCreate and reused for every recipient.
     */
    private String mMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shareicon);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, NewGroupChatAddContactsFragment.newInstance(),
                        NewGroupChatAddContactsFragment.class.getSimpleName())
                .commit();

        String id = getIntent().getStringExtra(EXTRA_ICON_ID);
        String keyword = getIntent().getStringExtra(EXTRA_ICON_KEYWORD);
        mMessage = generateMessage(id, keyword);
    }

    private String generateMessage(String id, String keyword) {
        // For id 42 and keyword cat this gives [{icon:42,keyword:"cat"}]; a missing extra is
        // written as the text null.
        return String.format("[{icon:%s,keyword:\"%s\"}]", id, keyword);
    }

    @Override
    public void callbackData(List<ContactCuzzerAndGroupCheckListAdapter.Item> data) {
        // Each recipient gets its own asynchronous chat lookup before the message is saved and the
        // pending queue is sent.
        for (final ContactCuzzerAndGroupCheckListAdapter.Item c : data) {
            sendMessageToContact(mMessage, c);
        }

        // With more than one recipient the activity stays open; with one, a second lookup finds
        // the same chat so it can be opened.
        if (data.size() == 1) {
            ContactCuzzerAndGroupCheckListAdapter.Item item = data.get(0);
            // A chat item uses its chat id and a contact item its contact id; the group flag is
            // true only for group chats.
            long id = (item.isChat ? item.chat.getChatId() : item.cuzzContact.getId());
            ChatManager.get().findChatByFriendIdAsync(id, (item.isChat && item.chat.isGroup()), new AsyncHandler<Chat>() {
                @Override public void onResult(Chat result) {
                    openChat(result.getId());
                }
            });
        }
    }

    private void openChat(long chatID) {
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("ChatActivity:id", chatID);
        startActivity(intent);
        // finish removes this screen, so back from the chat does not return to the picker.
        finish();
    }

    private void sendMessageToContact(final String message, final ContactCuzzerAndGroupCheckListAdapter.Item item) {
        long id = (item.isChat ? item.chat.getChatId() : item.cuzzContact.getId());
        ChatManager.get().findChatByFriendIdAsync(id, (item.isChat && item.chat.isGroup()), new AsyncHandler<Chat>() {
            @Override public void onResult(Chat result) {
                ChatMessage m = new ChatMessage(result, message);
                // The message is stored first so that sendPendingMessages sends it along with any
                // other queued messages.
                ChatManager.get().saveMessage(m);
                ChatManager.get().sendPendingMessages();
            }
        });
    }

}
