/*
 * Sends the user's notification preferences to the server, each as a PUT through SimpleCuzzClient
 * that carries the session token read at call time. The caller's handler is passed to that client,
 * and no method here returns a value.
 */
package com.valravex.app.server.api.calls;

import com.valravex.app.managers.PreferencesManager;
import com.valravex.app.model.Chat;
import com.valravex.app.server.api.CuzzAsyncClient;
import com.valravex.app.server.api.SimpleCuzzClient;
import com.loopj.android.http.RequestParams;

public class ApiNotifications {

	/**
	 * Silencing picks notifications/stop and unsilencing picks notifications/resume for the same
	 * chat id; for_group, sent as "1" or "0", tells the server whether that id is a group chat.
	 */
	public static void setSilenced(Chat chat, boolean silenced, CuzzAsyncClient.AsyncHandler handler) {
		RequestParams params = new RequestParams();
		params.put("id", String.valueOf(chat.getChatId()));
		params.put("for_group", chat.isGroup()? "1" : "0");
		params.put("token", PreferencesManager.getToken());

		String path;
		if(silenced) {
			path = "notifications/stop";
		} else {
			path = "notifications/resume";
		}
		new SimpleCuzzClient(CuzzAsyncClient.HTTP_PUT, path, params, handler).execute();
	}

	/**
	 * isSocial is forwarded as given, so the caller chooses its exact string form.
	 */
	public static void sendSoundFileName(String fileName, String isSocial, CuzzAsyncClient.AsyncHandler handler) {
		RequestParams params = new RequestParams();
		params.put("filename", fileName);
		params.put("social", isSocial);
		params.put("token", PreferencesManager.getToken());

		String path;

		path = "notifications/sound_filename";

		new SimpleCuzzClient(CuzzAsyncClient.HTTP_PUT, path, params, handler).execute();
	}

	/**
	 * The count is sent as a string under number, with no check here.
	 */
	public static void sendNumYourocksNotifications(String numYourocks, CuzzAsyncClient.AsyncHandler handler) {
		RequestParams params = new RequestParams();
		params.put("number", numYourocks);
		params.put("token", PreferencesManager.getToken());

		String path;

		path = "notifications/yourocks_group";

		new SimpleCuzzClient(CuzzAsyncClient.HTTP_PUT, path, params, handler).execute();
	}

	/**
	 * Resume and stop of social notifications differ only in path; type is passed through
	 * unchanged.
	 */
	public static void sendResumeSocialNotifications(String type, CuzzAsyncClient.AsyncHandler handler) {
		RequestParams params = new RequestParams();
		params.put("type", type);
		params.put("token", PreferencesManager.getToken());

		String path;

		path = "notifications/social/resume";

		new SimpleCuzzClient(CuzzAsyncClient.HTTP_PUT, path, params, handler).execute();
	}

	/**
	 * Counterpart of sendResumeSocialNotifications, using notifications/social/stop.
	 */
	public static void sendStopSocialNotifications(String type, CuzzAsyncClient.AsyncHandler handler) {
		RequestParams params = new RequestParams();
		params.put("type", type);
		params.put("token", PreferencesManager.getToken());

		String path;

		path = "notifications/social/stop";

		new SimpleCuzzClient(CuzzAsyncClient.HTTP_PUT, path, params, handler).execute();

	}

}
