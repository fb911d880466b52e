/*
 * Merges incoming pending notifications into one list under this object's lock. When asked, it
 * turns the entries that share the newest entry's type into a NotificationModel.
 * addPendingNotifications folds all contact entries into one aggregate and all icon entries into
 * another, and appends every other entry. generateNotification takes a snapshot of the newest
 * entry and its same-type entries, may load an avatar through ImageLoader, and then buildModel
 * checks that the snapshot is still the newest before it builds anything. clearOldNotifications
 * resets both fields, so a later generateNotification reports null.
 */
package com.valravex.app.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.valravex.app.R;
import com.valravex.app.async.AsyncHandler;
import com.valravex.app.managers.UserProfileManager;
import com.valravex.app.model.NotificationModel;
import com.valravex.app.model.PendingChatNotification;
import com.valravex.app.model.PendingContactNotification;
import com.valravex.app.model.PendingCuzzNotification;
import com.valravex.app.model.PendingIconNotification;
import com.valravex.app.model.PendingNotification;
import com.valravex.app.ui.chats.MessageTransformer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.torravio.android.utils.state.ContextManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the notifications still pending (not seen by the user) and turns those of the newest one's
 * type into the model of one system notification: a chat notification lists the unread messages,
 * a contact notification the friends who joined, an icon notification the new yourocks and
 * trendings.
 */
public class NotificationsFormatter {

    /**
     * Entries in order of latest arrival. This list and mNewest are only touched under this
     * object's monitor, because buildModel can read mNewest from the loader's callback thread.
     */
    private final List<PendingNotification> mPending = new ArrayList<PendingNotification>();
    /**
     * The entry that was last added or merged into; its type decides which entries are shown. For
     * contacts and icons this is the aggregate object, not the incoming one.
     */
    private PendingNotification mNewest;

    public synchronized void addPendingNotifications(List<PendingNotification> notifications) {
        for (PendingNotification notification : notifications) {
            if (notification instanceof PendingContactNotification) {
                // Friends who joined are counted together in one notification
                PendingContactNotification contacts = findContacts();
                if (contacts == null) {
                    contacts = new PendingContactNotification();
                    // The aggregate joins the list once, at the point of the first contact
                    // notification. Later contact notifications merge into it without moving it.
                    mPending.add(contacts);
                }
                contacts.addContact((PendingContactNotification) notification);
                mNewest = contacts;
            } else if (notification instanceof PendingIconNotification) {
                PendingIconNotification added = (PendingIconNotification) notification;
                PendingIconNotification icons = findIcons();
                if (icons == null) {
                    // Starts from zero counts, so the additions below give exactly the incoming
                    // counts on the first icon notification. For example, 2 yourocks and 1
                    // trending followed by 3 and 0 leave totals of 5 and 1.
                    icons = new PendingIconNotification(0, 0);
                    mPending.add(icons);
                }
                icons.setNumYourock(icons.getNumYourock() + added.getNumYourock());
                icons.setNumTrending(icons.getNumTrending() + added.getNumTrending());
                mNewest = icons;
            } else {
                // A chat message already pending is listed once, with its newest data
                mPending.remove(notification);
                mPending.add(notification);
                mNewest = notification;
            }
        }
    }

    /**
     * Forgets every pending notification, once the user has seen them
     */
    public synchronized void clearOldNotifications() {
        mPending.clear();
        mNewest = null;
    }

