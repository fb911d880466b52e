/*
 * Runs the follow-up work after login. It asks the server for post-login data, stores the groups
 * the user belongs to and the blocked contacts, starts loading device contacts, and copies the
 * server's sound and push settings into local preferences. executePostLogin keeps the activity and
 * result handler in fields that the response callback reads later, so two overlapping calls on one
 * instance let the later call overwrite them. The caller's handler gets onResult(null) whether the
 * request succeeds, fails or returns malformed data. Once device contacts have loaded, group info
 * is fetched again and the chat list is told to refresh.
 */
package com.valravex.app.managers;

import android.app.Activity;
import android.widget.Toast;

import com.valravex.app.R;
import com.valravex.app.async.AsyncHandler;
import com.valravex.app.loaders.HandlerInterface;
import com.valravex.app.loaders.LoadContactsFromDevice;
import com.valravex.app.model.ChatDatabaseHandler;
import com.valravex.app.model.CuzzContact;
import com.valravex.app.model.DeviceContact;
import com.valravex.app.model.Group;
import com.valravex.app.persistence.ChatsDataSource;
import com.valravex.app.persistence.FriendsDataSource;
import com.valravex.app.server.api.ApiConstants;
import com.valravex.app.server.api.CuzzAsyncClient;
import com.torravio.android.utils.logging.LogD;
import com.torravio.android.utils.logging.ToastD;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostLoginManager {

	private AsyncHandler<Object> asyncHandler;
	private Activity activity;

	public void executePostLogin(Activity activity, AsyncHandler<Object> asyncHandler) {
		this.activity = activity;
		this.asyncHandler = asyncHandler;
		AuthenticationManager.postLogin(activity, postLoginRequestHandler);
	}

	/**
	 * This field initializer refers to handlerCuzzersListInterface, declared further down, only
	 * inside onSuccess. So that field is read when the response arrives, and it is set by then.
	 */
	CuzzAsyncClient.AsyncHandler postLoginRequestHandler = new CuzzAsyncClient.AsyncHandler() {

		@Override
		public void onSuccess(Object response) {
			try {

				// API: The list of groups where the user belongs to
				// sync_groups: [{id: , title: , muted: , users: []},...]
				JSONObject jsonPostLogin = (JSONObject) response;

				// Each top-level key is optional; a missing sync_groups, sync_blocked or settings
				// block is skipped without error.
				if (jsonPostLogin.has("sync_groups")) {
					JSONArray jsonGroups = jsonPostLogin.getJSONArray("sync_groups");
					// Updating Groups info to local DB

					ChatDatabaseHandler dbHandler = new ChatDatabaseHandler();

					for (int i = 0; i < jsonGroups.length(); i++) {
						JSONObject group = jsonGroups.getJSONObject(i);
						Group newGroup = new Group();
						// getLong, getString and getBoolean throw JSONException on a missing or
						// mistyped field, and that ends all parsing. Groups already written stay
						// saved, while later groups, blocked contacts and settings are skipped and
						// device contacts are not loaded.
						newGroup.setId(group.getLong("id"));
						newGroup.setTitle(group.getString("title"));
						boolean isSilenced = group.getBoolean("muted");
						// List of users in this group
						JSONArray users = group.getJSONArray("users");
						for (int j = 0; j < users.length(); j++) {
							JSONObject user = users.getJSONObject(j);
							CuzzContact newUser = new CuzzContact();
							newUser.setId(user.getLong("id"));
							newUser.setDisplayName(user.getString("display_name"));
							// The server gives one phone per user, and it is stored as both the
							// original and the modified phone.
							newUser.setOriginalPhone(user.getString("phone"));
							newUser.setModifiedPhone(user.getString("phone"));
							newGroup.addUser(newUser);
						}
						// Each group is stored with the current time. The id returned by
						// updateGroup is the one passed to silence. Only muted groups reach
						// silence, and always with true.
						long idGroup = dbHandler.updateGroup(newGroup,
								System.currentTimeMillis());
						// Silence group if muted
						if (isSilenced) {
							ChatsDataSource db = new ChatsDataSource();
							db.silence(idGroup, isSilenced);
						}
					}
				}

				// API: This user has blocked in his phone these contacts
				// sync_blocked: [{ id: number, phone_number: string,
				// display_name: string}...]
				if (jsonPostLogin.has("sync_blocked")) {
					JSONArray jsonBlocked = jsonPostLogin.getJSONArray("sync_blocked");
					FriendsDataSource db = new FriendsDataSource();

					for (int i = 0; i < jsonBlocked.length(); i++) {
						JSONObject jsonCuzzer = jsonBlocked.getJSONObject(i);
						CuzzContact user = new CuzzContact();
						user.setId(jsonCuzzer.getLong("id"));
						user.setDisplayName(jsonCuzzer.getString("display_name"));
						// Blocked entries use the key phone_number, where group users use phone.
						user.setModifiedPhone(jsonCuzzer.getString("phone_number"));
						user.setOriginalPhone(jsonCuzzer.getString("phone_number"));
						db.blockCuzzerContact(user);
					}
				}
				// Starts after groups and blocked contacts are stored but before settings are
				// read; its result goes to handlerCuzzersListInterface below.
				LoadContactsFromDevice.proccessContacts(activity,
						handlerCuzzersListInterface);
				// API: settings to sounds for chats an social notifications
				// and push notifications flags
				// { chat_sound: String ringTone, social_sound: String ringtone,
				// pushes_friends : boolean, pushes_trending: boolean,
				// pushes_yourocks: boolean, yourocks_group integer}

				if (jsonPostLogin.has("settings")) {
					JSONObject jsonSettings = jsonPostLogin.getJSONObject("settings");
					// getString throws JSONException if chat_sound is absent, which skips all the
					// remaining settings.
					String msgRintoneResource = jsonSettings.getString("chat_sound");
					if (msgRintoneResource != null) {
						// The first tone whose resource entry name appears in the server string
						// wins, checked in order 0 to 7. These are the positions
						// getUriSelectedSound in NotificationsManager maps back to raw resources;
						// for example, a string containing the entry name of R.raw.soda stores
						// position 5. A string that matches none leaves the stored tone unchanged.
						if (msgRintoneResource.contains(activity.getResources().getResourceEntryName(R.raw.silence))) {
							PreferencesManager.setCurrentMessageRingTone(R.string.ajustes_configuracion_ringtone_silence, 0);
						}
						else if (msgRintoneResource.contains(activity.getResources().getResourceEntryName(R.raw.good_vibes))) {
							PreferencesManager.setCurrentMessageRingTone(R.string.ajustes_configuracion_ringtone_goodvibes, 1);
						}
						else if (msgRintoneResource.contains(activity.getResources().getResourceEntryName(R.raw.mensaje_drops))) {
							PreferencesManager.setCurrentMessageRingTone(R.string.ajustes_configuracion_ringtone_drops, 2);
						}
						else if (msgRintoneResource.contains(activity.getResources().getResourceEntryName(R.raw.notifsocial_woodstick))) {
							PreferencesManager.setCurrentMessageRingTone(R.string.ajustes_configuracion_ringtone_woodstick, 3);
						}
						else if (msgRintoneResource.contains(activity.getResources().getResourceEntryName(R.raw.pop))) {
							PreferencesManager.setCurrentMessageRingTone(R.string.ajustes_configuracion_ringtone_pop, 4);
						}
						else if (msgRintoneResource.contains(activity.getResources().getResourceEntryName(R.raw.soda))) {
							PreferencesManager.setCurrentMessageRingTone(R.string.ajustes_configuracion_ringtone_soda, 5);
						}
						else if (msgRintoneResource.contains(activity.getResources().getResourceEntryName(R.raw.take_it_easy))) {
							PreferencesManager.setCurrentMessageRingTone(R.string.ajustes_configuracion_ringtone_takeiteasy, 6);
						}
						else if (msgRintoneResource.contains(activity.getResources().getResourceEntryName(R.raw.ufo))) {
							PreferencesManager.setCurrentMessageRingTone(R.string.ajustes_configuracion_ringtone_ufo, 7);
						}
					}
					String socialRintoneResource = jsonSettings.getString("social_sound");
					if (socialRintoneResource != null) {
						// The social tone uses the same matching and positions as the message tone
						// above.
						if (socialRintoneResource.contains(activity.getResources().getResourceEntryName(R.raw.silence))) {
							PreferencesManager.setCurrentSocialRingTone(R.string.ajustes_configuracion_ringtone_silence, 0);
						}
						else if (socialRintoneResource.contains(activity.getResources().getResourceEntryName(R.raw.good_vibes))) {
							PreferencesManager.setCurrentSocialRingTone(R.string.ajustes_configuracion_ringtone_goodvibes, 1);
						}
						else if (socialRintoneResource.contains(activity.getResources().getResourceEntryName(R.raw.mensaje_drops))) {
							PreferencesManager.setCurrentSocialRingTone(R.string.ajustes_configuracion_ringtone_drops, 2);
						}
						else if (socialRintoneResource.contains(activity.getResources().getResourceEntryName(R.raw.notifsocial_woodstick))) {
							PreferencesManager.setCurrentSocialRingTone(R.string.ajustes_configuracion_ringtone_woodstick, 3);
						}
						else if (socialRintoneResource.contains(activity.getResources().getResourceEntryName(R.raw.pop))) {
							PreferencesManager.setCurrentSocialRingTone(R.string.ajustes_configuracion_ringtone_pop, 4);
						}
						else if (socialRintoneResource.contains(activity.getResources().getResourceEntryName(R.raw.soda))) {
							PreferencesManager.setCurrentSocialRingTone(R.string.ajustes_configuracion_ringtone_soda, 5);
						}
						else if (socialRintoneResource.contains(activity.getResources().getResourceEntryName(R.raw.take_it_easy))) {
							PreferencesManager.setCurrentSocialRingTone(R.string.ajustes_configuracion_ringtone_takeiteasy, 6);
						}
						else if (socialRintoneResource.contains(activity.getResources().getResourceEntryName(R.raw.ufo))) {
							PreferencesManager.setCurrentSocialRingTone(R.string.ajustes_configuracion_ringtone_ufo, 7);
						}
					}
					boolean yourocksPushEnabled = jsonSettings.getBoolean("pushes_yourocks");
					SettingsManager.setReceivedYourcksEnabled(yourocksPushEnabled);

					boolean newfriendsPushEnabled = jsonSettings.getBoolean("pushes_friends");
					SettingsManager.setNewFriendsEnabled(newfriendsPushEnabled);

					boolean trendingPushEnabled = jsonSettings.getBoolean("pushes_trending");
					SettingsManager.setMyTrendingIconsEnabled(trendingPushEnabled);

					int notificationsYourocksPushEnabled = jsonSettings.getInt("yourocks_group");
					SettingsManager.setReceivedYourcksNumNotification(notificationsYourocksPushEnabled);
				}

			} catch (JSONException e) {
				// Data read before the bad field stays stored. The toast and stack trace are the
				// only signal, and execution still continues to onResult.
				ToastD.showText("No se ha podido hacer la peticion de post login", Toast.LENGTH_SHORT);
				e.printStackTrace();
			}
			// Reached after a full parse or after a JSONException. Both this path and onFailure
			// pass null, so the caller learns only that post-login has ended.
			asyncHandler.onResult(null);
		}

		@Override
		public void onFailure(ApiConstants.ErrorCode errorCode) {
			// On request failure nothing is stored locally and device contacts are not loaded, but
			// the caller is released the same way as on success.
			ToastD.showText("No se ha podido hacer la peticion de post login", Toast.LENGTH_SHORT);
			asyncHandler.onResult(null);
		}
	};

	// Called when the device contact list has been loaded
	private HandlerInterface.HandlerCuzzersListInterface handlerCuzzersListInterface = new HandlerInterface.HandlerCuzzersListInterface() {
		// Both contact lists are ignored, and finishing the load only triggers updateGroupsInfo.
		// If that succeeds, ChatManager refreshes; if it fails, the error is only logged.
		@Override
		public void onSuccess(ArrayList<CuzzContact> cuzzersList,
				ArrayList<DeviceContact> noCuzzersList) {
			// Make call to server for update groups
			GroupManager.updateGroupsInfo(new CuzzAsyncClient.AsyncHandler() {

				@Override
				public void onSuccess(Object response) {
					ChatManager.get().notifyChanges();
				}

				@Override
				public void onFailure(ApiConstants.ErrorCode errorCode) {
					LogD.e("","Error getting user groups");
				}
			});
		}

		// A failed contact load does nothing, so the group refresh is not requested.
		@Override
		public void onFailure() {
		}
	};

}
