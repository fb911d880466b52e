/*
 * Shows contacts who already use the app in a list, with a search field as header and a share
 * button as footer. The list filters as the user types, and tapping a row opens a chat. The full
 * list arrives through setContactList and is kept in cuzzersList; the adapter shows either that
 * list or a filtered copy, and afterTextChanged switches between them. Pull-to-refresh is passed
 * to the ContactsFragment given through setMainFragment, so that must be set before a pull starts.
 */
package com.valravex.app.ui.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valravex.app.R;
import com.valravex.app.adapters.ContactListAdapter;
import com.valravex.app.async.AsyncHandler;
import com.valravex.app.managers.AnalyticsManager;
import com.valravex.app.managers.ChatManager;
import com.valravex.app.model.Chat;
import com.valravex.app.model.CuzzContact;
import com.valravex.app.ui.PullToRefreshFragment;
import com.valravex.app.ui.chats.ChatActivity;
import com.valravex.app.utils.StringUtils;
import com.torravio.android.utils.resources.TypefaceUtils;

import java.util.ArrayList;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class ContactCuzzerFragment extends PullToRefreshFragment implements AdapterView.OnItemClickListener, View.OnClickListener, TextWatcher, OnRefreshListener {
	
	/**
	 * Set in onAttach and used as the context for adapters and the chat intent built later.
	 */
	private Activity activity;
	private ContactListAdapter userListAdapter;
	private ListView contactCuzzerList;
	/**
	 * Unfiltered list from the last accepted setContactList. Filtering always starts from it, so a
	 * longer query never narrows an already filtered result.
	 */
	private ArrayList<CuzzContact> cuzzersList;
	private TextView empty;
	private ContactsFragment contactsFragment;
	
	public static ContactCuzzerFragment newInstance(){
		return new ContactCuzzerFragment();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.contact_friends_cuzz_content, null, false);
        
        if(v!=null){
        	 // The search header and share footer are added to this list before any adapter is
        	 // set, which older platform versions require.
        	 contactCuzzerList = (ListView) v.findViewById(R.id.listview_users);
        	 contactCuzzerList.setOnItemClickListener(this);
        	 
        	 this.empty = (TextView) v.findViewById(R.id.empty);
        	 TypefaceUtils.setTypeface("fonts/Lato-Light.ttf", this.empty);
        	 
             View shareButtonContent = inflater.inflate(R.layout.button_share_friends_cuzz, null);
             if(shareButtonContent != null){
            	 Button share_friends_cuzz_button = (Button) shareButtonContent.findViewById(R.id.share_friends_cuzz_button);
            	 share_friends_cuzz_button.setOnClickListener(this);
            	 TypefaceUtils.setTypeface(share_friends_cuzz_button, "fonts/Lato-Bold.ttf");
            	 
            	 contactCuzzerList.addFooterView(shareButtonContent);
             }
             
             View edittextSearchLayout = inflater.inflate(R.layout.edittext_search, null);
             if(edittextSearchLayout!=null){
            	 
	             EditText edittextSearch = (EditText) edittextSearchLayout.findViewById(R.id.edit_name);
	             edittextSearch.addTextChangedListener(this);
	            
	             contactCuzzerList.addHeaderView(edittextSearchLayout);
	             
	             TypefaceUtils.setTypeface("fonts/Lato-Light.ttf", edittextSearch);
             }

             // Registers this fragment as the refresh listener, so a pull gesture reaches
             // onRefreshStarted.
             setPullToRefreshView(activity, v, ContactCuzzerFragment.this);

             // When the view is recreated, the adapter from an earlier setContactList is attached
             // again, so rows return without new data. The empty label is visible only when that
             // adapter has no rows.
             if(this.userListAdapter != null){
            	 contactCuzzerList.setAdapter(this.userListAdapter);
            	 this.empty.setVisibility(this.userListAdapter.getCount()>0?View.INVISIBLE:View.VISIBLE);
             }
        }
        
        return v;
	}

	@Override
	public void afterTextChanged(Editable s) {
		ArrayList<CuzzContact> subCuzzersList = new ArrayList<CuzzContact>();
		if(this.cuzzersList!=null){
			// An empty query puts the full list back in the same adapter instead of filtering.
			if(s.toString().length()==0){
				userListAdapter.setList(this.cuzzersList);
				userListAdapter.notifyDataSetChanged();
			}else{
				
				for(CuzzContact c : this.cuzzersList){
					// Name and query are both lowercased and passed through removeAccents before
					// the substring test, so case and accents are ignored. For example, "jose"
					// matches "José Luis".
					String textReplace = StringUtils.removeAccents(c.getDisplayName().toLowerCase());
					if(textReplace.contains(StringUtils.removeAccents(s.toString().toLowerCase()))){
						subCuzzersList.add(c);
					}
				}
				
				// The adapter normally comes from setContactList. This branch builds one from the
				// filtered rows only if none exists yet.
				if(this.userListAdapter==null){
					this.userListAdapter = new ContactListAdapter(activity, subCuzzersList);
					contactCuzzerList.setAdapter(userListAdapter);
				}else{
					this.userListAdapter.setList(subCuzzersList);
					this.userListAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int count, int after) {
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Sends an invitation as plain text through a system chooser: two string resources joined
        // by a space, with request code 0. The analytics event name tells this tab apart from the
        // other contacts tab.
        case R.id.share_friends_cuzz_button:
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.contactos_compartir_cuzz_con_amigo) + " "+ getString(R.string.contactos_compartir_cuzz_url));
            sendIntent.setType("text/plain");
            startActivityForResult(Intent.createChooser(sendIntent, getString(R.string.contactos_compartir_con)), 0);
            AnalyticsManager.Instance.event("share_contacts_cuzz");
            break;
        default:
            break;
        }
    }
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row id supplied by the list's adapter is passed as the friend id. The chat is looked
		// up asynchronously, and ChatActivity opens with its id once the lookup returns.
		ChatManager.get().findChatByFriendIdAsync(id,false, new AsyncHandler<Chat>() {

            @Override
            public void onResult(Chat result) {
                Intent intent = new Intent(activity, ChatActivity.class);
                intent.putExtra("ChatActivity:id", result.getId());
                startActivity(intent);
            }
        });
	}
	
	/*****************************************************************
     * Setters
     ******************************************************************/
    public void setContactList(ArrayList<CuzzContact> cuzzersList) {
        // Calls made while the fragment is not attached are dropped, including the list itself,
        // because activity is only set in onAttach.
        if (this.isAdded()) {
            this.cuzzersList = cuzzersList;
            if (cuzzersList != null) {
                // Each call builds a new adapter from the full list, so search text already typed
                // is not applied until it changes again.
                this.userListAdapter = new ContactListAdapter(activity, cuzzersList);
                if (this.contactCuzzerList != null) {
                    this.contactCuzzerList.setAdapter(this.userListAdapter);
                }
            }
            // With a null list and no earlier adapter the empty label shows. With a null list but
            // an earlier adapter, that adapter's row count decides.
            if (this.empty != null) {
                if (this.userListAdapter != null) {
                    this.empty.setVisibility(this.userListAdapter.getCount()>0?View.INVISIBLE:View.VISIBLE);
                } else {
                    this.empty.setVisibility(View.VISIBLE);
                }
            }
        }
    }

	@Override
	public void onRefreshStarted(View view) {
		// Needs setMainFragment to have been called, since contactsFragment is only set there.
		contactsFragment.refreshContacts();
	}

	public void setMainFragment(ContactsFragment contactsFragment) {
		this.contactsFragment = contactsFragment;
	}
	
	/*********************************************************************
	 * Refreshing
	 *********************************************************************/
	
	public void setRefreshing(boolean b) {
	    // Exposes the base class's refresh indicator control as a public method.
	    refreshing(b);
	}
	
	public void setRefreshComplete() {
	    refreshCompletedPullToRefresh();
	}
}
