/*
 * Shows device contacts who do not use the app in an expandable list, topped by a search field and
 * a share button. The list filters by name as the user types, and pull-to-refresh goes to the
 * ContactsFragment set through setMainFragment. setContactList stores the full list and builds a
 * new adapter. Because the list is kept even before a view exists, onCreateView replays it once
 * the widgets are created. afterTextChanged filters from that stored list into the same adapter.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.valravex.app.R;
import com.valravex.app.adapters.ContactWithoutListAdapter;
import com.valravex.app.managers.AnalyticsManager;
import com.valravex.app.model.DeviceContact;
import com.valravex.app.ui.PullToRefreshFragment;
import com.valravex.app.utils.StringUtils;
import com.torravio.android.utils.resources.TypefaceUtils;
import com.torravio.android.utils.resources.VersionUtils;

import java.util.ArrayList;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class ContactWithoutCuzzFragment extends PullToRefreshFragment
        implements View.OnClickListener, TextWatcher, OnRefreshListener {
	
	private Activity activity;
	private ExpandableListView contactWithoutList;
	private ContactWithoutListAdapter contactWithoutListAdapter;
	/**
	 * Full unfiltered list. Unlike the other contacts tab, it is stored even when no view exists
	 * yet.
	 */
	private ArrayList<DeviceContact> cuzzersList;
	private TextView empty;
	private ContactsFragment contactsFragment;
	
	public static ContactWithoutCuzzFragment newInstance(){
		return new ContactWithoutCuzzFragment();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.contact_friends_no_cuzz_content, null, false);
		
        if (v != null) {
			this.contactWithoutList = (ExpandableListView) v.findViewById(R.id.expandable_list);
			this.empty = (TextView) v.findViewById(R.id.empty);
			TypefaceUtils.setTypeface("fonts/Lato-Light.ttf", this.empty);
			
            // The search field and the share button are both added as headers, in that order, so
            // the search field sits above the button. Both are added before any adapter is set.
            TextView edittextSearchLayout = (TextView) inflater.inflate(R.layout.edittext_search, null);
            if(edittextSearchLayout!=null){
            	
	             EditText edittextSearch = (EditText) edittextSearchLayout.findViewById(R.id.edit_name);
	             edittextSearch.addTextChangedListener(this);
	             TypefaceUtils.setTypeface("fonts/Lato-Light.ttf", edittextSearch);
	             
	             contactWithoutList.addHeaderView(edittextSearchLayout);
            }
			
            View shareButtonContent = inflater.inflate(R.layout.button_share_friends_cuzz, null);
            if (shareButtonContent != null) {
				Button share_friends_cuzz_button = (Button) shareButtonContent.findViewById(R.id.share_friends_cuzz_button);
				share_friends_cuzz_button.setOnClickListener(this);
				TypefaceUtils.setTypeface(share_friends_cuzz_button, "fonts/Lato-Bold.ttf");
				
				// On versions before Honeycomb, the share row gets top and bottom padding equal to
				// the medium spacing dimension.
				if (!VersionUtils.isPostHoneyComb()) {
					int spacing = (int)activity.getResources().getDimension(R.dimen.spacing_medium);
					shareButtonContent.setPadding(0, spacing, 0, spacing);
				}

				this.contactWithoutList.addHeaderView(shareButtonContent);
            }
            
            setPullToRefreshView(activity, v, ContactWithoutCuzzFragment.this);

            // Replays a list that arrived before the view existed, which creates and attaches the
            // adapter and sets the empty label.
            if (this.cuzzersList != null) {
                setContactList(this.cuzzersList);
            }
        }
		
		return v;
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		ArrayList<DeviceContact> subNoCuzzersList = new ArrayList<DeviceContact>();
		if(this.cuzzersList!=null){
			if(s.toString().length()==0){
				// Requires the adapter to exist; setContactList builds it for any list it is given.
				this.contactWithoutListAdapter.setList(cuzzersList);
				contactWithoutListAdapter.notifyDataSetChanged();
			}else{
				
				for(int i =  0; i < this.cuzzersList.size(); i++){
					// The name is lowercased and passed through removeSpecialCharacters, while the
					// query is only lowercased. The two are then compared by substring.
					String textReplace = StringUtils.removeSpecialCharacters(cuzzersList.get(i).getDisplayName().toLowerCase());
					if(textReplace.contains(s.toString().toLowerCase())){
						subNoCuzzersList.add(cuzzersList.get(i));
					}
				}
				
				// Builds an adapter from the filtered rows only if none exists yet.
				if(this.contactWithoutListAdapter==null){
					this.contactWithoutListAdapter = new ContactWithoutListAdapter(activity, subNoCuzzersList);
					contactWithoutList.setAdapter(contactWithoutListAdapter);
				}else{
					this.contactWithoutListAdapter.setList(subNoCuzzersList);
					contactWithoutListAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Same invitation share as the other contacts tab, logged under its own analytics event
        // name.
        case R.id.share_friends_cuzz_button:
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.contactos_compartir_cuzz_con_amigo) + " "+ getString(R.string.contactos_compartir_cuzz_url));
            sendIntent.setType("text/plain");
            startActivityForResult(Intent.createChooser(sendIntent, getString(R.string.contactos_compartir_con)), 0);
            AnalyticsManager.Instance.event("share_contacts_nocuzz");
            break;
        default:
            break;
        }
    }
    
    /*****************************************************************
     * Setters
     ******************************************************************/
    public void setContactList(ArrayList<DeviceContact> cuzzersList) {
        this.cuzzersList = cuzzersList;
        // An empty list replaces any earlier adapter too, and shows the empty label.
        if (cuzzersList != null) {
            // Each call builds a new adapter from the full list, so search text already typed is
            // not applied until it changes again.
            this.contactWithoutListAdapter = new ContactWithoutListAdapter(activity, cuzzersList);
            // The list widget is null until onCreateView, which then repeats this call with the
            // stored list.
            if (this.contactWithoutList != null) {
                this.contactWithoutList.setAdapter(this.contactWithoutListAdapter);
            }
            if (this.empty != null)
                this.empty.setVisibility(cuzzersList.size() > 0 ? View.INVISIBLE : View.VISIBLE);
        } else {
            if (this.empty != null)
                this.empty.setVisibility(View.VISIBLE);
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
