/*
 * Grants message recipients access to the private icons that a sent message uses.
 * allowPrivateAccess turns the raw message text into a visual message, looks up each mapped icon
 * in the local icon store, and keeps the ids of those marked private, with no duplicates. The
 * recipients are either every contact of the group chat or the single addressee, and both id
 * arrays go to the icon server, which answers through the caller's handler. The store and the
 * server are filled by field injection in the constructor, before any method can use them.
 */
package com.valravex.app.icons.framework;

import com.valravex.app.async.AsyncHandler;
import com.valravex.app.icons.framework.model.DbIcon;
import com.valravex.app.icons.framework.persistence.IconsDataSource;
import com.valravex.app.icons.framework.server.IconsServer;
import com.valravex.app.model.ChatMessage;
import com.valravex.app.model.CuzzContact;
import com.valravex.app.model.Icon;
import com.valravex.app.persistence.FriendsDataSource;
import com.valravex.app.ui.App;
import com.valravex.app.ui.chats.MessageTransformer;
import com.valravex.app.ui.chats.VisualMessage;
import com.torravio.android.utils.state.ContextManager;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class SharePrivateIcons {

    @Inject IconsDataSource iconsDataSource;
    @Inject IconsServer iconsServer;

    private final MessageTransformer messageTransformer;
    private final FriendsDataSource friendsDataSource;

    public SharePrivateIcons() {
        ((App) ContextManager.get().getApplicationContext()).inject(this);
        messageTransformer = new MessageTransformer();
        friendsDataSource = new FriendsDataSource();
    }

    public void allowPrivateAccess(ChatMessage sentMessage, AsyncHandler<Boolean> handler) {
        VisualMessage visualMessage = messageTransformer.convertFromServerToVisualText(sentMessage.getMessage());
        List<Integer> iconsList = extractPrivateIcons(visualMessage);

        // When there are no private icons, the server is skipped and the handler gets true
        // straight away.
        if (iconsList.size() > 0) {

            int[] integerUsers;
            if (sentMessage.isGroup()) {
                integerUsers = getUsersFromGroup(sentMessage);
            } else {
                integerUsers = createSingleUserArray(sentMessage);
            }
            int[] integerIcons = convertUsersToArray(iconsList);

            sendServerRequest(integerUsers, integerIcons, handler);
        } else {
            handler.onResult(true);
        }
    }

    /**
     * Unboxes the list into an int array in the same order; a null element would throw while
     * unboxing.
     */
    protected int[] convertUsersToArray(List<Integer> iconsList) {
        int[] integerIcons = new int[iconsList.size()];
        for (int i = 0; i < iconsList.size(); i++) {
            Integer integer = iconsList.get(i);
            integerIcons[i] = integer;
        }
        return integerIcons;
    }

    protected List<Integer> extractPrivateIcons(VisualMessage visualMessage) {
        List<Integer> iconsList = new ArrayList<>();
        // Only the map's values are read; an icon that appears under two keys still yields one id
        // because of the contains check below.
        for (Icon icon : visualMessage.getmMappedIcons().values()) {

            // Icons with no local record are left out silently, so no access grant is asked for
            // them.
            DbIcon dbIcon = iconsDataSource.findIconByServerId(icon.getIconId());
            if (dbIcon != null) {

                try {
                    Integer iconId = Integer.valueOf(dbIcon.getIconId());
                    if (dbIcon.isPrivate()) {
                        if (!iconsList.contains(iconId)) {
                            iconsList.add(iconId);
                        }
                    }

                } catch (Exception e) {
                    // icons without a numeric id are skipped
                }
            }
        }
        return iconsList;
    }

    protected int[] getUsersFromGroup(ChatMessage sentMessage) {
        // Every contact stored for the chat id becomes a recipient; an empty group gives an empty
        // array, and the request is still sent with it.
        List<CuzzContact> contacts = friendsDataSource.findContactsForGroup(sentMessage.getChatId());
        int[] users = new int[contacts.size()];
        for (int i = 0; i < contacts.size(); i++) {
            CuzzContact c = contacts.get(i);
            users[i] = (int)c.getId();
        }
        return users;
    }

    protected int[] createSingleUserArray(ChatMessage sentMessage) {
        return new int[]{(int) sentMessage.getTo()};
    }

    private void sendServerRequest(int[] users, int[] icons, AsyncHandler<Boolean> handler) {
        iconsServer.allowPrivateAccess(users, icons, handler);
    }
}
