/*
 * Runs a browser-based OAuth login for Twitter inside a WebView, then publishes the message passed
 * in the launching intent. Each onResume starts the inner PublishTweetTask; if no token is stored,
 * that task builds a WebView and runs LoginTwitterTask, which fetches a temporary token and loads
 * the authorization page. A WebViewClient watches for the callback URL, and AuthTwitterTask
 * exchanges the temporary token and verifier for an access token, saves it through
 * TwitterCredentialStore and publishes again. The signer field carries the temporary token secret
 * from the login task to the access-token task, so the two must run in that order.
 */
package com.valravex.app.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.valravex.app.R;
import com.google.api.client.auth.oauth.OAuthAuthorizeTemporaryTokenUrl;
import com.google.api.client.auth.oauth.OAuthCredentialsResponse;
import com.google.api.client.auth.oauth.OAuthGetAccessToken;
import com.google.api.client.auth.oauth.OAuthGetTemporaryToken;
import com.google.api.client.auth.oauth.OAuthHmacSigner;
import com.google.api.client.http.apache.ApacheHttpTransport;

import java.io.IOException;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

public class TwitterConnectorActivity extends Activity {

	/**
	 * Created by LoginTwitterTask and reused by AuthTwitterTask; it is null until the login task
	 * has run.
	 */
	private OAuthHmacSigner signer;
	private WebView webView;
	private SharedPreferences sharedPreferences;
	private String message_to_share;
	
	/**
	 * Cleared once the access-token exchange starts; after that, a repeated callback page is
	 * ignored, and a no-stored-token result cancels instead of reopening the login page.
	 */
	private boolean isFirstTime = true;
	
	@Override
	protected void onCreate(Bundle save_instance) {
		super.onCreate(save_instance);
		
		// Obtener las shared preferences de la app
		sharedPreferences = getSharedPreferences(
				ConstantsTwitter.SHARED_PREFERENCES_SOCIAL_NETWORK,
				Context.MODE_PRIVATE);
		// Obtener el mensaje a compartir
		message_to_share = getIntent().getStringExtra(ConstantsTwitter.ITEM_EXTRA);

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every resume, not only after creation, so returning to this activity retries the
		// publish with whatever token is stored at that moment.
		PublishTweetTask task = new PublishTweetTask(TwitterConnectorActivity.this, message_to_share);
		task.execute();
	}
	
	private class LoginTwitterTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(Void... arg0) {
			// Stays null when any step throws, which onPostExecute treats as a cancel.
			String url = null;
			try {
				signer = new OAuthHmacSigner();
				signer.clientSharedSecret = ConstantsTwitter.CONSUMER_SECRET;
				OAuthGetTemporaryToken temporaryToken = new OAuthGetTemporaryToken(
						ConstantsTwitter.REQUEST_URL);
				temporaryToken.transport = new ApacheHttpTransport();
				temporaryToken.signer = signer;
				temporaryToken.consumerKey = ConstantsTwitter.CONSUMER_KEY;
				temporaryToken.callback = ConstantsTwitter.OAUTH_CALLBACK_URL;
				OAuthCredentialsResponse tempCredentials = temporaryToken
						.execute();
				// The temporary token secret is kept on the shared signer because the later
				// access-token request must be signed with it.
				signer.tokenSharedSecret = tempCredentials.tokenSecret;
				OAuthAuthorizeTemporaryTokenUrl authorizeUrl = new OAuthAuthorizeTemporaryTokenUrl(
						ConstantsTwitter.AUTHORIZE_URL);
				authorizeUrl.temporaryToken = tempCredentials.token;
				url = authorizeUrl.build();
			} catch (Exception e) {}
			return url;
		}

