/*
 * Drives one conversation screen from a copy of the conversation held by the shared chat model.
 * Each message write path (text, and media in loading, loaded or error state) stores or updates
 * through the model. It then asks the manager to send pending messages and re-renders. render
 * re-reads the conversation, updates its unread count and marks all messages read before the view
 * displays it. Silencing toggles the flag through an asynchronous call and refreshes the menu
 * option on success. Blocking first asks the view to confirm, then blockConfirmed runs the
 * request.
 */
package com.valravex.app.presenters;

import com.valravex.app.async.AsyncHandler;
import com.valravex.app.icons.IconsModule;
import com.valravex.app.icons.framework.persistence.IconsDataSource;
import com.valravex.app.interactors.BlockUserInteractor;
import com.valravex.app.managers.ChatManager;
import com.valravex.app.model.Chat;
import com.valravex.app.model.ChatConversationModel;
import com.valravex.app.model.ChatMessage;
import com.valravex.app.model.Icon;
import com.valravex.app.persistence.ChatMediaFileMessageDataSource;
import com.valravex.app.server.api.ApiConstants;
import com.valravex.app.server.api.CuzzAsyncClient;
import com.valravex.app.views.ChatConversationView;

public class ChatConversationPresenter implements ViewRenderer {
    private ChatConversationModel chatConversationModel = ChatManager.get();
    private ChatConversationView chatConversationView;
    /**
     * Cached conversation; render and the silence success callback replace it with a fresh copy
     * fetched from the model by id.
     */
    private Chat chatConversation;

    public ChatConversationPresenter(ChatConversationView chatConversationView,
                                     long conversationId) {
        this.chatConversationView = chatConversationView;
        this.chatConversation = chatConversationModel.getConversation(conversationId);
    }

    @Override
    public void render() {
        // Re-reading by id picks up any change the model has stored since the cached copy was
        // taken.
        chatConversation = chatConversationModel.getConversation(chatConversation.getId());

        chatConversationModel.updateUnreadMessages(chatConversation.getId());
        chatConversationModel.markAllMessagesAsRead(chatConversation.getId());

        chatConversationView.displayConversation(chatConversation);
    }

    @Override
    public void subscribeModel() {
        chatConversationModel.subscribe(this);
    }

    @Override
    public void unsubscribeModel() {
        chatConversationModel.unsubscribe(this);
    }

    /**
     * The user's own message is stored as already read.
     */
    public void saveMessage(String message) {
        ChatMessage chatMessage = new ChatMessage(chatConversation, message);
        chatMessage.setIsRead(true);
        saveMessage(chatMessage);
    }

    /**
     * The message is stored before the manager is asked to send pending messages, and only then is
     * the view redrawn.
     */
    private void saveMessage(ChatMessage message) {
        chatConversationModel.saveMessage(message);
        ChatManager.get().sendPendingMessages();

        render();
    }

    /**
     * Records now as the icon's last-use time in a new icon data source; nothing is re-rendered.
     */
    public void saveIconAsRecent(Icon icon) {
        IconsDataSource ds = IconsModule.newIconDataSource();
        ds.setLastUsed(icon.getId(), System.currentTimeMillis());
    }

    /**
     * Turns an existing message into a loaded media message with the caller's state. The path
     * through saveMediaMessage already renders once, so the view is drawn twice here.
     */
    public void saveMediaLoadedMessage(ChatMessage chatMessage, String
            pathMediaFile, String mimetypeMediaFile, int state) {
        chatMessage.setType(ChatMessage.TYPE_MEDIA_LOADED);
        chatMessage.setState(state);

        saveMediaMessage(chatMessage, pathMediaFile, mimetypeMediaFile);

        render();
    }

    private void saveMediaMessage(ChatMessage chatMessage, String pathMediaFile,
                                  String mimetypeMediaFile) {
        // File path and MIME type are stored by message id in their own data source, and the
        // message row itself is then rewritten by updateMessage.
        ChatMediaFileMessageDataSource db = new ChatMediaFileMessageDataSource();
        db.saveMediaFileMessage(chatMessage.getMessageId(), pathMediaFile, mimetypeMediaFile);

        updateMessage(chatMessage);
    }

    /**
     * The returned message can later be passed to saveMediaLoadedMessage or saveMediaErrorMessage
     * to change its type.
     */
    public ChatMessage saveMediaLoadingMessage(String mediaMessage, String pathMediaFile,
                                               String mimetypeMediaFile) {

        ChatMessage chatMessage = new ChatMessage(chatConversation, mediaMessage);
        return saveMediaLoadingMessage(chatMessage, pathMediaFile, mimetypeMediaFile);
    }

    public ChatMessage saveMediaLoadingMessage(ChatMessage chatMessage, String pathMediaFile,
                                               String mimetypeMediaFile) {
        chatMessage.setIsRead(true);
        // STATE_NO_HAS_TO_SEND is set while loading; saveMediaLoadedMessage later overwrites it
        // with the caller's state.
        chatMessage.setState(ChatMessage.STATE_NO_HAS_TO_SEND);
        chatMessage.setType(ChatMessage.TYPE_MEDIA_LOADING);

        saveMediaMessage(chatMessage, pathMediaFile, mimetypeMediaFile);

        return chatMessage;
    }

    /**
     * Common tail of the media paths: update the stored message, ask for pending messages to be
     * sent, then redraw.
     */
    private void updateMessage(ChatMessage message) {
        chatConversationModel.updateMessage(message);
        ChatManager.get().sendPendingMessages();
        render();
    }

    /**
     * Only the type changes; the stored file path and MIME type stay as saved.
     */
    public void saveMediaErrorMessage(ChatMessage chatMessage) {
        chatMessage.setType(ChatMessage.TYPE_MEDIA_ERROR);
        updateMessage(chatMessage);
    }

    public void silence() {
        // Requests the opposite of the cached silenced flag, so the outcome depends on the cached
        // copy being current.
        chatConversationModel.setSilenced(chatConversation, !chatConversation.isSilenced(),
                new CuzzAsyncClient.AsyncHandler() {
                    @Override
                    public void onSuccess(Object result) {
                        // The conversation is re-read first, so the option shown reflects the flag
                        // the model now holds.
                        chatConversation =
                                chatConversationModel.getConversation(chatConversation.getId());
                        updateSilenceOption();
                    }

                    @Override
                    public void onFailure(ApiConstants.ErrorCode error) {
                        chatConversationView.notifyRequestError();
                    }

                });

    }

    /**
     * Offers the action that inverts the current state: unsilence for a silenced chat, silence
     * otherwise.
     */
    public void updateSilenceOption() {
        if(chatConversation.isSilenced()) {
            chatConversationView.enableUnsilence();
        } else {
            chatConversationView.enableSilence();
        }
    }

    public void block() {
        chatConversationView.confirmBlockOperation(chatConversation.getDisplayName());
    }

    public void blockConfirmed() {
        BlockUserInteractor i = new BlockUserInteractor();
        // A true result closes the chat screen; false reports a request error to the view.
        i.blockUser(chatConversation.getChatId(), new AsyncHandler<Boolean>(){
            @Override
            public void onResult(Boolean result) {
                if(result) {
                    chatConversationView.closeChat();
                } else {
                    chatConversationView.notifyRequestError();
                }
            }
        });
    }

    /**
     * Groups return false; only one-to-one chats can be blocked.
     */
    public boolean canBeBlocked() {
        return !chatConversation.isGroup();
    }
}
