/*
 * Shows the user's contacts, plus live group chats unless turned off, as a checkable list that a
 * search box filters by name, and hands the checked items to the host activity when a menu item is
 * picked. onAttach must run first: it keeps the activity and casts it to OnCallbackDataListener.
 * onCreate then reads the action bar and the group flag, and onCreateView starts the contact load.
 * The list has no adapter until the load handler builds one, so the search, menu and subtitle code
 * all work from that adapter once it exists.
 */
package com.valravex.app.ui.chats;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.valravex.app.R;
import com.valravex.app.adapters.ContactCuzzerAndGroupCheckListAdapter;
import com.valravex.app.loaders.HandlerInterface;
import com.valravex.app.loaders.LoadContactsFromDataBaseTask;
import com.valravex.app.managers.ChatManager;
import com.valravex.app.model.Chat;
import com.valravex.app.model.CuzzContact;
import com.valravex.app.model.DeviceContact;
import com.valravex.app.ui.BaseActivity;
import com.valravex.app.ui.BaseFragment;
import com.valravex.app.ui.MenuActivity;
import com.valravex.app.ui.other.ShareIconActivity;
import com.valravex.app.utils.AsyncTaskCompat;
import com.torravio.android.utils.resources.TypefaceUtils;
import com.torravio.android.utils.ui.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class NewGroupChatAddContactsFragment extends BaseFragment implements TextWatcher, AdapterView.OnItemClickListener {

    private ListView list;
	/**
	 * Set in onAttach and used for the action bar, the adapter, the menu choice and hiding the
	 * keyboard.
	 */
	private Activity activity;
	
	private ArrayList<CuzzContact> cuzzersList;
	/**
	 * Null until the load succeeds, which is why the search and menu handlers check it first.
	 */
	private ContactCuzzerAndGroupCheckListAdapter contactCuzzerListAdapter;

	/**
	 * Read once in onCreate and may be null, so the title and subtitle code guard it.
	 */
	private ActionBar actionBar;
	
	private OnCallbackDataListener mCallback;
	
	/**
	 * Only newInstance(boolean) can turn groups off; the no-argument factory always includes them.
	 * The choice is kept in the arguments, so a fragment the system recreates keeps it.
	 */
	private boolean mIncludeGroups = true;
	private static final String EXTRA_INCLUDE_GROUPS = "EXTRA_INCLUDE_GROUPS";
	
	public static Fragment newInstance() {
		return new NewGroupChatAddContactsFragment();
	}

	public static Fragment newInstance(boolean includeGroups) {
		NewGroupChatAddContactsFragment fragment = new NewGroupChatAddContactsFragment();
		Bundle extras = new Bundle();
		extras.putBoolean(EXTRA_INCLUDE_GROUPS, includeGroups);
		fragment.setArguments(extras);
		return fragment;
	}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mCallback = (OnCallbackDataListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnCallbackDataListener");
        }
    }    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to extend ActionBarActivity, otherwise it throws
        // ClassCastException.
        actionBar = ((ActionBarActivity) activity).getSupportActionBar();
    	if (getArguments() != null) {
    		// Without the extra the default keeps groups on, matching the no-argument factory.
    		mIncludeGroups = getArguments().getBoolean(EXTRA_INCLUDE_GROUPS, true);
    	}
    	// Needed so onCreateOptionsMenu and onOptionsItemSelected are called for this fragment.
    	setHasOptionsMenu(true);
    }
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	if (actionBar != null) {
    		actionBar.setTitle(R.string.anadir_contactos_titulo);
    	}
        View v = inflater.inflate(R.layout.chats_new_single_chat_layout, container, false);
        if (v != null) {
        	EditText edittext_search = (EditText) v.findViewById(R.id.edit_name);
        	edittext_search.addTextChangedListener(this);
        	
        	TypefaceUtils.setTypeface("fonts/Lato-Light.ttf", edittext_search);

        	list = (ListView) v.findViewById(R.id.listview_users);
        	list.setOnItemClickListener(this);
        	
        	// Runs on each view creation; results arrive in the handler below, which sets its
        	// adapter on list, so list must be assigned before this.
        	LoadContactsFromDataBaseTask task = new LoadContactsFromDataBaseTask(handler);		
        	AsyncTaskCompat.execute(task);
        }
        return v;
    }
    
    HandlerInterface.HandlerCuzzersListInterface handler = new HandlerInterface.HandlerCuzzersListInterface() {
		
		@Override
		public void onSuccess(ArrayList<CuzzContact> cuzzersList, ArrayList<DeviceContact> noCuzzersList) {
			// The screen may be left before the load ends: a detached fragment has no resources
			// for the subtitle and nothing to fill.
			if (!isAdded()) {
				return;
			}
			NewGroupChatAddContactsFragment.this.cuzzersList = cuzzersList;
			List<Chat> groups;
			// With groups off an empty list is passed, so the adapter shows contacts alone.
			if (mIncludeGroups) {
				groups = ChatManager.get().getAliveChats();
			} else {
				groups = new ArrayList<>();
			}
			contactCuzzerListAdapter = new ContactCuzzerAndGroupCheckListAdapter(activity, cuzzersList, groups);
			list.setAdapter(contactCuzzerListAdapter);
			// The subtitle shows the adapter's starting count at once instead of staying blank
			// until the first tap.
			changeSubTitleActionBar(contactCuzzerListAdapter.getSelectionCount());

			// The host's progress indicator is hidden only when the host is a BaseActivity.
			if (getActivity() instanceof BaseActivity) {
				((BaseActivity) getActivity()).setProgressVisible(false);
			}
		}
		
		@Override
		public void onFailure() {
			
		}
	};

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// A share host gets the broadcast menu with its send item; any other host gets the add
		// menu.
		if (activity instanceof ShareIconActivity) {
			inflater.inflate(R.menu.menu_broadcast, menu);
		} else {
			inflater.inflate(R.menu.menu_add, menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		ViewUtils.hideKeyboard(activity.getWindow().getDecorView().getWindowToken());
		boolean handled = false;
		
		// The selection is delivered before the item id is checked, so once the list has loaded,
		// every menu item sends it, handled here or not.
		if (contactCuzzerListAdapter != null) {
			mCallback.callbackData(contactCuzzerListAdapter.getSelectedItems());
		}
	    switch (item.getItemId()) {
	    case R.id.add_menu_icon:
			// Add: on a MenuActivity host this returns to the previous screen by popping the back
			// stack.
			if (activity instanceof MenuActivity) {
				((MenuActivity) activity).getSupportFragmentManager().popBackStack();
			}
	        handled = true;
	        break;
	    case R.id.ic_send:
			// Send: a share host closes itself after the callback has taken the selection.
			if (activity instanceof ShareIconActivity) {
				activity.finish();
			}
	        handled = true;
	        break;
	    }

	    // False for other ids lets the activity or other fragments handle them.
	    return handled;
	}
	
	private void changeSubTitleActionBar(int numSelectedItem) {
		if (actionBar != null) {
			// With three items checked, for example, the string resource is formatted with 3.
			actionBar.setSubtitle(getString(R.string.num_selected_user, numSelectedItem));
		}
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		if (contactCuzzerListAdapter != null) {
			// An empty string is passed when the Editable is null, so the filter always gets text.
			contactCuzzerListAdapter.filterByName(s != null && s.toString() != null ? s.toString() : "");
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Toggles the tapped row, then reads the new total back for the subtitle.
		contactCuzzerListAdapter.switchSelection(position);
		changeSubTitleActionBar(contactCuzzerListAdapter.getSelectionCount());
	}
	
	/**
	 * onAttach makes the host implement this; callbackData receives the adapter's checked items.
	 */
	public interface OnCallbackDataListener {
		public void callbackData(List<ContactCuzzerAndGroupCheckListAdapter.Item> selectedItems);
	}

}