		@Override
		protected void onPostExecute(String url) {
			try {
				if(url != null) {
					webView.setWebViewClient(new WebViewClient(){

						public void onPageStarted(WebView view, String url, Bitmap pb){
							
							Log.i("GoingSocial", "onPageStarted: "+url);

						}

						public void onPageFinished(WebView view, String url){

							// Only pages under the callback prefix are inspected; an approved
							// login carries oauth_token, while a refused one carries error= or
							// denied=.
							if (url.startsWith(ConstantsTwitter.OAUTH_CALLBACK_URL)){
								try{
									if(url.indexOf("oauth_token=") != -1){
										if(isFirstTime) {
											AuthTwitterTask autorizaTwitter = new AuthTwitterTask(url, view);
											autorizaTwitter.execute();
											isFirstTime = false;
										}
									}
									else if (url.indexOf("error=") != -1 ||
											url.indexOf("denied=") != -1) {
										// On refusal, the stored token pair is cleared so that the
										// next publish attempt finds no login.
										view.setVisibility(View.INVISIBLE);
										TwitterCredentialStore store = new TwitterCredentialStore(sharedPreferences);
										store.borra();
										setResult(RESULT_CANCELED);
										finish();
									}

								} catch(Exception e){
									Log.e("GoingSocial", "Excepcion en onPageFinished: "+e.getMessage());
								}
							}

							Log.i("GoingSocial", "onPageFinished: "+url);

						}
					});
					webView.loadUrl(url);
				}
				else {
					// A null url means the temporary-token request or the URL build failed, so the
					// activity ends with RESULT_CANCELED.
					setResult(RESULT_CANCELED);
					finish();
				}
			}
			catch(Exception e) {
				setResult(RESULT_CANCELED);
				finish();
			}
		}
	}
	
	private class AuthTwitterTask extends AsyncTask<Object, Void, Boolean>{

		private String url;
		private View view;

		public AuthTwitterTask(String url, View view){
			this.url = url;
			this.view = view;
		}

		@Override
		protected void onPreExecute(){
			view.setVisibility(View.INVISIBLE);
		}

		@Override
		protected Boolean doInBackground(Object... arg0) {
			try{
				String oauth_token = extractParamFromUrl(url, "oauth_token");
				String oauth_verifier = extractParamFromUrl(url, "oauth_verifier");
				signer.clientSharedSecret = ConstantsTwitter.CONSUMER_SECRET;
				OAuthGetAccessToken accessToken = new OAuthGetAccessToken(
						ConstantsTwitter.ACCESS_URL);
				accessToken.transport = new ApacheHttpTransport();
				accessToken.temporaryToken = oauth_token;
				// Uses the signer from LoginTwitterTask, which still holds the temporary token
				// secret.
				accessToken.signer = signer;
				accessToken.consumerKey = ConstantsTwitter.CONSUMER_KEY;
				accessToken.verifier = oauth_verifier;
				OAuthCredentialsResponse accessTokenResponse = accessToken
						.execute();
				//Save
				signer.tokenSharedSecret = accessTokenResponse.tokenSecret;
				String[] credenciales = new String[2];
				credenciales[0] = accessTokenResponse.token;
				credenciales[1] = accessTokenResponse.tokenSecret;
				// The saved token and secret are what PublishTweetTask reads through lee, so the
				// publish started in onPostExecute finds a login.
				TwitterCredentialStore store = new TwitterCredentialStore(sharedPreferences);
				store.escribe(credenciales);
			} catch(IOException e){
				// An I/O failure returns false, which onPostExecute turns into RESULT_CANCELED.
				return false;
			}

			return true;

		}

		@Override
		protected void onPostExecute(Boolean isAuth){

			if(isAuth){
				Intent intent = new Intent();
				intent.putExtra(ConstantsTwitter.ITEM_EXTRA, message_to_share);
				// The result is set before publishing, so the caller gets RESULT_OK with the
				// message when the publish task finishes this activity after its toast.
				setResult(RESULT_OK, intent);
				PublishTweetTask task = new PublishTweetTask(TwitterConnectorActivity.this, message_to_share);
				task.execute();
			}
			else{
				setResult(RESULT_CANCELED);
				finish();			
			}

		}

	}
	
	/**
	 * Takes everything after the first '?'; if there is none, indexOf gives -1 and the whole URL
	 * is passed on. For example, "a?x=1&y=2" passes "x=1&y=2".
	 */
	private String extractParamFromUrl(String url, String param){
		String s = url.substring(url.indexOf("?", 0) + 1, url.length());
		QueryStringParser colap = new QueryStringParser(s);
		return colap.getQueryParamValue(param);
	}
	
	/**
	 * Same publishing logic as the top-level PublishTweetTask, except for the no-login case, which
	 * here opens the login WebView in place rather than launching another activity.
	 */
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
					// Error messages containing "duplicate" become code 0; anything else,
					// including a null message, becomes code 2.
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
				// The first no-login result makes a JavaScript-enabled WebView the whole content
				// view and starts the login; once an exchange has begun, further no-login results
				// cancel.
				if(isFirstTime) {
					webView = new WebView(activity);
					webView.getSettings().setJavaScriptEnabled(true);
					webView.setVisibility(View.VISIBLE);
					setContentView(webView);
					LoginTwitterTask login = new LoginTwitterTask();
					login.execute();
				}
				else {
					setResult(RESULT_CANCELED);
					finish();					
				}
				break;
			}
		}
		
	}
	
}
