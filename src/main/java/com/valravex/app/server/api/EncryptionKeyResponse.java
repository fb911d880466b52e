package com.valravex.app.server.api;

/**
 * The response from server contain 2 encryption key.
 * 
 * @see com.valravex.app.server.api.EncryptionKey
 */
public class EncryptionKeyResponse {
	private EncryptionKey current;
	private EncryptionKey previous;
	
	public EncryptionKey getCurrent() {
		return current;
	}
	
	public EncryptionKey getPrevious() {
		return previous;
	}
}
