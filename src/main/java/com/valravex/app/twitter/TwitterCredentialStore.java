/*
 * Reads, writes and removes the OAuth token and token secret under two fixed keys in the given
 * SharedPreferences; missing keys read back as empty strings, which callers treat as not logged
 * in.
 */
package com.valravex.app.twitter;

import android.content.SharedPreferences;

public class TwitterCredentialStore {

	private SharedPreferences prefs;

	public TwitterCredentialStore(SharedPreferences prefs){
		this.prefs = prefs;
	}

	public String[] lee(){

		String token =
			prefs.getString(ConstantsTwitter.SHARED_PREFERENCES_TWITTER_TOKEN, "");
		String token_secret = prefs.getString(ConstantsTwitter.SHARED_PREFERENCES_TWITTER_TOKEN_SECRET, "");
		return new String[] { token, token_secret };
	}

	/**
	 * Expects at least two elements, token first and secret second; commit writes synchronously
	 * before returning.
	 */
	public void escribe(String[] datos){

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(ConstantsTwitter.SHARED_PREFERENCES_TWITTER_TOKEN, datos[0]);
		editor.putString(ConstantsTwitter.SHARED_PREFERENCES_TWITTER_TOKEN_SECRET, datos[1]);
		editor.commit();
	}

	public void borra(){

		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(ConstantsTwitter.SHARED_PREFERENCES_TWITTER_TOKEN);
		editor.remove(ConstantsTwitter.SHARED_PREFERENCES_TWITTER_TOKEN_SECRET);
		editor.commit();
	}
}
