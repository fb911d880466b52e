/*
 * Feeds a list widget with one row per entry of a SocialNotificationYourocks, reading the count
 * and each entry straight from that object on every call rather than copying them. Each row pairs
 * a RotatingView for the entry's icon, a count label and up to three small contact avatars. Rows
 * are inflated once and then recycled through the ItemViewHolder stored as the view's tag. The
 * notification object is shared state, so changing it elsewhere changes what later getCount and
 * getView calls return. Tapping any row's RotatingView goes through one shared listener that plays
 * that view's audio.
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
import com.valravex.app.model.Icon;
import com.valravex.app.model.SocialNotificationYourockIcon;
import com.valravex.app.model.SocialNotificationYourocks;
import com.valravex.app.ui.gallery.RotatingView;
import com.torravio.android.utils.ui.TextViewUtils;

public class SocialNotificationYourockDetailAdapter extends BaseAdapter{
	
	private Activity activity;
	private SocialNotificationYourocks notification;

	public SocialNotificationYourockDetailAdapter(Activity activity, SocialNotificationYourocks notification) {
		this.activity = activity;
		this.notification = notification;
	}
	
	@Override
	public int getCount() {
		return notification.sizeYourockIcon();
	}

	@Override
	public SocialNotificationYourockIcon getItem(int position) {
		return notification.getNotificationYourockIcon(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as IDs, so an ID stays tied to an entry only while the notification
		// keeps its entries in the same order.
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder = null;
		
		// A null convertView means no row is free for reuse; the holder caches the view lookups so
		// recycled rows skip findViewById.
		if (convertView == null) {
			holder = new ItemViewHolder();
			convertView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.gallery_yourocks_trending_icon_item, parent, false);
			holder.user_photo = (RotatingView) convertView.findViewById(R.id.user_icon);
			holder.yourocks_text = (TextView) convertView.findViewById(R.id.yourocks_text);
			holder.user_photo_1 = ((ImageView) convertView.findViewById(R.id.user_photo_1));
			holder.user_photo_2 = ((ImageView) convertView.findViewById(R.id.user_photo_2));
			holder.user_photo_3 = ((ImageView) convertView.findViewById(R.id.user_photo_3));
			// The listener is attached only at inflation and still works after recycling, because
			// it acts on whichever view was tapped.
			holder.user_photo.setOnClickListener(onIconClick);
			convertView.setTag(holder);
		}else{
			holder = (ItemViewHolder) convertView.getTag();
		}
		
		// A throwaway Icon carrying only the entry's numeric icon ID, turned into a string, is
		// enough to set up the rotating view.
		Icon auxIcon = new Icon();
		auxIcon.setIconId(String.valueOf(notification.getNotificationYourockIcon(position).getIconId()));
		holder.user_photo.initRotatingView(auxIcon);
		
		holder.yourocks_text.setText(TextViewUtils.generateSpannableStringTypefaces(
				activity.getString(R.string.galeria_boton_yourocks, notification.getNotificationYourockIcon(position).sizeYourockContact()), 
				new String[] {"fonts/Lato-Regular.ttf", "fonts/Lato-Bold.ttf"}));
		
		int avatarSize = activity.getResources().getDimensionPixelSize(R.dimen.icon_size);
		// Each avatar slot is shown only when the entry has that many contacts, e.g. two contacts
		// fill slots one and two and hide the third. Setting visibility in both branches clears
		// slots left over from a recycled row, and INVISIBLE keeps their space so the layout does
		// not shift.
		if(notification.getNotificationYourockIcon(position).sizeYourockContact() > 0) {
			holder.user_photo_1.setVisibility(View.VISIBLE);
			UserProfileManager.downloadSmallUserAvatar(notification.getNotificationYourockIcon(position).getYourockContact(0).getContactId(),avatarSize, holder.user_photo_1,null);
		}else{holder.user_photo_1.setVisibility(View.INVISIBLE); }
		if(notification.getNotificationYourockIcon(position).sizeYourockContact() > 1) {
			holder.user_photo_2.setVisibility(View.VISIBLE);
			UserProfileManager.downloadSmallUserAvatar(notification.getNotificationYourockIcon(position).getYourockContact(1).getContactId(),avatarSize, holder.user_photo_2,null);
		}else{ holder.user_photo_2.setVisibility(View.INVISIBLE); }
		if(notification.getNotificationYourockIcon(position).sizeYourockContact() > 2) {
			holder.user_photo_3.setVisibility(View.VISIBLE);
			UserProfileManager.downloadSmallUserAvatar(notification.getNotificationYourockIcon(position).getYourockContact(2).getContactId(),avatarSize, holder.user_photo_3,null);
		}else{ holder.user_photo_3.setVisibility(View.INVISIBLE); }

		return convertView;
	}
	
	public class ItemViewHolder {
		RotatingView user_photo;
		TextView yourocks_text;
		ImageView user_photo_1;
		ImageView user_photo_2;
		ImageView user_photo_3;
	}
	
	private View.OnClickListener onIconClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			((RotatingView)v).playAudio();
		}
	};

	
}
