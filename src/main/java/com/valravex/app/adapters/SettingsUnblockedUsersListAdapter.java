/*
 * Lists contacts that are not blocked, sorted by ContactComparator, each row with a photo, a name
 * and a block button. The constructor sorts the caller's list in place and keeps it, so removals
 * here also show in that list. A click hides the button, shows the progress view and asks
 * BlockUserInteractor to block the contact. On a true result the contact is removed and the list
 * redraws.
 */
package com.valravex.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valravex.app.R;
import com.valravex.app.async.AsyncHandler;
import com.valravex.app.interactors.BlockUserInteractor;
import com.valravex.app.managers.UserProfileManager;
import com.valravex.app.model.CuzzContact;
import com.valravex.app.utils.ContactComparator;
import com.torravio.android.utils.resources.TypefaceUtils;

import java.util.Collections;
import java.util.List;

public class SettingsUnblockedUsersListAdapter extends BaseAdapter {

	private List<CuzzContact> unblockedUserList;
	private Activity activity;
	private BlockUserInteractor blockUserInteractor;

	public SettingsUnblockedUsersListAdapter(Activity activity, List<CuzzContact> unblockedUserList) {
		this.activity = activity;
		this.unblockedUserList = unblockedUserList;
        // Sorting happens once, here; later changes to the list are not re-sorted by this adapter.
        Collections.sort(unblockedUserList, new ContactComparator());
		blockUserInteractor = new BlockUserInteractor();
	}

	@Override
	public int getCount() {
		return unblockedUserList.size();
	}

	@Override
	public Object getItem(int position) {
		return unblockedUserList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.settings_user_block_button_item, parent, false);
			// The holder is created only when inflation returns a view.
			if (convertView!=null){
				holder = new ViewHolder();
				holder.user_photo = (ImageView) convertView.findViewById(R.id.user_photo);
				holder.user_name = (TextView) convertView.findViewById(R.id.user_name);
				holder.block_button = (Button) convertView.findViewById(R.id.block_user_button);
				holder.progress = convertView.findViewById(R.id.progress);
				convertView.setTag(holder);
                TypefaceUtils.setTypeface("fonts/Lato-Light.ttf", holder.user_name);
			}
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		// The avatar and name are set on every bind, because recycled rows still carry a previous
		// contact.
		UserProfileManager.downloadSmallUserAvatar(unblockedUserList.get(position).getId(), 210, holder.user_photo, null);
		holder.user_name.setText(unblockedUserList.get(position).getDisplayName());
		// Final locals let the callbacks reach this row's own button and progress view.
		final Button block_button = holder.block_button;
		final View progress = holder.progress;
		// The contact is captured on click and removed once blocking succeeds.
		holder.block_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				block_button.setVisibility(View.GONE);
				progress.setVisibility(View.VISIBLE);
				final CuzzContact contact = unblockedUserList.get(position);
				blockUserInteractor.blockUser(contact.getId(), new AsyncHandler<Boolean>() {
					@Override
					public void onResult(Boolean result) {
						// A true result undoes the progress state and removes the captured contact
						// by identity, not by position.
						if (result) {
							block_button.setVisibility(View.VISIBLE);
							progress.setVisibility(View.GONE);
							unblockedUserList.remove(contact);
							notifyDataSetChanged();
				   		}
					}
				});
        	}
    	});
		return convertView;
	}

	private class ViewHolder {
		ImageView user_photo;
		TextView user_name;
		Button block_button;
		View progress;
	}
}
