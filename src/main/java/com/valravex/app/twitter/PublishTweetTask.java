/*
 * Posts a message as a status update in the background, using an OAuth token pair read from app
 * preferences, then reports the outcome on the UI thread. doInBackground turns the outcome into
 * one of the ConstantsTwitter result codes. onPostExecute maps each code either to a toast
 * followed by finishing the activity or, when no token is stored, to launching
 * TwitterConnectorActivity for a result with the message passed along.
 */
package com.valravex.app.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.valravex.app.R;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

public class PublishTweetTask extends AsyncTask<Void, Void, Integer> {

	private Activity activity;
	private String message_to_share;
	
	public PublishTweetTask(Activity activity, String message_to_share) {
		this.activity = activity;
		this.message_to_share = message_to_share;
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		SharedPreferences pref = activity.getSharedPreferences(ConstantsTwitter.SHARED_PREFERENCES_SOCIAL_NETWORK, 
				Context.MODE_PRIVATE);
		TwitterCredentialStore store = new TwitterCredentialStore(pref);
		String[] credentials = store.lee();
		Integer result_code;
		// lee returns "" for a missing key, so an empty token or secret means no login; for
		// example, a cleared store yields code 3 and opens the login screen.
		if(!credentials[0].equals("") && !credentials[1].equals("")) {
			AccessToken accessToken = new AccessToken(credentials[0], credentials[1]);
			Twitter twitter = new TwitterFactory().getInstance();
			twitter.setOAuthConsumer(ConstantsTwitter.CONSUMER_KEY, 
					ConstantsTwitter.CONSUMER_SECRET);
			twitter.setOAuthAccessToken(accessToken);
			try {
				twitter.updateStatus(message_to_share);
				result_code = ConstantsTwitter.TWEET_OK_CODE;
			} catch (TwitterException e) {
				// A failure whose error message contains "duplicate" is reported as code 0 rather
				// than as a generic error; a null error message falls through to the error branch
				// (code 2).
				if(e.getErrorMessage() != null
						&& e.getErrorMessage().contains(ConstantsTwitter.DUPLICATE_TWEET_STRING))
					result_code = ConstantsTwitter.TWEET_DUPLICATE_CODE;
				else {
					Log.i("INFO", e.getMessage());
					result_code = ConstantsTwitter.TWEET_ERROR_CODE;
				}
			}
		}
		else {
			result_code = ConstantsTwitter.TWITTER_NO_LOGIN_CODE;
		}
		return result_code;
	}

	@Override
	protected void onPostExecute(Integer status_code) {
		switch((int) status_code) {
		case ConstantsTwitter.TWEET_DUPLICATE_CODE:
			Toast.makeText(activity, R.string.tweet_duplicado, Toast.LENGTH_SHORT).show();
			activity.finish();
			break;
		case ConstantsTwitter.TWEET_OK_CODE:
			Toast.makeText(activity, R.string.tweet_publicado_ok, Toast.LENGTH_SHORT).show();
			activity.finish();
			break;
		case ConstantsTwitter.TWEET_ERROR_CODE:
			Toast.makeText(activity, R.string.tweet_publicado_error, Toast.LENGTH_SHORT).show();
			activity.finish();
			break;
		case ConstantsTwitter.TWITTER_NO_LOGIN_CODE:
			Intent intent = new Intent(activity, TwitterConnectorActivity.class);
			intent.putExtra(ConstantsTwitter.ITEM_EXTRA, message_to_share);
			// Unlike the other cases, the activity is not finished here, so the login result can
			// come back to it under request code 8117.
			activity.startActivityForResult(intent, ConstantsTwitter.TWITTER_REQUEST_CODE);
			break;
		}
	}
	
}
