/*
 * Drives the screen for creating a group or editing an existing one. The arguments carry the
 * group's server id; onCreate loads the stored chat for an existing group; the header and the list
 * show mGroup and mUsers, which outlive the view. Contacts picked elsewhere are merged into mUsers
 * and marked as added, and the menu's add item sends everything through GroupManager. Once the
 * server accepts the change, the group is fetched again and stored, and the activity finishes,
 * opening the chat when a group was created. An id of -1 in mGroup is the signal used throughout
 * to tell creation apart from editing.
 */
package com.valravex.app.ui.chats;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.valravex.app.R;
import com.valravex.app.adapters.ContactCuzzerDeleteListAdapter;
import com.valravex.app.async.AsyncHandler;
import com.valravex.app.managers.ChatManager;
import com.valravex.app.managers.GroupManager;
import com.valravex.app.model.Chat;
import com.valravex.app.model.CuzzContact;
import com.valravex.app.model.Group;
import com.valravex.app.model.ModifyGroupItem;
import com.valravex.app.server.api.ApiConstants;
import com.valravex.app.server.api.CuzzAsyncClient;
import com.valravex.app.ui.BaseFragment;
import com.torravio.android.utils.ui.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Crea un grupo o muestra y edita uno existente: el encabezado lleva el nombre, la foto y las
 * opciones del grupo, y la lista los participantes. Los que ya estaban no se pueden quitar; los
 * añadidos sí, hasta que el botón "añadir" de la barra envía los cambios.
 */
public class GroupInfoChatFragment extends BaseFragment {

    private static final String EXTRA_CHAT_ID = "GroupInfoChatFragment:chatId";

    /**
     * The host activity, kept from onAttach for the action bar, the adapter and the network
     * callbacks.
     */
    private Activity activity;

    /**
     * The group as stored; its id stays -1 while the group is being created.
     */
    private Group mGroup = new Group();
    /**
     * Members loaded from the stored chat are built with false and picked contacts with true. That
     * flag is what separates original members from ones added on this screen.
     */
    private List<ModifyGroupItem> mUsers = new ArrayList<>();

    private GroupInfoHeaderView mHeader;
    private ContactCuzzerDeleteListAdapter mAdapter;

    /**
     * The picked photo, kept while the contact picker replaces this screen and the header is
     * built again.
     */
    private String mImagePath;

