/*
 * Receives the outcome of a media upload or download request for one chat message and passes it to
 * the conversation presenter. On success the reply's message, path and mimetype fields are applied
 * and the presenter saves the message with the state given at construction; on failure a toast
 * shows the error and the presenter saves the message as failed.
 */
package com.valravex.app.services.helpers;

import android.content.Context;
import android.widget.Toast;

import com.valravex.app.R;
import com.valravex.app.model.ChatMessage;
import com.valravex.app.presenters.ChatConversationPresenter;
import com.valravex.app.server.api.ApiConstants;
import com.valravex.app.server.api.CuzzAsyncClient;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaServerRequestHandlerFake implements CuzzAsyncClient.AsyncHandler  {
    private final ChatMessage chatMessage;
    /**
     * Passed to saveMediaLoadedMessage on success; QueueWatchdog gives 0 for uploads and 2 for
     * downloads.
     */
    private final int messageStateOnSuccess;
    private final ChatConversationPresenter mPresenter;
    private final Context mContext;

    public MediaServerRequestHandlerFake(Context context, ChatMessage chatMessage, ChatConversationPresenter presenter, int messageState) {
        this.chatMessage = chatMessage;
        this.messageStateOnSuccess = messageState;
        this.mPresenter = presenter;
        this.mContext = context;
    }

    @Override
    public void onSuccess(Object result) {

        try {
            // If any of the three keys is missing, getString throws and the catch does nothing, so
            // neither the message text nor the presenter is updated.
            JSONObject jsonMediaFile = (JSONObject) result;
            String messageMediaFile = jsonMediaFile.getString("message");
            String pathMediaFile = jsonMediaFile.getString("path");
            String mimetypeMediaFile = jsonMediaFile.getString("mimetype");

            chatMessage.setMessage(messageMediaFile);

            mPresenter.saveMediaLoadedMessage(chatMessage, pathMediaFile, mimetypeMediaFile, messageStateOnSuccess);

        } catch (JSONException e) {
        }
    }


    @Override
    public void onFailure(ApiConstants.ErrorCode error) {
        // The toast needs a Looper on the calling thread, which QueueWatchdog prepares before it
        // issues requests.
        showErrorCode(error);
        mPresenter.saveMediaErrorMessage(chatMessage);
    }

    private void showErrorCode(ApiConstants.ErrorCode error) {

        // Two error codes get their own message; every other code falls to the generic one.
        switch (error) {
            case INVALID_FILE_EXTENSION:
                Toast.makeText(mContext, R.string.chat_adjuntos_popup_error_archivo_invalido, Toast.LENGTH_SHORT).show();
                break;

            case FILESIZE_EXCEEDS_LIMIT:
                Toast.makeText(mContext, R.string.chat_adjuntos_popup_error_archivo_mucho_tamano, Toast.LENGTH_SHORT).show();
                break;

            default:
                Toast.makeText(mContext, R.string.chat_adjuntos_enviar_archivo_default_error, Toast.LENGTH_SHORT).show();
                break;
        }
    }

}
