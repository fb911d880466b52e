/*
 * Supplies the encryption key for a chat at a given time. It asks the local key store first. If no
 * stored key is found, it fetches the current and previous keys for the group or user from the
 * server, stores both, and answers from the store. The handler gets the key bytes, or null when
 * the request fails.
 */
package com.valravex.app.model;

import com.valravex.app.managers.PreferencesManager;
import com.valravex.app.persistence.EncryptionKeysDataSource;
import com.valravex.app.server.api.ApiConstants;
import com.valravex.app.server.api.ApiResponse;
import com.valravex.app.server.api.CuzzAsyncClient;
import com.valravex.app.server.cuzz.JSONKey;
import com.torravio.android.utils.logging.LogD;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;

public class EncryptionKeysModel {
  private static final String                TAG          = EncryptionKeysModel.class.getSimpleName();

  EncryptionKeysDataSource keysDs = new EncryptionKeysDataSource();

  /**
   * The handler runs on the calling thread when the key is stored locally, otherwise from the
   * server callback; key strings become bytes in the default charset.
   */
  public void getEncryptionKeyAsync(Chat chat, long timestamp, com.valravex.app.async.AsyncHandler<byte[]> handler) {
    String key = keysDs.findKey(chat.getId(), timestamp);
    if (key != null) {
      LogD.d(TAG, "Encryption Key found locally");
      handler.onResult(key.getBytes());
    } else {
      findKeyFromServerAsync(chat, timestamp, handler);
    }
  }

  private void findKeyFromServerAsync(final Chat chat, final long timestamp, final com.valravex.app.async.AsyncHandler<byte[]> handler) {
    RequestParams params = new RequestParams();
    params.put("token", PreferencesManager.getToken());
    // Groups and one-to-one chats use different endpoints and id parameter names, both filled from
    // getChatId.
    String idStr = chat.isGroup() ? "idGroup" : "idUserCommunicationWith";
    params.put(idStr, String.valueOf(chat.getChatId()));
    // The timestamp is sent in whole seconds: 5500 ms becomes 5.
    params.put("timesptamp", String.valueOf(timestamp / 1000));
    String api = chat.isGroup() ? "system/encryptionKey/group" : "system/encryptionKey/user";

    CuzzAsyncClient.AsyncHandler asyncHandler = new CuzzAsyncClient.AsyncHandler() {
      // Nothing to do on success, because the key is delivered from doWork.
      @Override public void onSuccess(Object result) {}
      @Override public void onFailure(ApiConstants.ErrorCode error) {
        handler.onResult(null);
      }
    };
    new CuzzAsyncClient(CuzzAsyncClient.HTTP_GET, api, params, asyncHandler) {
      @Override
      public Object doWork(ApiResponse response) throws JSONException {
        Gson gson = new Gson();
        JSONKey.JSONKeyData keyData = gson.fromJson(response.getData().toString(), JSONKey.JSONKeyData.class);
        // Both keys are saved before the lookup below, so findKey can see them.
        keysDs.saveKey(chat.getId(), keyData.current);
        keysDs.saveKey(chat.getId(), keyData.previous);

        LogD.d(TAG, "Encryption Key received from server");

        // The caller gets the stored key that covers the timestamp asked for, or the current key
        // if none is found.
        String found = keysDs.findKey(chat.getId(), timestamp);
        handler.onResult(found != null ? found.getBytes() : keyData.current.key.getBytes());
        LogD.d(TAG, String.format("Encryption Key - chatId:%d, timestamp:%d", chat.getId(), timestamp));
        return null;
      }
    }.execute();
  }
}
