/*
 * Shared values for the Twitter sharing flow: integer result codes passed from the publish tasks'
 * background step to their result handling, preference keys for the stored OAuth token pair, OAuth
 * endpoints and client settings, and the intent extra and request code used to open the login
 * screen.
 */
package com.valravex.app.twitter;

public class ConstantsTwitter {

	/**
	 * The four result codes 0 to 3 are matched by switch cases in the publish tasks, so they must
	 * stay distinct.
	 */
	public static final int TWEET_DUPLICATE_CODE = 0;
	public static final int TWEET_OK_CODE = 1;
	public static final int TWEET_ERROR_CODE = 2;
	public static final int TWITTER_NO_LOGIN_CODE = 3;
	
	public static final String SHARED_PREFERENCES_SOCIAL_NETWORK =
		"shared_preferences_social_network";
	public static final String SHARED_PREFERENCES_TWITTER_TOKEN =
		"twitter_token_settings";
	public static final String SHARED_PREFERENCES_TWITTER_TOKEN_SECRET =
		"twitter_token_secret_settings";
	
	public static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	public static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
	
	public static final String REQUEST_URL = "https://api.twitter.com/oauth/request_token";
	public static final String ACCESS_URL = "https://api.twitter.com/oauth/access_token";
	public static final String AUTHORIZE_URL = "https://api.twitter.com/oauth/authorize";
	
	public static final int TWITTER_REQUEST_CODE = 8117;
	
	public static final String ITEM_EXTRA = "item_extras";
	public static final String OAUTH_CALLBACK_URL = "http://localhost.com";
	
	public static final String DUPLICATE_TWEET_STRING = "duplicate";
	
}
