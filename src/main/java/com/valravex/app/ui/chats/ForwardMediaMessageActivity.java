/*
 * Forwards an already uploaded media file to the contacts and groups picked in the checklist
 * fragment, and stores a local copy of the message for each recipient. The message to forward
 * arrives as a parcelable extra in onCreate. callbackData builds parallel id and group-flag lists
 * and asks the server to forward the file by its media id. On success, each returned pair is
 * resolved to a local chat and a new media message is saved that points at the original file. A
 * shared counter decides when pending messages are sent; the activity shows its toast and finishes
 * as soon as those lookups are queued, without waiting for them.
 */
package com.valravex.app.ui.chats;

import android.os.Bundle;
import android.util.Pair;

import com.valravex.app.R;
import com.valravex.app.adapters.ContactCuzzerAndGroupCheckListAdapter;
import com.valravex.app.async.AsyncHandler;
import com.valravex.app.managers.ChatManager;
import com.valravex.app.model.Chat;
import com.valravex.app.model.ChatMediaFileMessage;
import com.valravex.app.model.ChatMessage;
import com.valravex.app.persistence.ChatMediaFileMessageDataSource;
import com.valravex.app.server.api.ApiConstants;
import com.valravex.app.server.api.CuzzAsyncClient;
import com.valravex.app.server.api.calls.ApiChat;
import com.valravex.app.ui.BaseActivity;
import com.torravio.android.utils.ui.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Activity auxiliar para guardar la selección del CheckList de contactos y grupos en cuzzChats de iCuzz y
 * guardar, y enviar los mensajes de este tipo.
 * <p/>
 */
public class ForwardMediaMessageActivity extends BaseActivity
        implements NewGroupChatAddContactsFragment.OnCallbackDataListener {
    /**
     * mNumFinished counts recipient messages saved so far, and mTotalFinished holds how many pairs
     * the server returned; increaseAndTestFinished compares the two.
     */
    private int mNumFinished = 0;
    private int mTotalFinished = 0;
    /**
     * The message being forwarded: its media file id drives the server call, and its message id
     * finds the stored media record.
     */
    private ChatMessage chatMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forward_message);
        chatMessage = getIntent().getParcelableExtra("MessageView:message");
        // With no message there is nothing to forward, so the activity closes; finish() does not
        // leave onCreate, so the method itself carries on to its end.
        if (chatMessage == null) {
            finish();
        }
    }

    @Override
    public void callbackData(List<ContactCuzzerAndGroupCheckListAdapter.Item> data) {
        // users and areGroups are parallel lists, so index i in both describes the same selected
        // item.
        ArrayList<String> users = new ArrayList<>();
        ArrayList<Boolean> areGroups = new ArrayList<>();

        for (int i = 0; i < data.size(); i++) {
            // Chat items contribute their chat id and contact items their contact id, both sent as
            // strings.
            users.add(String.valueOf(data.get(i).isChat ? data.get(i).chat.getChatId() : data.get(i).cuzzContact.getId()));
            // A contact item is never flagged as a group; a chat item is flagged only when that
            // chat is a group.
            areGroups.add(data.get(i).isChat && data.get(i).chat.isGroup());
        }
        try {
            // The catch at the end of this method covers a JSONException raised while the forward
            // request is being built.
            ApiChat.forwardMediaFile(chatMessage.getMediaFileID(), users, areGroups, new
                    CuzzAsyncClient.AsyncHandler() {

                        @Override
                        public void onSuccess(Object result) {
                            // The result is cast unchecked to a list of pairs: first is the
                            // recipient key, and second is a number passed into the new message
                            // text.
                            final ArrayList<Pair<String, Long>> data = (ArrayList<Pair<String, Long>>) result;
                            // The total is set before any lookup starts, so every later
                            // increaseAndTestFinished call compares against the full count.
                            mTotalFinished = data.size();
                            for (final Pair<String, Long> c : data) {
                                boolean isGroup = false;
                                long friendID;
                                // Group recipients carry a "g" prefix: "g42" gives friend id 42
                                // with isGroup true, while "42" gives 42 with isGroup false.
                                if (c.first.startsWith("g")) {
                                    isGroup = true;
                                    friendID = Long.parseLong(c.first.substring(1));
                                } else {
                                    friendID = Long.parseLong(c.first);
                                }
                                // The chat lookup is asynchronous, so each onResult can arrive
                                // after this loop has ended and the activity has finished.
                                ChatManager.get().findChatByFriendIdAsync(friendID, isGroup, new
                                        AsyncHandler<Chat>() {
                                            @Override
                                            public void onResult(Chat result) {
                                                try {
                                                    ChatMediaFileMessageDataSource db = new
                                                            ChatMediaFileMessageDataSource();
                                                    // The stored record of the original message supplies
                                                    // the MIME type and local path, so the forwarded
                                                    // copy reuses the same file.
                                                    ChatMediaFileMessage mediaMessageFile = db
                                                            .getMediaFileMessage(chatMessage.getMessageId());
                                                    String message = MessageTransformer
                                                            .convertMediaFileInfoToString(c.second,
                                                                    mediaMessageFile.getMimeTypeFile
                                                                            (), chatMessage
                                                                            .getMediaFileLength());
                                                    ChatMessage chatNewMessage = new ChatMessage
                                                            (result, message.toString());
                                                    // The new message is typed as loaded media, and its
                                                    // media record is saved under the new message id
                                                    // before the message itself is saved.
                                                    chatNewMessage.setType(ChatMessage.TYPE_MEDIA_LOADED);
                                                    db.saveMediaFileMessage(chatNewMessage
                                                                    .getMessageId(),
                                                            mediaMessageFile.getPathFile(),
                                                            mediaMessageFile.getMimeTypeFile());
                                                    ChatManager.get().saveMessage(chatNewMessage);
                                                    // Only a recipient whose message was built and saved
                                                    // is counted; a JSONException shows the error toast
                                                    // and skips the count.
                                                    increaseAndTestFinished();
                                                } catch (JSONException e) {
                                                    ToastUtils.show(R.string
                                                            .chat_opciones_bocadillo_reenviar_error);
                                                }
                                            }
                                        });
                            }
                            // These run right after the lookups are queued, so the success toast
                            // and finish come before the per-recipient saves.
                            ToastUtils.show(R.string.chat_opciones_bocadillo_reenviar_ok);
                            finish();
                        }

                        @Override
                        public void onFailure(ApiConstants.ErrorCode error) {
                            // Both the error code's text and the generic forward-error message are
                            // shown before closing.
                            ToastUtils.show(error.toString());
                            ToastUtils.show(R.string.chat_opciones_bocadillo_reenviar_error);
                            finish();
                        }
                    });
        } catch (JSONException e) {
            // Here the request never reached the server, and unlike the callback paths the
            // activity stays open.
            ToastUtils.show(R.string.chat_opciones_bocadillo_reenviar_error);
        }
    }

    /**
     * Synchronized so the increment and the comparison happen as one step. With three recipients,
     * the third counted save triggers sendPendingMessages; because the test is >=, any later call
     * would trigger it again.
     */
    public synchronized void increaseAndTestFinished() {
        mNumFinished++;
        if (mNumFinished >= mTotalFinished) {
            ChatManager.get().sendPendingMessages();
        }
    }
}
