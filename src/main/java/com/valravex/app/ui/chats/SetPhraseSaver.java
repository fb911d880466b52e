/*
 * Talks to the phrase endpoints and mirrors phrases into the local message store. save posts a
 * phrase; on success saveFromServer writes it locally under the returned id, and the result is
 * posted on the bus. The static helpers fetch the full list or delete one phrase, leaving the
 * handling of replies to the caller. Every request carries the stored session token.
 */
package com.valravex.app.ui.chats;

import com.valravex.app.R;
import com.valravex.app.bus.BusProvider;
import com.valravex.app.bus.CreateNewSetPhraseEvent;
import com.valravex.app.managers.PreferencesManager;
import com.valravex.app.model.ChatDatabaseHandler;
import com.valravex.app.model.ChatMessage;
import com.valravex.app.persistence.ChatMessagesDataSource;
import com.valravex.app.server.api.ApiConstants;
import com.valravex.app.server.api.ApiResponse;
import com.valravex.app.server.api.CuzzAsyncClient;
import com.valravex.app.server.api.SimpleCuzzClient;
import com.torravio.android.utils.ui.ToastUtils;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the user's set phrases. A new phrase is stored on the server first and then locally
 * under the id the server gave it, since that id is what the keyboard page deletes it by.
 */
public class SetPhraseSaver {

    /**
     * Used by saveFromServer for the local write.
     */
    private ChatDatabaseHandler mChatDatabaseHandler = new ChatDatabaseHandler();

    /**
     * The phrase is the message text in server format; once saved, it is posted on the bus so an
     * open phrases page shows it.
     */
    public void save(final String phrase) {
        RequestParams params = new RequestParams();
        params.put("token", PreferencesManager.getToken());
        params.put(ApiConstants.SET_PHRASE, phrase);

        new CuzzAsyncClient(CuzzAsyncClient.HTTP_POST, ApiConstants.API_SET_PHRASES_POST, params,
                new CuzzAsyncClient.AsyncHandler() {
                    @Override
                    public void onSuccess(Object result) {
                        // The Long is the value doWork below takes from the reply.
                        ChatMessage message = saveFromServer((Long) result, phrase);
                        BusProvider.getInstance().post(new CreateNewSetPhraseEvent(message));
                    }

                    @Override
                    public void onFailure(ApiConstants.ErrorCode error) {
                        // On failure nothing is stored locally and no event is posted.
                        ToastUtils.show(R.string.generic_network_error);
                    }
                }) {
            @Override
            public Object doWork(ApiResponse response) throws JSONException {
                // The reply's data object must hold the new phrase's numeric id under "id". A
                // missing or non-numeric id makes getLong throw a JSONException.
                return ((JSONObject) response.getData()).getLong("id");
            }
        }.execute();
    }

    /**
     * Stores a phrase the server already has. Phrases live among the messages under the chat id
     * SET_PHRASES_ID, in a state that is never sent, and read, so they raise no notification.
     */
    public ChatMessage saveFromServer(long id, String phrase) {
        ChatMessage message = new ChatMessage();
        // The server's id becomes the message id, so a later delete can send it back.
        message.setMessageId(id);
        message.setChatId(ChatMessagesDataSource.SET_PHRASES_ID);
        // The date is the local save time, not a time from the server.
        message.setDate(System.currentTimeMillis());
        message.setMessage(phrase);
        message.setIsRead(true);
        message.setState(ChatMessage.STATE_NO_HAS_TO_SEND);
        mChatDatabaseHandler.saveMessage(message);
        return message;
    }

    /**
     * The handler gets the reply data, the array of {"id", "phrase"} objects.
     */
    public static void DownloadPhraseToServer(CuzzAsyncClient.AsyncHandler handler) {
        RequestParams params = new RequestParams();
        params.put("token", PreferencesManager.getToken());

        new CuzzAsyncClient(CuzzAsyncClient.HTTP_GET, ApiConstants.API_GET_PHRASES, params, handler) {
            @Override
            public Object doWork(ApiResponse response) throws JSONException {
                // The data is passed through unparsed, and the handler does the parsing.
                return response.getData();
            }
        }.execute();
    }

    /**
     * Sends a delete for one phrase by its server id, given as a string. The local copy is not
     * touched here, so removing it is up to the caller.
     */
    public static void sendDeletePhraseToServer(String idPhrase, CuzzAsyncClient.AsyncHandler handler) {
        RequestParams params = new RequestParams();
        params.put("token", PreferencesManager.getToken());
        params.put(ApiConstants.ID_PHRASE, idPhrase);

        new SimpleCuzzClient(CuzzAsyncClient.HTTP_PUT, ApiConstants.API_DELETE_PHRASES_PUT, params, handler)
                .execute();
    }
}
