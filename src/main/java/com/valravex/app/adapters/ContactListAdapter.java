/*
 * Binds a list of CuzzContact entries, sorted by ContactComparator, to rows that show a name, a
 * small avatar and, when the contact has a status, a RotatingView for that status icon. getView
 * inflates a row or reuses one through a ViewHolder tag, sets the name and asks UserProfileManager
 * for the avatar. It then looks up the status Icon through the injected FindIconInteractor and
 * sets up the RotatingView in the callback. Injection runs in the constructor, so
 * mFindIconInteractor is filled before any getView call.
 */
package com.valravex.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valravex.app.R;
import com.valravex.app.async.AsyncHandler;
import com.valravex.app.icons.interactors.FindIconInteractor;
import com.valravex.app.managers.UserProfileManager;
import com.valravex.app.model.CuzzContact;
import com.valravex.app.model.Icon;
import com.valravex.app.model.SimpleContact;
import com.valravex.app.ui.App;
import com.valravex.app.ui.gallery.DetailIconMainFragmentDialog;
import com.valravex.app.ui.gallery.RotatingView;
import com.valravex.app.utils.ContactComparator;
import com.torravio.android.utils.resources.TypefaceUtils;
import com.torravio.android.utils.state.ContextManager;

import java.util.ArrayList;
import java.util.Collections;

import javax.inject.Inject;

public class ContactListAdapter extends BaseAdapter
{	
	private Activity activity;
	private ArrayList<CuzzContact> cuzzersList;
	
	/**
	 * Filled by the App injection call in the constructor; getView uses it for every row whose
	 * contact has a non-null status.
	 */
	@Inject FindIconInteractor mFindIconInteractor;
	
	private class ViewHolder {
		ImageView user_photo;
		TextView user_name;
		RotatingView user_state;
	}
	
	public ContactListAdapter(Activity activity, ArrayList<CuzzContact> cuzzersList) 
	{
		this.activity = activity;
		this.cuzzersList = cuzzersList;
		// Collections.sort reorders the caller's list in place, so the list passed in is also left
		// sorted after construction.
		Collections.sort(this.cuzzersList, new ContactComparator());
		((App)ContextManager.get()).inject(this);
	}

	@Override
	public int getCount() {
		// A null list reports zero rows; the other methods index the list directly.
		return cuzzersList == null ? 0 : cuzzersList.size();
	}

	@Override
	public SimpleContact getItem(int position) {
		return cuzzersList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids come from the contact's own id rather than from the position.
		return cuzzersList.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder = null;
		
		if (convertView == null) {
			
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.contact_friends_cuzz_item_list, parent, false);
			
			if (convertView!=null) {
				holder = new ViewHolder();
				holder.user_photo = (ImageView) convertView.findViewById(R.id.user_photo);
				holder.user_name = (TextView) convertView.findViewById(R.id.user_name);
				holder.user_state = (RotatingView) convertView.findViewById(R.id.user_state);
				
				// The holder is stored on the row so the else branch below can reuse the looked-up
				// views when Android passes the row back as convertView.
				convertView.setTag(holder);
				
				//Set custom font
				TypefaceUtils.setTypeface("fonts/Lato-Light.ttf", holder.user_name);
				
			}
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final SimpleContact contact = cuzzersList.get(position);
		
		holder.user_name.setText(contact.getDisplayName());
		
		// 210 is the avatar size requested from UserProfileManager for this row's image view.
		UserProfileManager.downloadSmallUserAvatar(contact.getId(), 210,
				holder.user_photo, null);
		
		final RotatingView rotatingView = holder.user_state;
		
		if((contact instanceof CuzzContact) && (((CuzzContact)contact).getStatus() != null)){
			final CuzzContact cuzzContact = (CuzzContact)contact;
			rotatingView.setVisibility(View.VISIBLE);
			
			// The handler runs before findIconByServerId returns, so the result is always for
			// this row's contact.
			mFindIconInteractor.findIconByServerId(cuzzContact.getStatus(), new AsyncHandler<Icon>() {
				
				@Override
				public void onResult(Icon icon){
					
					if(icon==null){
						// When no Icon is found for the status id, one is built from the contact's
						// status and status keyword so the RotatingView still has something to
						// show.
						icon = new Icon(cuzzContact.getStatus(),cuzzContact.getStatusKeyword());
					}
					
					rotatingView.initRotatingView(icon);
					
					rotatingView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							rotatingView.playAudio();
						}
					});
					
					rotatingView.setOnLongClickListener(new View.OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View v) {
							// The long-press dialog gets a new Icon that holds only the status id
							// and an empty keyword, not the icon found above; the activity must be
							// an ActionBarActivity for this cast.
							Icon icon = new Icon(cuzzContact.getStatus(), "");
							DetailIconMainFragmentDialog.showDetailIconDialog((ActionBarActivity)activity,
									icon, null, null);
							return true;
						}
					});
				}
			});
			
			
		}else{
			// Rows are recycled, so the status view is hidden explicitly when the contact is not a
			// CuzzContact or has no status.
			holder.user_state.setVisibility(View.GONE);
		}
		
		return convertView;
		
	}


	public void setList(ArrayList<CuzzContact> cuzzersList) 
	{
		this.cuzzersList = cuzzersList;
		// Same in-place sort as the constructor; the adapter keeps a reference to the given list
		// rather than a copy of it.
		Collections.sort(this.cuzzersList, new ContactComparator());
	}
	
	
}
