/*
 * Calls the server's group endpoints to create a group, invite members, refresh local group
 * records, rename a group, change its image and leave it. Create and update first compare the
 * edited member list with the group's current contacts and send only the newcomers, as a
 * comma-separated id string. When there are no newcomers, create reports a failure and update
 * reports success with the group id, and neither sends a request. The refresh path parses one
 * group object or an array of them and writes each into the chat database with the given date.
 * Every request carries the stored token.
 */
package com.valravex.app.server.api.calls;

import android.text.TextUtils;

import com.valravex.app.managers.PreferencesManager;
import com.valravex.app.model.ChatDatabaseHandler;
import com.valravex.app.model.CuzzContact;
import com.valravex.app.model.Group;
import com.valravex.app.model.ModifyGroupItem;
import com.valravex.app.server.api.ApiConstants;
import com.valravex.app.server.api.ApiResponse;
import com.valravex.app.server.api.CuzzAsyncClient;
import com.valravex.app.server.api.SimpleCuzzClient;
import com.torravio.android.utils.logging.LogD;
import com.torravio.android.utils.ui.ToastUtils;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiGroup {
    public static final String TAG = ApiGroup.class.getSimpleName();

    /**
     * With no new contacts, the handler gets ERROR_UNEXPECTED synchronously and nothing is sent,
     * so a group cannot be created without at least one added member.
     */
    public static void createGroup(Group group, List<ModifyGroupItem> newInfo, String imagePath, CuzzAsyncClient.AsyncHandler handler) {
        String contactsString = findNewContactsOnGroup(group, newInfo);

        if (!TextUtils.isEmpty(contactsString)) {
            createGroupOnServer(group, handler, imagePath, contactsString);
        } else {
            handler.onFailure(ApiConstants.ErrorCode.ERROR_UNEXPECTED);
        }
    }

    /**
     * No newcomers counts as success: onSuccess gets the group id as a string, for example "42",
     * synchronously. That matches the string id returned by the create request's doWork.
     */
    public static void updateGroup(Group group, List<ModifyGroupItem> newInfo, CuzzAsyncClient.AsyncHandler handler) {
        String contactsString = findNewContactsOnGroup(group, newInfo);

        if (!TextUtils.isEmpty(contactsString)) {
            updateGroupOnServer(group, handler, contactsString);
        } else {
            handler.onSuccess(String.valueOf(group.getId()));
        }
    }

    /**
     * Membership is tested with contains, so the result depends on CuzzContact equality. A contact
     * listed twice in newInfo and absent from the group appears twice. For example, group contacts
     * {5} and new contacts 5, 7, 9 give "7,9", and an empty newInfo gives "".
     */
    private static String findNewContactsOnGroup(Group group, List<ModifyGroupItem> newInfo) {
        List<CuzzContact> newUsers = new ArrayList<CuzzContact>();

        for (ModifyGroupItem c : newInfo) {
            if (!group.getContacts().contains(c.contact)) {
                newUsers.add(c.contact);
            }
        }

        String contactsString = "";
        if (newUsers.size() > 0) {
            for (int i = 0; i < newUsers.size(); i++) {
                // The first id is written without a separator, so the string never starts with a
                // comma.
                if (i == 0) {
                    contactsString = String.valueOf(newUsers.get(i).getId());
                } else {
                    contactsString = contactsString + "," + String.valueOf(newUsers.get(i).getId());
                }
            }
        }

        return contactsString;
    }

    /**
     * POSTs the title, the member ids and an optional image. If the image file cannot be added,
     * the error is only logged and the group is still created without an image. On success, doWork
     * returns the new group's id string from the data object.
     */
    private static void createGroupOnServer(Group group, CuzzAsyncClient.AsyncHandler handler, String imagePath, String contactIds) {
        RequestParams params = new RequestParams();
        params.put("token", PreferencesManager.getToken());
        params.put("title", group.getTitle());
        params.put("users", contactIds);
        //Añadir imagen si existe
        if (!TextUtils.isEmpty(imagePath)) {
            try {
                params.put("group_image", getLocalImageFile(imagePath));
            } catch (FileNotFoundException e) {
                LogD.e(TAG, "Error loading group image from local path", e);
            }
        }
        new CuzzAsyncClient(CuzzAsyncClient.HTTP_POST,
                "groups",
                params,
                handler) {
            @Override
            public Object doWork(ApiResponse response) throws JSONException {
                return ((JSONObject) response.getData()).getString("id");
            }
        }.execute();
    }

    /**
     * The PUT to groups/invite sends only the group id and the new member ids, not the title or
     * the image. The caller's handler goes to the simple client unchanged.
     */
    private static void updateGroupOnServer(Group group,
                                            final CuzzAsyncClient.AsyncHandler handler,
                                            String contactIds
                                            ) {
        RequestParams params = new RequestParams();
        params.put("token", PreferencesManager.getToken());
        params.put("group_id", String.valueOf(group.getId()));
        params.put("users", contactIds);
        new SimpleCuzzClient(CuzzAsyncClient.HTTP_PUT,
                "groups/invite",
                params,
                handler
        ).execute();
    }

    public static void updateGroupsInfo(CuzzAsyncClient.AsyncHandler handler) {
        // -1 selects all groups, and the current time in milliseconds becomes the date written
        // with each group.
        updateGroupsInfo(-1, System.currentTimeMillis(), handler);
    }

    /**
     * With a real groupId, the idGroup parameter narrows the request. The reply may be a single
     * object or an array, and doWork handles both. doWork returns null after writing to the
     * database, so no parsed groups come back from it.
     */
    public static void updateGroupsInfo(final long groupId, final long date, CuzzAsyncClient.AsyncHandler handler) {
        String token = PreferencesManager.getToken();

        RequestParams params = new RequestParams();
        params.put("token", token);
        if (groupId != -1) {
            params.put("idGroup", String.valueOf(groupId));
        }

        CuzzAsyncClient request = new CuzzAsyncClient(CuzzAsyncClient.HTTP_GET,
                "groups",
                params,
                handler) {
            @Override
            public Object doWork(ApiResponse response) throws JSONException {
                // One database handler is created per reply and shared by every group processed
                // from it.
                ChatDatabaseHandler dbHandler = new ChatDatabaseHandler();

                if (response.getData() instanceof JSONObject) {
                    processGroup(dbHandler, (JSONObject) response.getData(), groupId, date);
                } else {
                    JSONArray jsonArray = (JSONArray) response.getData();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        processGroup(dbHandler, (JSONObject) jsonArray.get(i), groupId, date);
                    }
                }

                return null;
            }
        };

        request.execute();
    }

    /**
     * When a specific groupId was requested, it replaces the reply's id, which is then not read at
     * all. The title and users keys are required. Display names are built as phone then name in
     * parentheses, so phone 555 and display name X give "555 (X)".
     */
    private static void processGroup(ChatDatabaseHandler dbHandler, JSONObject item, long groupId, long date) throws JSONException {
        Group group = new Group();

        if (groupId == -1) {
            group.setId(item.getLong("id"));
        } else {
            group.setId(groupId);
        }

        group.setTitle(item.getString("title"));

        JSONArray usersJson = item.getJSONArray("users");

        for (int j = 0; j < usersJson.length(); j++) {
            JSONObject userJson = usersJson.getJSONObject(j);
            int userId = userJson.getInt("id");
            // The signed-in user, matched by the stored user id, is left out of each group's
            // member list.
            if (userId != PreferencesManager.getUserId()) {
                CuzzContact cuzzer = new CuzzContact();
                cuzzer.setId(userId);
                cuzzer.setModifiedPhone(userJson.getString("phone_number"));
                cuzzer.setDisplayName(String.format("%s (%s)", cuzzer.getModifiedPhone(), userJson.getString("display_name")));
                group.addUser(cuzzer);
            }
        }

        dbHandler.updateGroup(group, date);
    }

    /**
     * No handler is passed, so the outcome of the rename is not reported to the caller.
     */
    public static void updateGroupName(Group group) {
        RequestParams params = new RequestParams();
        params.put("group_id", String.valueOf(group.getId()));
        params.put("title", group.getTitle());
        params.put("token", PreferencesManager.getToken());

        SimpleCuzzClient client = new SimpleCuzzClient(CuzzAsyncClient.HTTP_PUT, "groups/title", params, null);

        client.execute();
    }

    public static void updateGroupAvatar(Group group, String path) {
        // The path is converted before the try, so a path shorter than 8 characters throws out of
        // this method. The catch only covers the FileNotFoundException that adding a missing file
        // to the params raises.
        File iconFile = getLocalImageFile(path);
        String token = PreferencesManager.getToken();
        try {
            RequestParams params = new RequestParams();
            params.put("token", token);
            params.put("group_image", iconFile);
            params.put("group_id", String.valueOf(group.getId()));

            // The result is shown only as a toast, "OK" or the error code's string, and nothing is
            // returned to the caller.
            CuzzAsyncClient.AsyncHandler handler = new CuzzAsyncClient.AsyncHandler() {
                @Override
                public void onSuccess(Object result) {
                    ToastUtils.show("OK");
                }

                @Override
                public void onFailure(ApiConstants.ErrorCode error) {
                    ToastUtils.show(error.toString());
                }
            };

            SimpleCuzzClient client = new SimpleCuzzClient(CuzzAsyncClient.HTTP_POST, "groups/image", params, handler);
            client.execute();
        } catch (FileNotFoundException e) {
            LogD.e(TAG, "Image not found", e);
        }
    }

    /**
     * Drops the first 8 characters of the path, so the path must be at least 8 characters long or
     * substring throws. Creating the File does not check that it exists.
     */
    private static File getLocalImageFile(String path) {
        return new File(path.substring(8, path.length()));
    }

    /**
     * PUTs the group id to groups/exit and passes the caller's handler to the simple client. Local
     * group records are not touched here.
     */
    public static void exitGroup(long groupId, CuzzAsyncClient.AsyncHandler handler) {
        RequestParams params = new RequestParams();
        params.put("token", PreferencesManager.getToken());
        params.put("group_id", String.valueOf(groupId));
        SimpleCuzzClient request = new SimpleCuzzClient(CuzzAsyncClient.HTTP_PUT, "groups/exit", params, handler);
        request.execute();
    }
}
