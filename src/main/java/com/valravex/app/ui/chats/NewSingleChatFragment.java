/*
 * Lists the user's contacts, loaded in the background, and filters them by display name as the
 * search text changes. Tapping a contact opens a chat with them. onAttach keeps the activity,
 * onCreate sets the title, and onCreateView starts the load whose handler builds the adapter. The
 * full list is kept so each search can rebuild from it. A tap looks the chat up asynchronously
 * and, on its result, starts ChatActivity and closes the host.
 */
package com.valravex.app.ui.chats;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.valravex.app.R;
import com.valravex.app.adapters.UserListAdapter;
import com.valravex.app.async.AsyncHandler;
import com.valravex.app.loaders.HandlerInterface;
import com.valravex.app.loaders.LoadContactsFromDataBaseTask;
import com.valravex.app.managers.ChatManager;
import com.valravex.app.model.Chat;
import com.valravex.app.model.CuzzContact;
import com.valravex.app.model.DeviceContact;
import com.valravex.app.ui.BaseFragment;
import com.valravex.app.utils.AsyncTaskCompat;
import com.torravio.android.utils.resources.TypefaceUtils;

import java.util.ArrayList;

public class NewSingleChatFragment extends BaseFragment implements AdapterView.OnItemClickListener, TextWatcher {

    private ListView list;
	private Activity activity;
	
	private ArrayList<CuzzContact> cuzzersList;
	private UserListAdapter userListAdapter;
	
	public static Fragment newInstance() {
		return new NewSingleChatFragment();
	}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }    
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires an ActionBarActivity host; the title is set only if that host has an
        // action bar.
        if (((ActionBarActivity)activity).getSupportActionBar() != null) {
        	((ActionBarActivity) activity).getSupportActionBar().setTitle(R.string.chats_nuevo_chat_titulo);
        }
    }
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    
        View v = inflater.inflate(R.layout.chats_new_single_chat_layout, container, false);
        if (v != null) {
        	list = (ListView) v.findViewById(R.id.listview_users);
        	list.setOnItemClickListener(this);

        	EditText edittext_search = (EditText) v.findViewById(R.id.edit_name);
        	edittext_search.addTextChangedListener(this);
        	
        	TypefaceUtils.setTypeface("fonts/Lato-Light.ttf", edittext_search);
        
        	// Started on each view creation; list is assigned above so the handler can set its
        	// adapter.
        	LoadContactsFromDataBaseTask task = new LoadContactsFromDataBaseTask(handler);
			AsyncTaskCompat.execute(task);
        }
        return v;
    }
    
    HandlerInterface.HandlerCuzzersListInterface handler = new HandlerInterface.HandlerCuzzersListInterface() {
		
		@Override
		public void onSuccess(ArrayList<CuzzContact> cuzzersList, ArrayList<DeviceContact> noCuzzersList) {
			// The unfiltered list is kept as the source that afterTextChanged filters.
			NewSingleChatFragment.this.cuzzersList = cuzzersList;
			userListAdapter = new UserListAdapter(activity, cuzzersList);
			list.setAdapter(userListAdapter);
		}
		
		@Override
		public void onFailure() {
			
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row id the adapter reports is used as the friend id for the lookup.
		ChatManager.get().findChatByFriendIdAsync(id, false, new AsyncHandler<Chat>() {
			@Override
			public void onResult(Chat result) {
				Intent intent = new Intent(activity, ChatActivity.class);
				// ChatActivity reads the chat id under this key.
				intent.putExtra("ChatActivity:id", result.getId());
				startActivity(intent);
				// The picker is closed, so going back from the chat skips it.
				getActivity().finish();
			}
		});
	}

	@Override
	public void afterTextChanged(Editable s) {
        // Before the load ends there is nothing to filter, so typing does nothing.
        if (cuzzersList != null) {
            if (s.toString().length() == 0) {
                // Clearing the search restores the whole list.
                userListAdapter.setList(cuzzersList);
                userListAdapter.notifyDataSetChanged();
            } else {
                ArrayList<CuzzContact> subCuzzersList = new ArrayList<CuzzContact>();
                for (CuzzContact aCuzzersList : cuzzersList) {
                    // Both sides are lowercased, so case is ignored: typing "an" keeps "Ana" and
                    // "Daniel".
                    if (aCuzzersList.getDisplayName().toLowerCase().contains(s.toString().toLowerCase())) {
                        subCuzzersList.add(aCuzzersList);
                    }
                }

                // notifyDataSetChanged is needed after setList for the ListView to redraw.
                userListAdapter.setList(subCuzzersList);
                userListAdapter.notifyDataSetChanged();
            }
        }
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