    /**
     * @param chatId the server id of the group, or -1 to create a new one
     */
    public static Fragment newInstance(long chatId) {
        Fragment fragment = new GroupInfoChatFragment();
        Bundle extras = new Bundle();
        extras.putLong(EXTRA_CHAT_ID, chatId);
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // When the argument is missing, -1 is used, which means a new group.
        long chatId = getArguments().getLong(EXTRA_CHAT_ID, -1);
        if (chatId != -1) {
            // The local chat gives the name and the members; innerId is its local row id.
            ChatManager.get().findChatByFriendIdAsync(chatId, true, new AsyncHandler<Chat>() {
                @Override
                public void onResult(Chat chat) {
                    mGroup = new Group(chat.getChatId(), chat.getDisplayName(), chat.getContacts());
                    mGroup.setInnerId(chat.getId());
                    // Existing members get false, so the list treats them as already in the group.
                    for (CuzzContact contact : chat.getContacts()) {
                        mUsers.add(new ModifyGroupItem(contact, false));
                    }
                    // The chat can arrive after the view was built, when its name had to be
                    // looked up first.
                    if (mHeader != null) {
                        mHeader.setGroup(mGroup);
                        mAdapter.setList(mUsers);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ActionBar actionBar = ((ActionBarActivity) activity).getSupportActionBar();
        actionBar.setTitle(mGroup.getId() == -1 ? R.string.chats_nuevo_grupo_titulo : R.string.chat_grupo_info_titulo);
        // Clears the count the contact picker leaves behind.
        actionBar.setSubtitle(null);

        View v = inflater.inflate(R.layout.chats_group_info_layout, container, false);

        mHeader = (GroupInfoHeaderView) v.findViewById(R.id.group_info_header);
        // Restores the photo saved in onDestroyView, which stays null until the view has been
        // destroyed at least once.
        mHeader.setGroup(mGroup);
        if (mImagePath != null) {
            mHeader.createNewIcon(mImagePath);
        }

        ListView list = (ListView) v.findViewById(R.id.listview_users);
        // Built again with each view, from the current mUsers.
        mAdapter = new ContactCuzzerDeleteListAdapter(activity, mUsers);
        list.setAdapter(mAdapter);

        return v;
    }

    @Override
    public void onDestroyView() {
        // Read before the view goes away, because the header is part of that view.
        mImagePath = mHeader.getImagePath();
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_add, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items other than add report false, which leaves them to other handlers.
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.add_menu_icon:
                // A new group needs at least one member besides the user.
                if (mGroup.getId() == -1 && mUsers.isEmpty()) {
                    ToastUtils.show(R.string.missing_users_in_broadcast_message);
                } else {
                    saveGroup();
                }
                handled = true;
                break;
        }

        return handled;
    }

    /**
     * Called by the activity with the contacts picked; only those not yet listed are added.
     * The list is rebuilt from them when this screen comes back from the picker.
     */
    public void updateGroupUsersList(List<CuzzContact> data) {
        // Each picked contact is compared by id with every listed member, stopping at the first
        // match. Picking the same contact twice therefore adds it once, at the end of the list.
        for (CuzzContact contact : data) {
            boolean found = false;
            for (int j = 0; j < mUsers.size() && !found; j++) {
                found = contact.getId() == mUsers.get(j).contact.getId();
            }
            if (!found) {
                mUsers.add(new ModifyGroupItem(contact, true));
            }
        }
    }

    /**
     * A new group is created with its name, members and photo; an existing one gets only what
     * changed: name, photo and the members added.
     */
    private void saveGroup() {
        // Runs before either branch because both branches send mGroup.
        mHeader.updateGroupInfo(mGroup);

        if (mGroup.getId() == -1) {
            GroupManager.createGroup(mGroup, mUsers, mHeader.getImagePath(), new CuzzAsyncClient.AsyncHandler() {
                @Override
                public void onSuccess(Object result) {
                    // The create call returns the new group's id as a string, which is parsed
                    // here.
                    refreshGroupAndClose(Long.parseLong((String) result), true);
                }

                @Override
                public void onFailure(ApiConstants.ErrorCode error) {
                    ToastUtils.show(R.string.generic_network_error);
                }
            });
        } else {
            // The name and photo calls are made only when the header reports a change, and they
            // take no handler. The member update runs in every case.
            if (mHeader.isTitleDirty()) {
                GroupManager.updateGroupName(mGroup);
            }
            if (mHeader.isImageDirty()) {
                GroupManager.updateGroupAvatar(mGroup, mHeader.getImagePath());
            }
            GroupManager.updateGroup(mGroup, mUsers, new CuzzAsyncClient.AsyncHandler() {
                @Override
                public void onSuccess(Object result) {
                    // The id is already known, and the edited chat is not opened afterwards.
                    refreshGroupAndClose(mGroup.getId(), false);
                }

                @Override
                public void onFailure(ApiConstants.ErrorCode error) {
                    ToastUtils.show(R.string.generic_network_error);
                }
            });
        }
    }

    /**
     * Stores the server's copy of the group (its chat and members) and closes this screen; a new
     * group's chat is opened.
     */
    private void refreshGroupAndClose(final long groupId, final boolean openChat) {
        // The id is sent together with the current time. On failure the screen still closes after
        // the error toast.
        GroupManager.updateGroupsInfo(groupId, System.currentTimeMillis(), new CuzzAsyncClient.AsyncHandler() {
            @Override
            public void onSuccess(Object result) {
                // The chat lookup is asynchronous and finish below does not wait for it, so the
                // chat is started from an activity that is already finishing.
                if (openChat) {
                    ChatManager.get().findChatByFriendIdAsync(groupId, true, new AsyncHandler<Chat>() {
                        @Override
                        public void onResult(Chat chat) {
                            Intent intent = new Intent(activity, ChatActivity.class);
                            // ChatActivity receives the chat's local row id, not the group's
                            // server id.
                            intent.putExtra(ChatActivity.EXTRA_ID, chat.getId());
                            activity.startActivity(intent);
                        }
                    });
                }
                activity.finish();
            }

            @Override
            public void onFailure(ApiConstants.ErrorCode error) {
                ToastUtils.show(R.string.generic_network_error);
                activity.finish();
            }
        });
    }
}
