/*
 * Lists blocked contacts sorted by ContactComparator, each row with a photo, a name and an unblock
 * button. The constructor and setBlockedUsersList sort the given list in place and keep that same
 * list, so the caller's list is reordered and shared. A click hides the button, shows the progress
 * view and asks BlockUserInteractor to unblock the contact. On a true result the contact is
 * removed and the list redraws.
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

public class SettingsBlockedUsersListAdapter extends BaseAdapter {
	private List<CuzzContact> blockedUserList;
	private Activity activity;
    private BlockUserInteractor blockUserInteractor;
	
	public SettingsBlockedUsersListAdapter(Activity activity, List<CuzzContact> blockedUserList) {
		this.activity = activity;
		this.blockedUserList = blockedUserList;
		// One interactor is shared by every row's unblock request.
		blockUserInteractor = new BlockUserInteractor();
        //Sort the user list

        Collections.sort(blockedUserList, new ContactComparator());
	}
	
	@Override
	public int getCount() {
		return blockedUserList.size();
	}

	@Override
	public Object getItem(int position) {
		return blockedUserList.get(position);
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
			convertView = inflater.inflate(R.layout.settings_user_unblock_button_item, parent, false);
			if (convertView != null){
				holder = new ViewHolder();
				holder.user_photo = (ImageView) convertView.findViewById(R.id.user_photo);
				holder.user_name = (TextView) convertView.findViewById(R.id.user_name);
				holder.unblock_button = (Button) convertView.findViewById(R.id.unblock_user_button);
				holder.progress = convertView.findViewById(R.id.progress);
				convertView.setTag(holder);
                TypefaceUtils.setTypeface("fonts/Lato-Light.ttf", holder.user_name);
			}
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		// The avatar is requested by contact id on every bind, with 210 as the size argument,
		// because a recycled row still holds the previous contact's image.
		UserProfileManager.downloadSmallUserAvatar(blockedUserList.get(position).getId(), 210, holder.user_photo, null);
        holder.user_name.setText(blockedUserList.get(position).getDisplayName());
        // The row's views are copied into final locals so the click handler and the async callback
        // can reach this row's button and progress view.
        final Button unblock_button = holder.unblock_button;
        final View progress = holder.progress;
        // The listener captures the contact shown at click time; that contact is removed from the
        // current list when the server confirms.
        holder.unblock_button.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
				unblock_button.setVisibility(View.GONE);
				progress.setVisibility(View.VISIBLE);
				final CuzzContact contact = blockedUserList.get(position);
				blockUserInteractor.unblockUser(contact.getId(), new AsyncHandler<Boolean>() {
			            @Override
			            public void onResult(Boolean result) {
				   			// Only a true result restores the button, hides the progress view and
				   			// drops the contact.
				   			if (result) {
				   				unblock_button.setVisibility(View.VISIBLE);
								progress.setVisibility(View.GONE);
								// remove(Object) takes the contact captured at click time rather
								// than a position, so it still removes the right entry if the list
								// has shifted while the request was pending.
								blockedUserList.remove(contact);
								notifyDataSetChanged();
				   			}
                        }
                    });
            }

        });
		return convertView;
	}
	
	/**
	 * Replaces the backing list and sorts it in place. It does not notify the list, so the caller
	 * must call notifyDataSetChanged.
	 */
	public void setBlockedUsersList(List<CuzzContact> blockedUserList) {
		this.blockedUserList = blockedUserList;
        Collections.sort(this.blockedUserList, new ContactComparator());
	}
	
	private class ViewHolder {
		ImageView user_photo;
		TextView user_name;
		Button unblock_button;
		View progress;
	}
}
