/*
 * Hosts GroupInfoChatFragment in the menu layout and receives the contact selection made in the
 * add-contacts fragment. The chat id from the intent is handed to the fragment, which is
 * registered under its class's simple name. callbackData finds the fragment by that same tag,
 * keeps only individual people from the selection, and passes them to the fragment's
 * updateGroupUsersList.
 */
package com.valravex.app.ui.chats;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.valravex.app.R;
import com.valravex.app.adapters.ContactCuzzerAndGroupCheckListAdapter;
import com.valravex.app.model.CuzzContact;
import com.valravex.app.ui.MenuActivity;
import com.torravio.android.utils.logging.ToastD;

import java.util.ArrayList;
import java.util.List;

/**
 * Actividad que muestra la información del grupo
 */
public class GroupInfoChatActivity extends MenuActivity
        implements NewGroupChatAddContactsFragment.OnCallbackDataListener {

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getMainContentResource() {
        return R.layout.activity_chat;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The value is -1 when the extra is missing; the fragment is still created with it, but
        // the title is set only for a real id.
        long chatId = getIntent().getLongExtra("item_gallery_extra", -1);

        // The tag used here must match the one in callbackData, or the lookup there returns null.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, GroupInfoChatFragment.newInstance(chatId),
                        GroupInfoChatFragment.class.getSimpleName())
                .commit();
        if (chatId != -1) {
            setTitle(R.string.chat_grupo_info_titulo);
        }
    }

    @Override
    public void callbackData(List<ContactCuzzerAndGroupCheckListAdapter.Item> data) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(GroupInfoChatFragment
                .class.getSimpleName());
        // The catch covers a fragment under that tag that is of another type, as well as any other
        // exception while building the list.
        try {
            GroupInfoChatFragment groupChatFragment = (GroupInfoChatFragment) fragment;
            if (groupChatFragment != null) {
                List<CuzzContact> users = new ArrayList<>();
                // Group chats in the selection are dropped, one-to-one chats become a new
                // CuzzContact built from the chat's id and display name, and contact items pass
                // through unchanged.
                for (ContactCuzzerAndGroupCheckListAdapter.Item it : data) {
                    if (it.isChat) {
                        if (!it.chat.isGroup()) {
                            CuzzContact c = new CuzzContact();
                            c.setId(it.chat.getChatId());
                            c.setDisplayName(it.chat.getDisplayName());
                            users.add(c);
                        }
                    } else {
                        users.add(it.cuzzContact);
                    }
                }
                groupChatFragment.updateGroupUsersList(users);
            } else {
                // Reached when no fragment was registered under the tag; a debug toast is shown
                // and nothing is updated.
                ToastD.showText("No se ha creado anteriormente: " + GroupInfoChatActivity.class
                        .getSimpleName(), Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
            ToastD.showText("Fallo al hacer el casting: " + GroupInfoChatActivity.class
                    .getSimpleName(), Toast.LENGTH_SHORT);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates; this activity adds no result handling of its own.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
