/*
 * Fills the notifications menu list from a list of social notifications and shows a single
 * placeholder row when that list is empty. getCount stores emptiness in a flag that
 * getItemViewType reads, so view types are only right once getCount has run on the current list.
 * Rows are bound by notification type: a new contact shows the contact's avatar, a trending
 * notification shows one rotating icon, and the yourock type shows one icon or a placeholder plus
 * up to two contact names and a "+n" remainder. Icons are fetched asynchronously, and a failed
 * fetch falls back to a downloaded static image.
 */
package com.valravex.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valravex.app.R;
import com.valravex.app.managers.IconsManager;
import com.valravex.app.managers.UserProfileManager;
import com.valravex.app.model.Icon;
import com.valravex.app.model.SocialNotification;
import com.valravex.app.model.SocialNotificationContact;
import com.valravex.app.model.SocialNotificationTrending;
import com.valravex.app.model.SocialNotificationYourocks;
import com.valravex.app.server.api.ApiConstants;
import com.valravex.app.server.api.CuzzAsyncClient;
import com.valravex.app.ui.gallery.RotatingView;
import com.torravio.android.utils.resources.TypefaceUtils;
import com.torravio.android.utils.ui.TextViewUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class NotificationMenuAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<SocialNotification> lastestNotifications;
	/**
	 * Cached by the last getCount call; true means row 0 is the placeholder and there are no
	 * notifications.
	 */
	private boolean isEmpty=true;

	public NotificationMenuAdapter(Activity activity) {
		this.activity = activity;
		lastestNotifications = new ArrayList<SocialNotification>();
	}

	@Override
	public int getCount() {
		if(lastestNotifications.size()==0){
			isEmpty=true;
			// One row is reported for an empty list so the placeholder can appear; getItem is only
			// valid while the list has elements.
			return 1;
		}else{
			isEmpty=false;
			return lastestNotifications.size();
		}
	}

	@Override
	public Object getItem(int position) {
		return lastestNotifications.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types keep the placeholder layout and the item layout from being recycled into
		// each other.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Every position gets the same type, chosen only by whether the list is empty.
		return isEmpty ? 0 : 1;
	}
	
	/**
	 * Shared by all rows; tapping a rotating icon plays that icon's audio.
	 */
	private View.OnClickListener onIconClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			((RotatingView) v).playAudio();
		}
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
        ViewHolder holder;
		if (view == null) {
            holder = new ViewHolder();

            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			switch (getItemViewType(position)) {
				case 0:
					view = inflater.inflate(R.layout.notification_menu_empty_list, parent, false);
					TextView tv = (TextView) view.findViewById(R.id.no_notificacions_text);
					TypefaceUtils.setTypeface("fonts/Lato-Light.ttf", tv);
					break;
				default:
					view = inflater.inflate(R.layout.notification_menu_list_item, parent, false);
					break;
			}
            // The placeholder layout goes through the same lookups, so these fields may be null
            // there; type-specific binding below runs only for a non-empty list, whose rows use
            // the item layout.
            holder.imageRotating = (RotatingView) view.findViewById(R.id.imageRotating);
            holder.image = (ImageView) view.findViewById(R.id.image);
            holder.message = (TextView) view.findViewById(R.id.message);
            holder.unreadImageView= (ImageView) view.findViewById(R.id.unreadImageView);

            if(holder.imageRotating != null) {
                holder.imageRotating.setOnClickListener(onIconClick);
            }

            view.setTag(holder);
		} else {
            holder = (ViewHolder) view.getTag();
        }

		if (lastestNotifications.size()>0) {
            switch (lastestNotifications.get(position).getType()) {
                // Types 10, 11 and 12 are cast to the contact, trending and yourock subclasses;
                // any other type leaves a recycled row's image and text as they were and only
                // updates the unread marker.
                case 10:
                    SocialNotificationContact contactNotification = (SocialNotificationContact) lastestNotifications.get(position);
                    UserProfileManager.downloadSmallUserAvatar(contactNotification.getContactId(), 210, holder.image, null);
                    // The avatar goes into the plain image view, so the rotating view is hidden.
                    holder.image.setVisibility(View.VISIBLE);
                    holder.imageRotating.setVisibility(View.GONE);
                    String message = activity.getString(R.string.notific_notificacion_nuevo_amigo, contactNotification.getContactName());
                    SpannableString spanMessageContact = TextViewUtils.generateSpannableStringTypefaces(message, new String[]{"fonts/Lato-Bold.ttf", "fonts/Lato-Regular.ttf", "fonts/Lato-Bold.ttf"});
                    holder.message.setText(spanMessageContact);
                    break;

                case 11:
                    final SocialNotificationTrending trendingNotification = (SocialNotificationTrending) lastestNotifications.get(position);
                    holder.image.setVisibility(View.GONE);
                    holder.imageRotating.setVisibility(View.VISIBLE);
                    // The icon is requested only when the rotating view holds none or holds a
                    // different id, compared as strings, so a recycled row already showing this
                    // icon skips the request.
                    if (holder.imageRotating.getIcon() ==null || !String.valueOf(trendingNotification.getIconId()).equals(holder.imageRotating.getIcon().getIconId())) {
                        final ViewHolder fHolder= holder;
                        IconsManager.getIcon("" + trendingNotification.getIconId(), new CuzzAsyncClient.AsyncHandler() {
                            @Override
                            public void onSuccess(Object result) {
                                // A null success result leaves the rotating view unchanged.
                                if (result!=null){
                                    Icon icon= (Icon) result;
                                    fHolder.imageRotating.initRotatingView(icon);
                                }
                            }

                            @Override
                            public void onFailure(ApiConstants.ErrorCode error) {
                                // On failure the row switches to the plain image view and
                                // downloads the icon image into it instead.
                                fHolder.imageRotating.setVisibility(View.GONE);
                                fHolder.image.setVisibility(View.VISIBLE);
                                IconsManager.downloadIcon(activity,String.valueOf(trendingNotification.getIconId()), 210, fHolder.image);
                            }
                        });
                    }
                    // The trending text is the resource alone, with no format arguments.
                    SpannableString spanMessageTrending = TextViewUtils.generateSpannableStringTypefaces(R.string.notific_notificacion_trending_icon, new String[]{"fonts/Lato-Bold.ttf", "fonts/Lato-Regular.ttf", "fonts/Lato-Bold.ttf"});
                    holder.message.setText(spanMessageTrending);
                    break;

                case 12:

                    final SocialNotificationYourocks yourockNotification = (SocialNotificationYourocks) lastestNotifications.get(position);

                    // More than one icon shows the icon placeholder; exactly one shows that icon,
                    // fetched as in the trending case.
                    if (yourockNotification.sizeYourockIcon() > 0) {
                        if (yourockNotification.sizeYourockIcon() > 1) {
                            holder.image.setVisibility(View.VISIBLE);
                            holder.imageRotating.setVisibility(View.GONE);
                            String imageUri = "drawable://" + R.drawable.icon_small_place_holder;
                            ImageLoader.getInstance().displayImage(imageUri, holder.image);
                        } else {
                            holder.image.setVisibility(View.GONE);
                            holder.imageRotating.setVisibility(View.VISIBLE);
                            if (holder.imageRotating.getIcon() == null || !String.valueOf(yourockNotification.getNotificationYourockIcon(0).getIconId()).equals(holder.imageRotating.getIcon().getIconId())) {
                                final ViewHolder jHolder = holder;
                                IconsManager.getIcon("" + yourockNotification.getNotificationYourockIcon(0).getIconId(), new CuzzAsyncClient.AsyncHandler() {
                                    @Override
                                    public void onSuccess(Object result) {
                                        if (result!=null){
                                            Icon icon= (Icon) result;
                                            jHolder.imageRotating.initRotatingView(icon);
                                        }
                                    }
                                    @Override
                                    public void onFailure(ApiConstants.ErrorCode error) {
                                        jHolder.imageRotating.setVisibility(View.GONE);
                                        jHolder.image.setVisibility(View.VISIBLE);
                                        IconsManager.downloadIcon(activity, String.valueOf(yourockNotification.getNotificationYourockIcon(0).getIconId()), 210, jHolder.image);
                                    }
                                });
                            }
                        }
                    }
                    // count totals contacts across every icon of the notification, while only the
                    // first two contacts add their name and a separator to users.
                    int count = 0;
                    int totalUsers = yourockNotification.getTotalYourockUsers();
                    String users="";
                    for (int i = 0; i < yourockNotification.sizeYourockIcon(); i++) {
                        for (int j = 0; j < yourockNotification.getNotificationYourockIcon(i).sizeYourockContact(); j++) {
                            if (count<2){
                                // Example: with totalUsers 3 and contacts A, B, C, A gets ", ", B
                                // gets the conjunction with spaces, and C is only counted, so
                                // users becomes "A, B <conjunction> +1"; with totalUsers 2 it is
                                // "A <conjunction> B", and with 1 just "A".
                                String separation=getSeparationCharacter(count,totalUsers);
                                users += yourockNotification.getNotificationYourockIcon(i).getYourockContact(j).getContactName()+separation;
                            }
                            count++;
                        }
                    }
                    // Contacts beyond the first two become a "+n" suffix, e.g. count 5 appends
                    // "+3".
                    if (count>2){
                        users += "+"+String.valueOf(count-2);
                    }
                    // count picks the plural form and users fills its argument; message is the
                    // variable declared in the contact case, usable here because a switch shares
                    // one scope and it is assigned before use.
                    message=activity.getResources().getQuantityString(R.plurals.plural_notificacion_yourock,  count, users);
                    SpannableString spanMessageYourock = TextViewUtils.generateSpannableStringTypefaces(message, new String[]{"fonts/Lato-Bold.ttf", "fonts/Lato-Regular.ttf", "fonts/Lato-Bold.ttf"});
                    holder.message.setText(spanMessageYourock);
                    break;
                default:
                    break;
            }
            // Runs for every type, including unrecognized ones.
            checkisUnreadNotification(holder.unreadImageView, lastestNotifications.get(position));
        }
		return view;
	}

	/**
	 * size 1 adds nothing; size 2 puts the conjunction after the first name only; larger sizes put
	 * ", " after the first name and the conjunction after the second.
	 */
	private String getSeparationCharacter(int position, int size){
		String separation = "";
		switch (size){
			case 1:
				break;
			case 2:
				if (position==0)
					separation=" "+activity.getString(R.string.notific_notification_conjuncion)+" ";
				break;
			default:
				if (position==0)
					separation=", ";
				else
					separation=" "+activity.getString(R.string.notific_notification_conjuncion)+" ";
				break;
		}
		return separation;
	}

	private void checkisUnreadNotification(View v, SocialNotification notification) {
		// INVISIBLE rather than GONE keeps the marker's space in the layout.
		if (notification.isUnread())
			v.setVisibility(View.VISIBLE);
		else
			v.setVisibility(View.INVISIBLE);
	}

	/**
	 * Keeps the given list by reference and does not call notifyDataSetChanged, so the list is not
	 * redrawn by this call.
	 */
	public void setUnreadNotifications(ArrayList<SocialNotification> unreadNotifications) {
		this.lastestNotifications = unreadNotifications;
	}

    /**
     * Cached in each row's tag so a recycled row skips the findViewById lookups.
     */
    private class ViewHolder{
        RotatingView imageRotating;
        ImageView image;
        TextView message;
        ImageView unreadImageView;
    }
}
