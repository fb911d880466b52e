/*
 * Lists trending icons. Each row shows the icon in a RotatingView that plays its audio when
 * tapped, a styled yourocks count and up to three user avatars. getView inflates a row or reuses
 * one through an ItemViewHolder tag, then rebinds all of these from the Icon at that position.
 * clear and addItems change the backing list directly, and addItems casts each added item to Icon.
 */
package com.valravex.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valravex.app.R;
import com.valravex.app.managers.UserProfileManager;
import com.valravex.app.model.Icon;
import com.valravex.app.ui.gallery.RotatingView;
import com.torravio.android.utils.ui.DecorableBaseAdapter;
import com.torravio.android.utils.ui.TextViewUtils;

import java.util.ArrayList;
import java.util.List;

public class DetailYouRocksTrendingIconsAdapter extends DecorableBaseAdapter{
	
	private Activity activity;
	private ArrayList<Icon> icons;
	
	//listener
	private View.OnClickListener onIconClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			((RotatingView)view).playAudio();
		}
	};
	
	
	public DetailYouRocksTrendingIconsAdapter(Activity activity, ArrayList<Icon> icons) {
		this.activity = activity;
		this.icons = icons;
		
	}

	@Override
	public int getCount() {
		return icons.size();
	}

	@Override
	public Icon getItem(int position) {
		return icons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	

	@Override
	public void clear() {
		icons.clear();
	}

	@Override
	public void addItems(List items) {
		for(int i=0; i < items.size(); i++){
			icons.add((Icon)items.get(i));
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder viewHolder;
		
		if(convertView == null) {
			viewHolder = new ItemViewHolder();
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.gallery_yourocks_trending_icon_item, parent, false);
            
            viewHolder.user_photo = (RotatingView) convertView.findViewById(R.id.user_icon);
            viewHolder.yourocks_text = (TextView) convertView.findViewById(R.id.yourocks_text);
            
            viewHolder.user_photo_1 = (ImageView) convertView.findViewById(R.id.user_photo_1);
            viewHolder.user_photo_2 = (ImageView) convertView.findViewById(R.id.user_photo_2);
            viewHolder.user_photo_3 = (ImageView) convertView.findViewById(R.id.user_photo_3);
            
            // Attached once at inflation, since the listener does not depend on the position; the
            // icon itself is rebound below on each call.
            viewHolder.user_photo.setOnClickListener(onIconClick);
            
            convertView.setTag(viewHolder);
            
		}else{
			viewHolder = (ItemViewHolder) convertView.getTag();
		}
		
		// Icon

		viewHolder.user_photo.initRotatingView(icons.get(position));
        
        // The yourocks count is the format argument of the button string, and the result is styled
        // with Lato Regular and Lato Bold through TextViewUtils.
        viewHolder.yourocks_text.setText(TextViewUtils.generateSpannableStringTypefaces(activity.getString(R.string.galeria_boton_yourocks,icons.get(position).getYourocks())
        		,"fonts/Lato-Regular.ttf","fonts/Lato-Bold.ttf"));
        
        
        //Lista de Fotos de usuarios
        int px = activity.getResources().getDimensionPixelSize(R.dimen.complete_icon_size);
        
        //primera foto
        if(icons.get(position).getUsersSize() > 0){
        	// Each avatar slot is shown only when the icon has enough users and is hidden
        	// otherwise, because a recycled row may still show an earlier icon's avatars. For
        	// example, with getUsersSize() of 2, photos one and two load users 0 and 1, and the
        	// third is GONE.
        	viewHolder.user_photo_1.setVisibility(View.VISIBLE);
        	
        	// px is the complete_icon_size dimension in pixels, and the same value is requested
        	// for all three avatars.
        	UserProfileManager.downloadSmallUserAvatar(icons.get(position).getUserIdByIndex(0), px,
    				viewHolder.user_photo_1, null);
        	
        }else{
        	viewHolder.user_photo_1.setVisibility(View.GONE);
        }
        
        //segunda foto
        if(icons.get(position).getUsersSize() > 1){
        	viewHolder.user_photo_2.setVisibility(View.VISIBLE);
        	
        	UserProfileManager.downloadSmallUserAvatar(icons.get(position).getUserIdByIndex(1), px,
    				viewHolder.user_photo_2, null);
        	
        }else{
        	viewHolder.user_photo_2.setVisibility(View.GONE);
        }
        
        //tercera foto
        if(icons.get(position).getUsersSize() > 2){
        	viewHolder.user_photo_3.setVisibility(View.VISIBLE);
        	
        	UserProfileManager.downloadSmallUserAvatar(icons.get(position).getUserIdByIndex(2), px,
    				viewHolder.user_photo_3, null);
        	
        }else{
        	viewHolder.user_photo_3.setVisibility(View.GONE);
        }
        
		return convertView;
	}
	
	/**
	 * Holds the views found once for each inflated row, so rebinding skips findViewById.
	 */
	public class ItemViewHolder{
		RotatingView user_photo;
		ImageView user_photo_1, user_photo_2, user_photo_3;
		TextView yourocks_text;
		
	}
	
	
}
