package com.valravex.app.server.api;

/**
 * The encryption key from server.
 * @see com.valravex.app.server.api.EncryptionKeyResponse
 */
public class EncryptionKey {
	private String now;
	public String expirationTimestamp;
	public String startTimestamp;
	private String nowTimestamp;
	public String key;
	private String keylen;
	public String start;
	public String expiration;
}
