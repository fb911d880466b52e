/*
 * Shows the chosen broadcast recipients in a list where each can be deleted. A button opens the
 * contact picker, and an add menu item moves on to WriteMessageFragment. New picks come in through
 * updateGroupUsersList, called by the host activity, and are wrapped as ModifyGroupItem. Each
 * deletion refreshes the subtitle and is reported back to the activity, so both recipient lists
 * stay the same. The host is cast to NewBroadcastMessageActivity and ActionBarActivity, so the
 * fragment only works inside that activity.
 */
package com.valravex.app.ui.chats;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valravex.app.R;
import com.valravex.app.adapters.ContactCuzzerDeleteListAdapter;
import com.valravex.app.model.CuzzContact;
import com.valravex.app.model.ModifyGroupItem;
import com.valravex.app.ui.BaseFragment;
import com.torravio.android.utils.resources.TypefaceUtils;

import java.util.ArrayList;
import java.util.List;

public class NewBroadcastMessageFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Host saved in onAttach and cast to the needed activity types wherever it is used.
     */
    private Activity activity;

    /**
     * The same list instance the adapter shows. It is replaced only in onCreate, which does not
     * run again when the view is rebuilt after returning from the back stack, so picks survive
     * that rebuild.
     */
    private List<ModifyGroupItem> cuzzerList = new ArrayList<>();
    private ListView list;
    private ContactCuzzerDeleteListAdapter contactCuzzerDeleteListAdapter;
    /**
     * Called by the adapter after an item is deleted. It passes the current list so the activity
     * drops recipients that are no longer shown.
     */
    ContactCuzzerDeleteListAdapter.NotifyListChangedListener notifyListChangedListener = new ContactCuzzerDeleteListAdapter.NotifyListChangedListener() {
        @Override
        public void onDeleteItem() {
            updateSubtitle();
            ((NewBroadcastMessageActivity) activity).keepRecipients(cuzzerList);
        }
    };

    public static Fragment newInstance() {
        return new NewBroadcastMessageFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cuzzerList = new ArrayList<>();
        // Needed for onCreateOptionsMenu to be called.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((ActionBarActivity) activity).getSupportActionBar().setTitle(R.string.chats_difundir_mensaje_titulo);

        View v = inflater.inflate(R.layout.chats_new_broadcast_layout, container, false);

        if (v != null) {
            TextView title = (TextView) v.findViewById(R.id.broadcast_title);
            Button add_contacts_button = (Button) v.findViewById(R.id.add_contacts_button);
            add_contacts_button.setOnClickListener(this);

            list = (ListView) v.findViewById(R.id.listview_users);
            // The adapter works on cuzzerList itself, so contacts added while the view was gone
            // appear as soon as it is rebuilt.
            contactCuzzerDeleteListAdapter = new ContactCuzzerDeleteListAdapter(activity, cuzzerList);
            contactCuzzerDeleteListAdapter.setNotifyListChangedListener(notifyListChangedListener);
            list.setAdapter(contactCuzzerDeleteListAdapter);

            TypefaceUtils.setTypeface("fonts/Lato-Regular.ttf", title);
            TypefaceUtils.setTypeface("fonts/Lato-Bold.ttf", add_contacts_button);

            updateSubtitle();
        }
        return v;
    }

    /**
     * The count is shown only when the list is non-empty; an empty list leaves the subtitle as it
     * was.
     */
    private void updateSubtitle() {
        if (cuzzerList != null && cuzzerList.size() > 0) {
            ((ActionBarActivity) activity).getSupportActionBar().setSubtitle(getString(R.string.num_selected_user, cuzzerList.size()));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_add, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        // The add item opens the message-writing screen only when there is at least one recipient,
        // and shows a toast otherwise. Either way it counts as handled, while other items return
        // false.
        switch (item.getItemId()) {
            case R.id.add_menu_icon:
                if (cuzzerList.size() > 0) {
                    ((NewBroadcastMessageActivity) activity).getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.activity_open_enter, R.anim.activity_open_exit, R.anim.activity_close_enter, R.anim.activity_close_exit)
                            .replace(R.id.content_frame, WriteMessageFragment.newInstance(getString(R.string.chats_difundir_mensaje_campo_mensaje), true), WriteMessageFragment.class.getSimpleName())
                            .addToBackStack(null)
                            .commit();

                    getActivity().setTitle(R.string.chats_difundir_mensaje_titulo_mensaje);
                } else {
                    Toast.makeText(activity, R.string.missing_users_in_broadcast_message, Toast.LENGTH_SHORT).show();
                }
                handled = true;
                break;
        }

        return handled;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Opens the contact picker on the back stack, so Back returns to this list.
            case R.id.add_contacts_button:
                ((NewBroadcastMessageActivity) activity).getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.activity_open_enter, R.anim.activity_open_exit, R.anim.activity_close_enter, R.anim.activity_close_exit)
                        .replace(R.id.content_frame, NewGroupChatAddContactsFragment.newInstance(), NewGroupChatAddContactsFragment.class.getSimpleName())
                        .addToBackStack(null)
                        .commit();
                break;
        }
    }

    /**
     * Adds only contacts whose id is not already listed, as new ModifyGroupItems with true. For
     * example, with ids 1 and 2 listed and picks 2 and 3, only 3 is added. An existing adapter is
     * pointed at the list again and refreshed; if there is none yet, one is created and set on the
     * list view.
     */
    public void updateGroupUsersList(List<com.valravex.app.model.CuzzContact> data) {
        //se adicionan los contactos del grupo a la lista en caso de no haber sido seleccionados anteriormente
        for (int i = 0; i < data.size(); i++) {
            boolean found = false;
            for (int j = 0; j < cuzzerList.size() && !found; j++) {
                if (data.get(i).getId() == cuzzerList.get(j).contact.getId()) {
                    found = true;
                }
            }
            if (!found) {
                cuzzerList.add(new ModifyGroupItem(data.get(i), true));
            }
        }

        if (contactCuzzerDeleteListAdapter == null) {
            contactCuzzerDeleteListAdapter = new ContactCuzzerDeleteListAdapter(activity, cuzzerList);
            list.setAdapter(contactCuzzerDeleteListAdapter);
        } else {
            contactCuzzerDeleteListAdapter.setList(cuzzerList);
            contactCuzzerDeleteListAdapter.notifyDataSetChanged();
        }
    }
}
