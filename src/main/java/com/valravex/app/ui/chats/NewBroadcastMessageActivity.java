/*
 * Hosts the broadcast flow: it shows NewBroadcastMessageFragment in content_frame and owns the
 * recipient list. Contacts picked in NewGroupChatAddContactsFragment arrive through callbackData,
 * are merged in without duplicate ids, and are passed to the fragment. Deletions in the fragment
 * come back through keepRecipients. WriteMessageFragment calls send, which broadcasts to every
 * recipient and closes the screen.
 */
package com.valravex.app.ui.chats;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.valravex.app.R;
import com.valravex.app.adapters.ContactCuzzerAndGroupCheckListAdapter;
import com.valravex.app.model.CuzzContact;
import com.valravex.app.model.ModifyGroupItem;
import com.valravex.app.presenters.MessageBroadcaster;
import com.valravex.app.ui.MenuActivity;
import com.torravio.android.utils.logging.ToastD;

import java.util.ArrayList;
import java.util.List;

public class NewBroadcastMessageActivity extends MenuActivity implements NewGroupChatAddContactsFragment.OnCallbackDataListener, WriteMessageFragment.OnCallbackSendMessage {

    /**
     * The recipients that send() broadcasts to.
     */
    private ArrayList<CuzzContact> cuzzerList = new ArrayList<>();

    @Override
    protected int getMainContentResource() {
        return R.layout.activity_chat;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,
                NewBroadcastMessageFragment.newInstance(), NewBroadcastMessageFragment.class.getSimpleName()).commit();
    }

    /**
     * Plain contacts are taken as they are, and one-to-one chats become new contacts whose id is
     * the chat id. Group chats are left out.
     */
    @Override
    public void callbackData(List<ContactCuzzerAndGroupCheckListAdapter.Item> items) {

        //Generacion de lista de contactos-cuzzer a raiz de los items seleccionados

        List<CuzzContact> data = new ArrayList<>();

        for (ContactCuzzerAndGroupCheckListAdapter.Item it : items) {
            if (!it.isChat) {
                data.add(it.cuzzContact);
            } else if (!it.chat.isGroup()) {
                CuzzContact c = new CuzzContact();
                c.setId(it.chat.getChatId());
                c.setDisplayName(it.chat.getDisplayName());
                data.add(c);
            }
        }

        //se adicionan los contactos a la lista en caso de no haber sido seleccionados anteriormente
        for (int i = 0; i < data.size(); i++) {
            boolean found = false;
            for (int j = 0; j < cuzzerList.size() && !found; j++) {
                if (data.get(i).getId() == cuzzerList.get(j).getId()) {
                    found = true;
                }
            }
            if (!found) {
                cuzzerList.add(data.get(i));
            }
        }


        // Finds the fragment by the tag it was added with in onCreate; if it is missing or of
        // another type, a toast is shown instead.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(NewBroadcastMessageFragment.class.getSimpleName());
        try {
            NewBroadcastMessageFragment broadcastMessageFragment = ((NewBroadcastMessageFragment) fragment);
            if (broadcastMessageFragment != null) {
                broadcastMessageFragment.updateGroupUsersList(cuzzerList);
            } else {
                ToastD.showText("No se ha creado anteriormente: " + NewBroadcastMessageFragment.class.getSimpleName(), Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
            ToastD.showText("Fallo al hacer el casting: " + NewBroadcastMessageFragment.class.getSimpleName(), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void send(String message) {
        // Each recipient is sent as a MessageForward with false, and the activity finishes right
        // after starting the async broadcast.
        MessageBroadcaster messageBroadcaster = new MessageBroadcaster();
        List<MessageBroadcaster.MessageForward> list = new ArrayList<>();

        for (CuzzContact c : cuzzerList) {
            list.add(new MessageBroadcaster.MessageForward(c.getId(), false));
        }

        messageBroadcaster.broadcastAsync(list, message);

        finish();
    }

    /**
     * Called by the fragment after the user deletes a recipient from its list, so only the
     * recipients still listed there are kept here and sent to.
     */
    public void keepRecipients(List<ModifyGroupItem> items) {
        List<CuzzContact> listed = new ArrayList<>();
        for (ModifyGroupItem item : items) {
            listed.add(item.contact);
        }
        // retainAll keeps only contacts that CuzzContact.equals matches in the fragment's list.
        cuzzerList.retainAll(listed);
    }
}
