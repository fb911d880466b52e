package com.valravex.app.server.api;

/**
 * The encryption key from server.
 * @see com.valravex.app.server.api.EncryptionKeyResponse
 */
public class EncryptionKey {
	private String now;
	private String expirationTimestamp;
	private String startTimestamp;
	private String nowTimestamp;
	private String key;
	private String keylen;
	private String start;
	private String expiration;
}
