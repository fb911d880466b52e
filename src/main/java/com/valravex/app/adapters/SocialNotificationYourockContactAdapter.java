/*
 * Shows the contacts attached to one SocialNotificationYourockIcon, each row with a name and an
 * avatar. Count and items are read straight from the icon's contact accessors, so each redraw
 * reflects the icon's current contents. The constructor injects mFindIconInteractor through the
 * application's object graph.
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
import com.valravex.app.icons.interactors.FindIconInteractor;
import com.valravex.app.managers.UserProfileManager;
import com.valravex.app.model.SocialNotificationContact;
import com.valravex.app.model.SocialNotificationYourockIcon;
import com.valravex.app.ui.App;
import com.valravex.app.ui.gallery.RotatingView;
import com.torravio.android.utils.resources.TypefaceUtils;

import javax.inject.Inject;

public class SocialNotificationYourockContactAdapter extends BaseAdapter {

  private SocialNotificationYourockIcon notificationIcon;
  private Activity activity;
  /**
   * Package-visible so the injection binding can assign it. It is filled during the constructor,
   * through App.inject.
   */
  @Inject FindIconInteractor mFindIconInteractor;

  public SocialNotificationYourockContactAdapter(Activity activity,SocialNotificationYourockIcon notificationIcon) {
    this.activity = activity;
    this.notificationIcon = notificationIcon;
    ((App) activity.getApplication()).inject(this);
  }

  @Override
  public int getCount() {
    return notificationIcon.sizeYourockContact();
  }

  @Override
  public SocialNotificationContact getItem(int position) {
    return notificationIcon.getYourockContact(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    ViewHolder holder = null;
    if (convertView == null) {
      LayoutInflater inflater =
        (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertView = inflater.inflate(R.layout.contact_friends_cuzz_item_list, parent, false);
      if (convertView != null) {
        holder = new ViewHolder();
        holder.user_photo = (ImageView) convertView.findViewById(R.id.user_photo);
        holder.user_name = (TextView) convertView.findViewById(R.id.user_name);
        holder.user_state = (RotatingView) convertView.findViewById(R.id.user_state);
        convertView.setTag(holder);
        TypefaceUtils.setTypeface("fonts/Lato-Light.ttf", holder.user_name);
      }
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    holder.user_name.setText(notificationIcon.getYourockContact(position).getContactName());
    // The avatar is requested on every bind, with 210 as the size argument, because a recycled row
    // still shows the previous contact.
    UserProfileManager.downloadSmallUserAvatar(notificationIcon.getYourockContact(position).getContactId(),
                                               210, holder.user_photo, null);
    // The shared row layout includes a state view, which is hidden on every bind so it never
    // appears in this list.
    holder.user_state.setVisibility(View.GONE);
    return convertView;
  }

  private class ViewHolder {
    ImageView user_photo;
    TextView user_name;
    RotatingView user_state;
  }
}
