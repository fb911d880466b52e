/*
 * Two empty subclasses that only give the shared encryption-key types names under this class; they
 * add no fields or behavior.
 */
package com.valravex.app.server.cuzz;

import com.valravex.app.server.api.EncryptionKey;
import com.valravex.app.server.api.EncryptionKeyResponse;

/**
 * Gson types of the encryption-key reply (system/encryptionKey/user|group): the data holds the
 * current and the previous key of a chat.
 */
public class JSONKey {

    public static class JSONKeyData extends EncryptionKeyResponse {
    }

    public static class JSONKeyInfo extends EncryptionKey {
    }
}
