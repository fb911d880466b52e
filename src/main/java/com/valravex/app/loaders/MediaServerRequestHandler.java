/*
 * Receives the server's reply to a media upload and passes it to the chat fragment. A successful
 * reply updates the message text and hands over the file path, mime type and target state, and a
 * failure passes the error along with the message.
 */
package com.valravex.app.loaders;

import com.valravex.app.model.ChatMessage;
import com.valravex.app.server.api.ApiConstants;
import com.valravex.app.server.api.CuzzAsyncClient;
import com.valravex.app.ui.chats.ChatFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Allows to communicate the result of sending a media file to the server.
 *
 */
public class MediaServerRequestHandler implements CuzzAsyncClient.AsyncHandler {

    private final ChatMessage chatMessage;
    private final ChatFragment fragment;
    private final int messageStateOnSuccess;

    public MediaServerRequestHandler(final ChatMessage chatMessage, final ChatFragment fragment,
            final int messageStateOnSuccess) {
        this.chatMessage = chatMessage;
        this.fragment = fragment;
        this.messageStateOnSuccess = messageStateOnSuccess;
    }

    /**
     * All three keys are read before anything changes, so a reply missing any of them leaves the
     * message untouched and the fragment uncalled.
     */
    @Override
    public void onSuccess(Object response) {

        JSONObject jsonMediaFile;
        try {
            jsonMediaFile = (JSONObject) response;
            String message = jsonMediaFile.getString("message");
            String path = jsonMediaFile.getString("path");
            String mimetype = jsonMediaFile.getString("mimetype");
            chatMessage.setMessage(message);


            fragment.saveMediaLoadedMessage(chatMessage, path, mimetype,
                    messageStateOnSuccess);

        } catch (JSONException e) {
        }
    }

    @Override
    public void onFailure(ApiConstants.ErrorCode error) {

        fragment.failedUploadingFile(chatMessage, error);
    }

}
