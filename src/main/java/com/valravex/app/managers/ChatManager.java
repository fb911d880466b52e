/*
 * Acts as the app-wide entry point for chat state. It starts and stops the background chat service
 * through intents, sends conversation and message reads and writes to a single
 * ChatDatabaseHandler, and calls server endpoints for group exit, muting, last-seen and user info.
 * Local changes that affect lists are pushed to subscribed ViewRenderers through notifyChanges.
 * Group change events from the server become stored system messages, and incoming social
 * notifications are persisted and turned into pending notifications plus a bus event. The shared
 * instance is obtained through get().
 */
package com.valravex.app.managers;

import android.content.Intent;
import android.text.TextUtils;

import com.valravex.app.R;
import com.valravex.app.async.AsyncHandler;
import com.valravex.app.bus.BusProvider;
import com.valravex.app.bus.SocialNotificationReceivedEvent;
import com.valravex.app.images.LimitedAgeImageLoader;
import com.valravex.app.model.Chat;
import com.valravex.app.model.ChatConversationLastSeenModel;
import com.valravex.app.model.ChatConversationModel;
import com.valravex.app.model.ChatDatabaseHandler;
import com.valravex.app.model.ChatMessage;
import com.valravex.app.model.ChatsModel;
import com.valravex.app.model.CuzzContact;
import com.valravex.app.model.FriendNameFinder;
import com.valravex.app.model.NotificationsModel;
import com.valravex.app.model.PendingContactNotification;
import com.valravex.app.model.PendingIconNotification;
import com.valravex.app.model.PendingNotification;
import com.valravex.app.model.SocialNotification;
import com.valravex.app.model.SocialNotificationContact;
import com.valravex.app.model.SocialNotificationTrending;
import com.valravex.app.model.SocialNotificationYourocks;
import com.valravex.app.persistence.FriendsDataSource;
import com.valravex.app.persistence.NotificationDataSource;
import com.valravex.app.presenters.ViewRenderer;
import com.valravex.app.server.api.ApiConstants;
import com.valravex.app.server.api.ApiResponse;
import com.valravex.app.server.api.CuzzAsyncClient;
import com.valravex.app.server.api.calls.ApiNotifications;
import com.valravex.app.server.cuzz.JSONGroupChanged;
import com.valravex.app.services.AttachmentService;
import com.valravex.app.services.CuzzService;
import com.valravex.app.ui.chats.MainActivity;
import com.valravex.app.utils.CustomCacheUtils;
import com.torravio.android.utils.logging.LogD;
import com.torravio.android.utils.state.ContextManager;
import com.torravio.android.utils.ui.ToastUtils;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatManager
        implements ChatConversationModel, ChatsModel, ChatConversationLastSeenModel, NotificationsModel {

    private static final String TAG = ChatManager.class.getSimpleName();
    /**
     * Lazily created by get(); holds the one database handler that all instance methods use.
     */
    private static ChatManager sChatManager;
    /**
     * Renderers registered through subscribe; notifyChanges calls render on each in list order,
     * and a renderer stays here until unsubscribe removes it.
     */
    private List<ViewRenderer> mObservers = new ArrayList<>();
    private ChatDatabaseHandler mChatDatabaseHandler;
    /**
     * Limits init to one automatic retry after an unexpected or not-logged-in auth failure;
     * initChatService clears it each time the service is started.
     */
    private boolean need_retry_init = false;

    /**
     * Creates the instance and its database handler on the first call and returns that same
     * instance on every later call.
     */
    public static ChatManager get() {
        if (sChatManager == null) {
            sChatManager = new ChatManager();
            sChatManager.mChatDatabaseHandler = new ChatDatabaseHandler();
        }
        return sChatManager;
    }

    public void init() {
        init(false);
    }

    /**
     * Authenticates before starting the chat service. The service is only started from the success
     * callback, so a failed auth never starts it.
     */
    public void init(final boolean wakeLock) {
        SystemManager.get().auth(new CuzzAsyncClient.AsyncHandler() {
            @Override
            public void onSuccess(Object result) {
                initChatService(wakeLock);
            }

            @Override
            public void onFailure(ApiConstants.ErrorCode error) {
                // A relog error wipes the stored user and opens MainActivity as a new task,
                // because it is launched from the application context rather than from an
                // activity.
                if (error == ApiConstants.ErrorCode.NEED_RELOG) {
                    PreferencesManager.cleanUser();
                    Intent i = new Intent(ContextManager.get(), MainActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ContextManager.get().startActivity(i);
                } else if ((error == ApiConstants.ErrorCode.ERROR_UNEXPECTED ||
                        error == ApiConstants.ErrorCode.USER_NOT_LOGGED_IN) && !ChatManager.this.need_retry_init) {
                    // The flag is set before the retry, so a second failure of either kind falls
                    // through. For example, a first ERROR_UNEXPECTED retries, and the next one
                    // does nothing until a successful start resets the flag.
                    ChatManager.this.need_retry_init = true;
                    ChatManager.this.init();
                }
            }
        });
    }

    /**
     * Skips the auth round trip and starts the service directly, without a wake lock.
     */
    public void initLogin() {
        initChatService(false);
    }

    /**
     * Resets the retry guard, then sends operation 0 to CuzzService together with the wake-lock
     * flag; startService delivers the intent to the running service or creates it.
     */
    private void initChatService(boolean wakeLock) {
        need_retry_init = false;
        Intent intent = new Intent(ContextManager.get(), CuzzService.class);
        intent.putExtra("CuzzService:op", 0);
        intent.putExtra("CuzzService:wakelock", wakeLock);
        ContextManager.get().startService(intent);
    }

    public void stop() {
        Intent intent = new Intent(ContextManager.get(), CuzzService.class);
        ContextManager.get().stopService(intent);
    }

    @Override
    public List<Chat> getAliveChats() {
        return mChatDatabaseHandler.getAliveChats();
    }

    @Override
    public void delete(final Chat chat) {
        // Group chats are left on the server first and removed locally only once that call
        // returns; one-to-one chats are removed locally at once.
        if (chat.isGroup()) {
            GroupManager.exitGroup(chat.getChatId(), new CuzzAsyncClient.AsyncHandler() {
                @Override
                public void onSuccess(Object result) {
                    deleteConversationLocally(chat);
                }

                @Override
                public void onFailure(ApiConstants.ErrorCode error) {
                    if (error.equals(ApiConstants.ErrorCode.ACCESS_DENIED)) {
                        // Delete if we can't access
                        deleteConversationLocally(chat);
                    } else {
                        // Any other failure keeps the conversation and only shows a network error
                        // toast.
                        ToastUtils.show(R.string.generic_network_error);
                    }
                }
            });
        } else {
            deleteConversationLocally(chat);
        }
    }

    /**
     * Deletes by the local row id (getId) rather than the server chat id, then refreshes
     * observers.
     */
    private void deleteConversationLocally(Chat chat) {
        mChatDatabaseHandler.deleteConversation(chat.getId());
        notifyChanges();
    }

    /**
     * Updates the server first; the local silenced flag and the observer refresh happen only on
     * success. The optional caller handler runs after the local work on success, or after the
     * toast on failure, and may be null.
     */
    @Override
    public void setSilenced(final Chat chat, final boolean silenced, final CuzzAsyncClient.AsyncHandler handler) {
        CuzzAsyncClient.AsyncHandler asyncHandler = new CuzzAsyncClient.AsyncHandler() {
            @Override
            public void onSuccess(Object result) {
                mChatDatabaseHandler.silenceConversation(chat.getId(), silenced);
                notifyChanges();
                if (handler != null) {
                    handler.onSuccess(result);
                }
            }

            @Override
            public void onFailure(ApiConstants.ErrorCode error) {
                ToastUtils.show(R.string.generic_network_error);

                if (handler != null) {
                    handler.onFailure(error);
                }
            }
        };

        ApiNotifications.setSilenced(chat, silenced, asyncHandler);
    }

    /**
     * Called after each local change that alters conversation lists, such as deletion, silencing,
     * message deletion and read marking.
     */
    public void notifyChanges() {
        for (ViewRenderer renderer : mObservers) {
            renderer.render();
        }
    }

    /**
     * Starts CuzzService with operation 1 and no other extras.
     */
    public void sendPendingMessages() {
        Intent intent = new Intent(ContextManager.get(), CuzzService.class);
        intent.putExtra("CuzzService:op", 1);
        ContextManager.get().startService(intent);
    }

    /**
     * Triggers the pending-message operation first, then hands the message to AttachmentService as
     * an intent extra. putExtra requires ChatMessage to be Serializable or Parcelable.
     */
    public void sendPendingFile(ChatMessage msg) {
        sendPendingMessages();

        Intent intent = new Intent(ContextManager.get(), AttachmentService.class);
        intent.putExtra("ATttachment:msg", msg);
        ContextManager.get().startService(intent);
    }

    @Override
    public Chat getConversation(long id) {
        return mChatDatabaseHandler.getConversation(id);
    }

    @Override
    public void updateUnreadMessages(long id) {
        mChatDatabaseHandler.updateUnreadMessages(id);
    }

    /**
     * Sends operation 2, with the chat id under the userId extra key.
     */
    @Override
    public void sendTyping(long chatId) {
        Intent intent = new Intent(ContextManager.get(), CuzzService.class);
        intent.putExtra("CuzzService:op", 2);
        intent.putExtra("CuzzService:userId", chatId);
        ContextManager.get().startService(intent);
    }

    /**
     * Messages whose sender is a blocked contact are dropped without notice. The conversation is
     * read before the message is stored, and a group with an empty display name triggers a group
     * info refresh stamped with the current time. No observer refresh happens here.
     */
    @Override
    public void saveMessage(ChatMessage message) {

        FriendsDataSource db = new FriendsDataSource();
        boolean isBlockedContact = db.isBlockedContactById(message.getFrom());

        if (!isBlockedContact) {
            Chat chat = mChatDatabaseHandler.getConversation(message.getChatId());
            mChatDatabaseHandler.saveMessage(message);
            if (chat.isGroup() && TextUtils.isEmpty(chat.getDisplayName())) {
                GroupManager.updateGroupsInfo(chat.getChatId(), System.currentTimeMillis(), null);
            }
        }

    }

    @Override
    public void updateMessage(ChatMessage message) {
        mChatDatabaseHandler.updateMessage(message);
    }

    /**
     * For a MODIFY op, the stored group is looked up asynchronously and the handler gets
     * onSuccess(null) after the local update, so the handler is required on this path. Every other
     * op is passed to GroupManager.updateGroupsInfo with the same handler.
     */
    public void updateGroup(final JSONGroupChanged groupChanged, final long date, final CuzzAsyncClient.AsyncHandler handler) {
        if (groupChanged.op.equals("MODIFY")) {
            mChatDatabaseHandler.findChatByFriendIdAsync(groupChanged.id, true, new AsyncHandler<Chat>() {
                @Override
                public void onResult(Chat result) {
                    // An unchanged name is read as an image change. A stored name equal to
                    // groupChanged.name goes to updateGroupImage; any other name goes to
                    // updateGroupName.
                    if (result.getDisplayName().equals(groupChanged.name)) {
                        updateGroupImage(groupChanged, result.getId(), date);
                    } else {
                        updateGroupName(groupChanged, result.getId(), date);
                    }
                    handler.onSuccess(null);
                }
            });
        } else {
            GroupManager.updateGroupsInfo(groupChanged.id, date, handler);
        }
    }

    private void updateGroupImage(final JSONGroupChanged groupChanged, final long chatId, final long date) {

        // Clears the image loader cache so the group's new picture is fetched again, then records
        // a type 11 change message.
        CustomCacheUtils.clearCache(LimitedAgeImageLoader.getInstance());


        createGroupChangeMessage(groupChanged, chatId, date, 11);
    }

    protected void updateGroupName(JSONGroupChanged groupChanged, long chatId, long date) {
        // Renames the chat found by the server group id, then records a type 10 change message.
        mChatDatabaseHandler.updateChatNameByCuzzId(groupChanged.id, groupChanged.name, true);

        createGroupChangeMessage(groupChanged, chatId, date, 10);
    }

    /**
     * The author's local contact id is found synchronously, while the display name arrives in a
     * callback. The generated message is stored through saveMessage, so a change made by a blocked
     * user is not recorded.
     */
    private void createGroupChangeMessage(final JSONGroupChanged groupChanged, final long chatId, final long date, final int type) {
        FriendsDataSource ds = new FriendsDataSource();

        final long contactId = ds.findIdByCuzzId(groupChanged.userId);

        FriendNameFinder nameFinder = new FriendNameFinder();

        nameFinder.getFriendNameAsync(groupChanged.userId, false, new AsyncHandler<String>() {
            @Override
            public void onResult(String result) {
                ChatMessage m = mChatDatabaseHandler.generateGroupMessage(chatId, contactId, result, date, type);

                saveMessage(m);
            }
        });
    }

    @Override
    public List<ChatMessage> getUnsentMessages() {
        return mChatDatabaseHandler.getUnsentMessages();
    }

    @Override
    public void markAllMessagesAsRead(long id) {
        // Only refreshes observers when at least one message changed, so reopening an already read
        // chat causes no redraw.
        int numModifications = mChatDatabaseHandler.markAllMessagesAsRead(id);
        if (numModifications > 0) {
            notifyChanges();
        }
    }

    @Override
    public void subscribe(ViewRenderer renderer) {
        mObservers.add(renderer);
    }

    @Override
    public void unsubscribe(ViewRenderer renderer) {
        mObservers.remove(renderer);
    }

    /**
     * Delegates to the database handler; the chat arrives later in the handler's onResult.
     */
    public void findChatByFriendIdAsync(long friendId, boolean isGroup, AsyncHandler<Chat> handler) {
        mChatDatabaseHandler.findChatByFriendIdAsync(friendId, isGroup, handler);
    }

    /**
     * The handler receives a long: -1 when the server code is "on", otherwise the time value times
     * 1000, e.g. 1500 becomes 1500000. A missing or zero time yields -3 instead of 0.
     */
    @Override
    public void getLastSeenTimestamp(Chat chat, CuzzAsyncClient.AsyncHandler handler) {
        RequestParams params = new RequestParams();
        params.put("token", PreferencesManager.getToken());
        params.put("idUser", String.valueOf(chat.getChatId()));

        new CuzzAsyncClient(CuzzAsyncClient.HTTP_GET, "chat/last_seen?", params, handler) {
            @Override
            public Object doWork(ApiResponse response) throws JSONException {
                JSONObject json = (JSONObject) response.getData();
                long lastSeen;
                if (json.getString("code").equals("on")) {
                    lastSeen = -1L;
                } else {
                    lastSeen = json.optLong("time", 0);
                    lastSeen *= 1000;
                    if (lastSeen == 0) {
                        lastSeen = -3L;
                    }
                }
                return lastSeen;
            }
        }.execute();
    }

    /**
     * Looks up the one-to-one chat with this sender and marks it as typing by its local id.
     */
    public void receiveTyping(long from) {
        findChatByFriendIdAsync(from, false, new AsyncHandler<Chat>() {
            @Override
            public void onResult(Chat result) {
                mChatDatabaseHandler.setTyping(result.getId());
            }
        });
    }

    /**
     * Removes the message, then refreshes observers so lists drop it.
     */
    public void deleteMessage(ChatMessage message) {
        mChatDatabaseHandler.deleteMessage(message);
        notifyChanges();
    }

    /**
     * userIds is sent as one string parameter. The result is a list of CuzzContact holding phone,
     * id and display name, and an entry missing any of those keys makes doWork throw
     * JSONException.
     */
    public void getUsersInfo(String userIds, CuzzAsyncClient.AsyncHandler handler) {
        RequestParams params = new RequestParams();
        params.put("token", PreferencesManager.getToken());
        params.put("users", userIds);

        new CuzzAsyncClient(CuzzAsyncClient.HTTP_GET, "contacts/users_info", params, handler) {
            @Override
            public Object doWork(ApiResponse response) throws JSONException {
                List<CuzzContact> contacts = new ArrayList<>();

                JSONArray json = (JSONArray) response.getData();
                for (int i = 0; i < json.length(); i++) {
                    JSONObject c = json.getJSONObject(i);
                    CuzzContact contact = new CuzzContact();
                    contact.setModifiedPhone(c.getString("phone"));
                    contact.setId(c.getLong("id"));
                    contact.setDisplayName(c.getString("display_name"));

                    contacts.add(contact);
                }

                return contacts;
            }
        }.execute();
    }

    @Override
    public List<PendingNotification> getPendingNotifications() {
        return mChatDatabaseHandler.getPendingNotifications();
    }

    /**
     * Stores each notification by type and counts what must be shown: type 10 for contacts, type
     * 11 for trending, type 12 for yourocks; any other type is only logged.
     */
    public void saveSocialNotifications(List<SocialNotification> socialNotifications) {
        LogD.d(TAG, "Notificaciones sociales recibidas");
        NotificationDataSource db = new NotificationDataSource();
        int numYourocks = 0;
        int numTrending = 0;
        PendingContactNotification pendingContactNotification = new PendingContactNotification();
        for (int i = 0; i < socialNotifications.size(); i++) {
            switch (socialNotifications.get(i).getType()) {
                case 10:
                    SocialNotificationContact contactNotification = (SocialNotificationContact) socialNotifications.get(i);
                    FriendsDataSource dbc = new FriendsDataSource();
                    CuzzContact contact = dbc.getCuzzerContact(contactNotification.getContactId());
                    // Contact notifications are saved only for contacts already known locally.
                    // Each one is marked read right after insertion, yet is still added to the
                    // pending contact notification.
                    if (contact != null) {
                        long id = db.insertNotificationContact(contactNotification);
                        db.updateReadNotification(id);
                        pendingContactNotification.addContact(contactNotification.getContactId(), contactNotification.getContactName());
                    }
                    break;
                case 11:
                    db.insertNotificationTrendring((SocialNotificationTrending) socialNotifications.get(i));
                    numTrending++;
                    break;
                case 12:
                    db.insertNotificationYourocks((SocialNotificationYourocks) socialNotifications.get(i));
                    // Each yourocks notification adds its user total rather than one. For example,
                    // two with 3 and 2 users plus one trending give numYourocks 5 and numTrending
                    // 1.
                    numYourocks += ((SocialNotificationYourocks) socialNotifications.get(i)).getTotalYourockUsers();
                    break;
                default:
                    LogD.e(TAG, "Tipo recibido de notificaciones sociales no valido");
                    break;
            }
        }
        // Icon and contact summaries go to NotificationsManager in separate single-item lists, so
        // one batch can call setNotifications twice.
        if (numYourocks > 0 || numTrending > 0) {
            PendingIconNotification notification = new PendingIconNotification(numYourocks, numTrending);
            List<PendingNotification> pendingNotification = new ArrayList<>();
            pendingNotification.add(notification);
            NotificationsManager.get().setNotifications(pendingNotification);
        }

        if (pendingContactNotification.getNumTotalContact() > 0) {
            List<PendingNotification> pendingNotification = new ArrayList<>();
            pendingNotification.add(pendingContactNotification);
            NotificationsManager.get().setNotifications(pendingNotification);
        }
        // Posted for every batch, including an empty one or one where nothing was stored.
        BusProvider.getInstance().post(new SocialNotificationReceivedEvent());

    }

}