    /**
     * Hands the model to the handler, on this thread or, when a picture has to be loaded, on the
     * loader's; null when nothing is pending or a newer notification was made meanwhile
     */
    public void generateNotification(final AsyncHandler<NotificationModel> handler) {
        final PendingNotification newest;
        final List<PendingNotification> sameType = new ArrayList<PendingNotification>();
        // Both the snapshot and the loop run under the lock, so a concurrent add cannot change
        // mPending mid-iteration. The copied list stays fixed while the avatar loads.
        synchronized (this) {
            newest = mNewest;
            for (PendingNotification notification : mPending) {
                // Matching is on getType rather than on class, so entries of one class that carry
                // different types are never mixed in one model.
                if (newest != null && notification.getType() == newest.getType()) {
                    sameType.add(notification);
                }
            }
        }
        if (newest == null) {
            // When nothing is pending the handler is still called, once, with null.
            handler.onResult(null);
            return;
        }

        String avatarUrl = getAvatarUrl(newest, sameType);
        if (avatarUrl == null) {
            handler.onResult(buildModel(newest, sameType, null));
        } else {
            // Each of the three loader outcomes calls the handler exactly once. A failed or
            // cancelled load falls back to a model with no large icon.
            ImageLoader.getInstance().loadImage(avatarUrl, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    handler.onResult(buildModel(newest, sameType, loadedImage));
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    handler.onResult(buildModel(newest, sameType, null));
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    handler.onResult(buildModel(newest, sameType, null));
                }
            });
        }
    }

    /**
     * The picture of the one conversation or friend the notification is about, if it is only one
     */
    private String getAvatarUrl(PendingNotification newest, List<PendingNotification> sameType) {
        // The avatar URL asks for the system's large notification icon width, in pixels.
        int size = ContextManager.get().getResources()
                .getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
        if (newest instanceof PendingChatNotification) {
            PendingChatNotification chat = (PendingChatNotification) newest;
            for (PendingNotification notification : sameType) {
                PendingChatNotification other = (PendingChatNotification) notification;
                // A pending message from another chat, or with the other group flag, means several
                // conversations, so no avatar is used. For example, two messages of chat 7 give
                // chat 7's avatar, while messages of chats 7 and 9 give none.
                if (other.getChatId() != chat.getChatId() || other.isGroup() != chat.isGroup()) {
                    return null;
                }
            }
            return UserProfileManager.generateAvatarUrl(chat.getChatId(), size, chat.isGroup());
        }
        // A contact aggregate that stands for exactly one friend shows that friend's avatar; with
        // two or more friends there is none.
        if (newest instanceof PendingContactNotification
                && ((PendingContactNotification) newest).getNumTotalContact() == 1) {
            return UserProfileManager.generateAvatarUrl(
                    ((PendingContactNotification) newest).getContactId(), size, false);
        }
        return null;
    }

    private NotificationModel buildModel(PendingNotification newest,
            List<PendingNotification> sameType, Bitmap mainIcon) {
        // On the async path this runs on the loader's thread, so the identity check takes the same
        // lock as the writers.
        synchronized (this) {
            // An avatar that arrives after a newer notification was made would show older content
            if (newest != mNewest) {
                return null;
            }
        }
        Resources res = ContextManager.get().getResources();
        String title;
        String footer;
        List<String> content = new ArrayList<String>();

        if (newest instanceof PendingChatNotification) {
            PendingChatNotification chat = (PendingChatNotification) newest;
            boolean oneConversation = true;
            // oneConversation stays true only when every listed message has the newest message's
            // chat id.
            for (PendingNotification notification : sameType) {
                if (((PendingChatNotification) notification).getChatId() != chat.getChatId()) {
                    oneConversation = false;
                }
            }
            // A push (weak notification) brings only the text, not the conversation's name
            boolean named = chat.getType() == PendingNotification.TypeNotification.CHAT_NOTIFICATION;
            for (PendingNotification notification : sameType) {
                PendingChatNotification message = (PendingChatNotification) notification;
                String text = getPlainText(message.getMessage());
                // A line gets the "conversation name: text" form only when the messages span
                // several conversations and the type carries names. Otherwise it holds the bare
                // text.
                content.add(oneConversation || !named ? text
                        : message.getConversationName() + ": " + text);
            }
            // The conversation name becomes the title only for a single named conversation; in
            // every other case the title is the app name.
            title = oneConversation && named ? chat.getConversationName()
                    : res.getString(R.string.app_name);
            // With one message the footer is that message's text. With n messages it is the plural
            // string chosen for n and filled with n, for example 3.
            footer = content.size() == 1 ? content.get(0)
                    : res.getQuantityString(R.plurals.notificacion_mensajes_nuevos, content.size(),
                            content.size());
        } else if (newest instanceof PendingContactNotification) {
            PendingContactNotification contacts = (PendingContactNotification) newest;
            int total = contacts.getNumTotalContact();
            title = res.getString(R.string.notific_titulo);
            // The plural form is chosen by the total. Its arguments are the stored contact name
            // and the number of other friends, so 4 friends give that name plus 3.
            footer = res.getQuantityString(R.plurals.notificacion_amigos_nuevos, total,
                    contacts.getContactName(), total - 1);
            content.add(footer);
        } else if (newest instanceof PendingIconNotification) {
            PendingIconNotification icons = (PendingIconNotification) newest;
            title = res.getString(R.string.notific_titulo);
            // A zero count adds no line, so the footer may hold only one of the two phrases.
            if (icons.getNumYourock() > 0) {
                content.add(res.getQuantityString(R.plurals.notificacion_yourocks_nuevos,
                        icons.getNumYourock(), icons.getNumYourock()));
            }
            if (icons.getNumTrending() > 0) {
                content.add(res.getQuantityString(R.plurals.notificacion_iconos_trending,
                        icons.getNumTrending(), icons.getNumTrending()));
            }
            // With both counts nonzero the footer is the two phrases joined by a comma, in the
            // order yourocks then trending.
            footer = TextUtils.join(", ", content);
        } else {
            title = res.getString(R.string.app_name);
            // Every remaining entry is cast to PendingCuzzNotification, and its message serves as
            // both footer and sole content line.
            footer = ((PendingCuzzNotification) newest).getMessage();
            content.add(footer);
        }
        return new NotificationModel(title, footer, content, R.drawable.ic_stat_notify_bubble,
                mainIcon, newest);
    }

    /**
     * The text of a stored chat message (JSON of text and icons); a push already brings plain text
     */
    private String getPlainText(String message) {
        // When the converter returns null, the message is kept exactly as it was received.
        String text = new MessageTransformer().convertToPlainText(message);
        if (text == null) {
            text = message;
        }
        if (TextUtils.isEmpty(text)) {
            // Media messages have no text
            text = ContextManager.get().getString(R.string.notificacion_archivo_adjunto);
        }
        return text;
    }

    /**
     * mPending holds at most one contact aggregate, because addPendingNotifications adds one only
     * when this method finds none; findIcons keeps the same rule for icons. Callers already hold
     * the lock.
     */
    private PendingContactNotification findContacts() {
        for (PendingNotification notification : mPending) {
            if (notification instanceof PendingContactNotification) {
                return (PendingContactNotification) notification;
            }
        }
        return null;
    }

    private PendingIconNotification findIcons() {
        for (PendingNotification notification : mPending) {
            if (notification instanceof PendingIconNotification) {
                return (PendingIconNotification) notification;
            }
        }
        return null;
    }
}
