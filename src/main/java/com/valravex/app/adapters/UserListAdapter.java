/*
 * Shows a sorted list of CuzzContact rows, each with a name, an avatar and, when the contact has a
 * status, a RotatingView for that status icon. The constructor, setList and addItems all sort the
 * list in place with ContactComparator, so the caller's list is reordered too. The constructor
 * asks the App to inject mFindIconInteractor, which getView needs for its asynchronous icon
 * lookup. Rows are recycled through ViewHolder tags.
 */
package com.valravex.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.valravex.app.ui.gallery.DetailBasicIconFragmentDialog;
import com.valravex.app.ui.gallery.DetailIconMainFragmentDialog;
import com.valravex.app.ui.gallery.RotatingView;
import com.valravex.app.utils.ContactComparator;
import com.torravio.android.utils.resources.TypefaceUtils;
import com.torravio.android.utils.state.ContextManager;
import com.torravio.android.utils.ui.DecorableBaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

public class UserListAdapter extends DecorableBaseAdapter{
	
	/**
	 * Filled by the inject call in the constructor, not by the constructor arguments.
	 */
	@Inject FindIconInteractor	mFindIconInteractor;
	
	private Activity activity;
	private ArrayList<CuzzContact> cuzzersList;

	public UserListAdapter(Activity activity, ArrayList<CuzzContact> cuzzersList) {
		this.activity = activity;
		this.cuzzersList = cuzzersList;
		Collections.sort(this.cuzzersList, new ContactComparator());
		
		((App) ContextManager.get()).inject(this);
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty.
		return cuzzersList == null ? 0 : cuzzersList.size();
	}

	@Override
	public SimpleContact getItem(int position) {
		// Out-of-range positions, negative ones included, yield null instead of throwing.
		return position >= 0 && position < cuzzersList.size() ? cuzzersList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Positions past the end of the list yield -1 as the ID.
		return position < cuzzersList.size() ? ((SimpleContact)cuzzersList.get(position)).getId() : -1;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.contact_friends_cuzz_item_list, parent, false);
			if (convertView != null) {
				holder = new ViewHolder();
				holder.user_photo = (ImageView) convertView.findViewById(R.id.user_photo);
				holder.user_name = (TextView) convertView.findViewById(R.id.user_name);
				holder.user_state = (RotatingView) convertView.findViewById(R.id.user_state);
				convertView.setTag(holder);

				// The font is set only when a row is inflated, so recycled rows keep it.
				TypefaceUtils.setTypeface("fonts/Lato-Light.ttf", holder.user_name);
			}
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SimpleContact contact = cuzzersList.get(position);

		holder.user_name.setText(contact.getDisplayName());
		// The avatar size here is a fixed 210 rather than a dimension resource.
		UserProfileManager.downloadSmallUserAvatar(contact.getId(), 210, holder.user_photo,null);
		
		final RotatingView rotatingView = holder.user_state;
		// Only a CuzzContact with a non-null status gets a visible status view; any other row
		// hides it with GONE, which frees its space.
		if (contact instanceof CuzzContact && ((CuzzContact) contact).getStatus() != null) {
			final CuzzContact cuzzContact = (CuzzContact) contact;
			rotatingView.setVisibility(View.VISIBLE);
			mFindIconInteractor.findIconByServerId(cuzzContact.getStatus(), new AsyncHandler<Icon>() {
				@Override
				public void onResult(Icon result) {
					// When the lookup returns null, a fallback Icon is built from the contact's
					// status and status keyword so the view still shows something.
					Icon statusIcon = result == null ? new Icon(cuzzContact.getStatus(), cuzzContact.getStatusKeyword()) : result;
					rotatingView.initRotatingView(statusIcon);
					// A tap animates the view; a long press opens the status icon's detail dialog
					// through the support fragment manager, which needs the activity to be an
					// ActionBarActivity, and returns true to consume the press.
					rotatingView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							rotatingView.animateView();
						}
					});
					rotatingView.setOnLongClickListener(new View.OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View v) {
							DetailBasicIconFragmentDialog newFragment = DetailIconMainFragmentDialog.getDialog(cuzzContact.getStatus(), false, null, null);
							newFragment.show(((ActionBarActivity)activity).getSupportFragmentManager(), "dialog");
							return true;
						}
					});
				}
			});
		} else {
			holder.user_state.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	public void setList(ArrayList<CuzzContact> cuzzersList) {
		this.cuzzersList = cuzzersList;
		Collections.sort(this.cuzzersList, new ContactComparator());
	}

	@SuppressWarnings("unchecked")
	@Override
	public void addItems(List items) {
		for(int i = 0; i < items.size(); i++){
			cuzzersList.add((CuzzContact) items.get(i));
		}
		Collections.sort(cuzzersList, new ContactComparator());
	}

	@Override
	public void clear() {
		cuzzersList.clear();
	}
	
	private class ViewHolder {
		ImageView user_photo;
		TextView user_name;
		RotatingView user_state;
	}
}
