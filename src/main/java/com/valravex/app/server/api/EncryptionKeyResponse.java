package com.valravex.app.server.api;

import com.valravex.app.server.cuzz.JSONKey;

/**
 * The response from server contain 2 encryption key.
 * 
 * @see com.valravex.app.server.api.EncryptionKey
 */
public class EncryptionKeyResponse {
	public JSONKey.JSONKeyInfo current;
	public JSONKey.JSONKeyInfo previous;
	
	public EncryptionKey getCurrent() {
		return current;
	}
	
	public EncryptionKey getPrevious() {
		return previous;
	}
}
