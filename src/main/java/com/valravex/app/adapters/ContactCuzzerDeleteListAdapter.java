/*
 * Shows group members in a list sorted with ModifyGroupItemComparator. Each row has a delete
 * button that is visible only when the item's canBeRemoved flag is set. Pressing it removes the
 * item directly from the backing list, refreshes the view and calls the optional
 * NotifyListChangedListener. The list is the caller's own object, sorted and shrunk in place, so
 * the caller sees removals in that same list.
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
import com.valravex.app.model.ModifyGroupItem;
import com.valravex.app.utils.ModifyGroupItemComparator;
import com.torravio.android.utils.resources.TypefaceUtils;

import java.util.Collections;
import java.util.List;

public class ContactCuzzerDeleteListAdapter extends BaseAdapter {

	private Activity activity;
	private List<ModifyGroupItem> cuzzersList;
	private NotifyListChangedListener notifyListChangedListener;

	public ContactCuzzerDeleteListAdapter(Activity activity, List<ModifyGroupItem> _cuzzersList) {
		this.activity = activity;
		cuzzersList = _cuzzersList;
		Collections.sort(_cuzzersList, new ModifyGroupItemComparator());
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
		// Ids are plain positions, so they shift after a deletion.
		return position;
	}

	private class ViewHolder {
		ImageView user_photo;
		TextView user_name;
		ImageView delete_button;
	}

	/**
	 * Called after an item has been removed and the list refreshed.
	 */
	public interface NotifyListChangedListener {
		public void onDeleteItem();
	}

	public View getView(final int position, View view, final ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.contact_friends_cuzz_delete_item_list, parent, false);
			if (view != null) {
				holder = new ViewHolder();
				holder.user_photo = (ImageView) view.findViewById(R.id.user_photo);
				holder.user_name = (TextView) view.findViewById(R.id.user_name);
				holder.delete_button = (ImageView) view.findViewById(R.id.delete_button);
				view.setTag(holder);
				TypefaceUtils.setTypeface("fonts/Lato-Light.ttf", holder.user_name);
			}
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Each bind resets the name, avatar, button visibility and click handler, so nothing
		// carries over from a recycled row.
		if (holder != null) {
			//Poner Nombre
			holder.user_name.setText(cuzzersList.get(position).contact.getDisplayName());
			//Poner avatar
			UserProfileManager.downloadSmallUserAvatar(cuzzersList.get(position).contact.getId(), 210, holder.user_photo, null);
			// INVISIBLE rather than GONE keeps the space the button takes in the row layout.
			holder.delete_button.setVisibility(cuzzersList.get(position).canBeRemoved ? View.VISIBLE : View.INVISIBLE );
			// The listener captures this bind's position and removes whatever item sits at that
			// index when tapped; the list is rebound by notifyDataSetChanged after each removal,
			// which refreshes those positions.
			holder.delete_button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					cuzzersList.remove(position);
					notifyDataSetChanged();
					// The listener is optional, and the removal happens either way.
					if (notifyListChangedListener != null) {
						notifyListChangedListener.onDeleteItem();
					}
				}
			});

		}
		return view;
	}

	/**
	 * Sorts the given list in place and does not notify observers.
	 */
	public void setList(List<ModifyGroupItem> subCuzzersList) {
		this.cuzzersList = subCuzzersList;
		Collections.sort(this.cuzzersList, new ModifyGroupItemComparator());
	}

	public void setNotifyListChangedListener(NotifyListChangedListener notifyListChangedListener) {
		this.notifyListChangedListener = notifyListChangedListener;
	}
}
