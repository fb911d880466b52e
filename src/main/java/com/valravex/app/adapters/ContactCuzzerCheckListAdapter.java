/*
 * Lists contacts with a check icon per row and tracks the selection by contact id. The constructor
 * sorts the given list in place and keeps that same list object as originalCuzzersList. setList
 * swaps in a sorted subset to show, but the selection stays keyed by id, so ticked contacts
 * survive filtering. switchSelection toggles an id and refreshes the list, getView draws each
 * row's check state from mSelectedItems, and getSelectedItems maps the selected ids back to
 * contacts in the original list.
 */
package com.valravex.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valravex.app.R;
import com.valravex.app.managers.UserProfileManager;
import com.valravex.app.model.CuzzContact;
import com.valravex.app.utils.ContactComparator;
import com.torravio.android.utils.resources.TypefaceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ContactCuzzerCheckListAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<CuzzContact> cuzzersList;
	private ArrayList<CuzzContact> originalCuzzersList;
	/**
	 * Maps a selected contact id to the row position it was last shown at; only the keys decide
	 * what is selected.
	 */
	private HashMap<Long, Integer> mSelectedItems;

	public ContactCuzzerCheckListAdapter(Activity activity, ArrayList<CuzzContact> _cuzzersList) {
		this.activity = activity;
		cuzzersList = _cuzzersList;
		// Both fields start as the same list object, which the next line sorts in place.
		originalCuzzersList = _cuzzersList;
		mSelectedItems = new HashMap<Long, Integer>();
		Collections.sort(_cuzzersList, new ContactComparator());
	}

	@Override
	public int getCount() {
		return cuzzersList.size();
	}

	@Override
	public Object getItem(int position) {
		return cuzzersList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return cuzzersList.get(position).getId();
	}

	private class ViewHolder {
		ImageView user_photo;
		TextView user_name;
		int position = -1;
	}

	public View getView(int position, View view, final ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.contact_friends_cuzz_check_item_list, parent, false);
			if (view != null) {
				holder = new ViewHolder();
				holder.user_photo = (ImageView) view.findViewById(R.id.user_photo);
				holder.user_name = (TextView) view.findViewById(R.id.user_name);
				view.setTag(holder);
				TypefaceUtils.setTypeface("fonts/Lato-Light.ttf", holder.user_name);
			}
		} else {
			holder = (ViewHolder) view.getTag();
		}

		if (holder != null) {
			if (position != holder.position || !holder.user_name.equals(cuzzersList.get(position).getDisplayName())) {
				holder.user_name.setText(cuzzersList.get(position).getDisplayName());
				UserProfileManager.downloadSmallUserAvatar(cuzzersList.get(position).getId(), 210, holder.user_photo, null);
				holder.position = position;
			}

			// For an id that is already selected, the stored position is refreshed to where the
			// contact is now, e.g. from row 5 to row 1 after setList narrows the list.
			long id = getItemId(position);
			
			//Check if already exists

				if (mSelectedItems.containsKey(id)) {
					mSelectedItems.remove(id);
					mSelectedItems.put(id, position);
				}

			// The check icon is set on every bind, so a recycled row never keeps the previous
			// contact's tick.
			holder.user_name.setCompoundDrawablesWithIntrinsicBounds(
					0, 
					0, 
					(mSelectedItems.containsKey(id)) ? R.drawable.btn_check_on_holo_light : R.drawable.btn_check_off_holo_light, 
							0);

		}
		return view;
	}

	/**
	 * Only the id decides the toggle, and position is just the stored value; calling this twice
	 * with id 42 leaves 42 unselected.
	 */
	public void switchSelection(long id, int position) {
		
			if (mSelectedItems.containsKey(id))
				mSelectedItems.remove(id);
			else
				mSelectedItems.put(id, position);
		
		notifyDataSetChanged();
	}

	/**
	 * Sorts the caller's list in place and notifies no observers; the selection and
	 * originalCuzzersList are left unchanged.
	 */
	public void setList(ArrayList<CuzzContact> subCuzzersList) {
		this.cuzzersList = subCuzzersList;
		Collections.sort(cuzzersList, new ContactComparator());
	}
	
	public int getSelectionCount() {
		return mSelectedItems.size();
	}

	/**
	 * Scans originalCuzzersList for each selected id, so contacts hidden by setList are still
	 * returned, in the order of the HashMap's keys.
	 */
	public List<CuzzContact> getSelectedItems() {
		List<CuzzContact> selected = new ArrayList<CuzzContact>();
		for (Long cuzz_id : mSelectedItems.keySet())
			for (CuzzContact contact : originalCuzzersList)
				if (contact.getId() == cuzz_id)
					selected.add(contact);
		return selected;
	}
}
