/*
 * Supplies rows for a settings list, where each SettingTuple's type picks one of six row kinds:
 * plain, toggle, toggle with a count line, and text rows that show a ringtone name, a
 * ringtone-selected marker or the app version. getItemViewType reads the type from the tuple, and
 * getView uses it twice: once to inflate and cache views in a ViewHolder, and again to fill the
 * type-specific text. Toggle clicks flip the switch and then forward to the caller's
 * OnItemClickListener with the row position. The notification type set through setTypeNotification
 * decides whether the message or the social ringtone data applies.
 */
package com.valravex.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valravex.app.R;
import com.valravex.app.managers.PreferencesManager;
import com.valravex.app.managers.SettingsManager;
import com.valravex.app.model.SettingTuple;
import com.torravio.android.utils.resources.TypefaceUtils;
import com.torravio.android.utils.ui.TextViewUtils;

import java.util.ArrayList;

public class SettingListAdapter extends BaseAdapter {

  /**
   * Type values must stay in 0..NUM_TYPE_ROW-1, because the list recycles views by
   * getItemViewType, which returns SettingTuple.getType() unchanged.
   */
  public static final int TYPE_SIMPLE_ROW = 0;
  public static final int TYPE_SWITCH_ROW = 1;
  public static final int TYPE_SWITCH_YOUROCKS_ROW = 2;
  public static final int TYPE_SWITCH_RINGTONE_ROW = 3;
  public static final int TYPE_SWITCH_VERSION_ROW = 4;
  public static final int TYPE_SWITCH_RINGTONE_SOUND_ROW = 5;
  /**
   * Returned by getViewTypeCount, so adding a row type means raising this count as well.
   */
  public static final int NUM_TYPE_ROW = 6;

  private Activity activity;
  private ArrayList<SettingTuple> items;
  private AdapterView.OnItemClickListener onItemClickListener;
  /**
   * Row position that shows the selected label when mTypeNotification is "0". getView compares it
   * with each adapter position.
   */
  private int mPositionMessageSelected;
  /**
   * Counterpart of mPositionMessageSelected, used when mTypeNotification is anything other than
   * "0".
   */
  private int mPositionSocialSelected;
  /**
   * The value "0" selects message ringtone data, and any other value selects social data. Both
   * ringtone row types read it, so it has to be set before those rows are drawn.
   */
  private String mTypeNotification;

  public SettingListAdapter(Activity activity, ArrayList<SettingTuple> items, AdapterView.OnItemClickListener onItemClickListener) {
    this.activity = activity;
    this.items = items;
    this.onItemClickListener = onItemClickListener;
    // Starting selections come from stored preferences. The setters replace them without
    // redrawing, so the caller has to call notifyDataSetChanged afterwards.
    mPositionMessageSelected = PreferencesManager.getCurrentRingMessageTonePosition();
    mPositionSocialSelected = PreferencesManager.getCurrentSocialRingTonePosition();
  }

  public void setTypeNotification(String typeNotification) {
    this.mTypeNotification = typeNotification;
  }

  public void setPositionMessageSelected(int rowSelected) {
    this.mPositionMessageSelected = rowSelected;
  }

  public void setPositionSocialSelected(int rowSelected) {
    this.mPositionSocialSelected = rowSelected;
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public Object getItem(int position) {
    return items.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Ids are plain positions, so they change whenever items are inserted or removed.
    return position;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    final ViewHolder holder;
    // Views are inflated only when no recycled view is passed in. The list hands back only views
    // of the same view type, so a cached holder always matches this row's layout.
    if (convertView == null) {
      holder = new ViewHolder();
      LayoutInflater inflater = (LayoutInflater) activity
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      switch (getItemViewType(position)) {
        case TYPE_SWITCH_ROW:
          convertView = inflater.inflate(R.layout.settings_switch_list_row, parent, false);
          holder.settingSwitch = (ImageView) convertView.findViewById(R.id.settingSwitch);
          break;
        case TYPE_SWITCH_YOUROCKS_ROW:
          convertView = inflater.inflate(R.layout.settings_switch_with_selector, parent, false);
          holder.settingSwitch = (ImageView) convertView.findViewById(R.id.settingSwitch);
          holder.settingSelectionText = (TextView) convertView.findViewById(R.id.settingSelectionText);
          TypefaceUtils.setTypeface("fonts/Lato-Light.ttf", holder.settingSelectionText);
          break;
        case TYPE_SWITCH_RINGTONE_ROW:
        case TYPE_SWITCH_VERSION_ROW:
        case TYPE_SWITCH_RINGTONE_SOUND_ROW:
          convertView = inflater.inflate(R.layout.settings_simple_with_text_list_row, parent, false);
          holder.settingSelectionText = (TextView) convertView.findViewById(R.id.settingSelectionText);
          TypefaceUtils.setTypeface("fonts/Lato-Light.ttf", holder.settingSelectionText);
          // Text rows and simple rows get the light gray pressed selector, while the toggle
          // layouts keep their own background.
          convertView.setBackgroundResource(R.drawable.list_selector_gray_light);
          break;
        case TYPE_SIMPLE_ROW:
        default:
          convertView = inflater.inflate(R.layout.settings_simple_list_row, parent, false);
          convertView.setBackgroundResource(R.drawable.list_selector_gray_light);
          break;
      }
      // Every layout has settingText, so it is looked up after the switch for all types. Holder
      // fields for views a layout lacks stay null, and later steps test for that.
      holder.settingText = (TextView) convertView.findViewById(R.id.settingText);
      TypefaceUtils.setTypeface("fonts/Lato-Regular.ttf", holder.settingText);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    holder.settingText.setText(items.get(position).getTitle());

    // Only the two toggle layouts set settingSwitch, so this block runs just for TYPE_SWITCH_ROW
    // and TYPE_SWITCH_YOUROCKS_ROW.
    if (holder.settingSwitch != null) {
      // The state is reloaded from the saved setting on every bind, so a recycled switch never
      // shows another row's state. The listener is also replaced here to capture this position.
      holder.settingSwitch.setSelected(SettingsManager.getBooleanSetting(
          items.get(position).getNameSavedSetting()));
      holder.settingSwitch.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Flips the shown state first, then reports the switch itself as the clicked view, with
          // a null parent and id 0. The listener reads the new state from v.isSelected(); this
          // adapter saves nothing itself.
          v.setSelected(!v.isSelected());
          onItemClickListener.onItemClick(null, v, position, 0);
        }
      });
    }

    switch (getItemViewType(position)) {
      case TYPE_SWITCH_YOUROCKS_ROW: {
        // Fills a format string with the stored count, then styles its segments with three text
        // appearances (gray, pink, gray) for the line under the toggle.
        int numYourocks = SettingsManager.getIntegerSetting("num_yourocks_setting");
        SpannableString bottomText =
            TextViewUtils.generateSpannableString(
                activity.getString(R.string.ajustes_configuracion_notificaciones_sociales_notificaciones_cada, numYourocks),
                new int[] { R.style.settings_yourocks_row_gray, R.style.settings_yourocks_row_pink,
                    R.style.settings_yourocks_row_gray });
        holder.settingSelectionText.setText(bottomText);
        break;
      }
      case TYPE_SWITCH_RINGTONE_ROW:
        // The stored ringtone value is used as a string resource id. Any exception from the lookup
        // is caught and ignored.
        try {
          if (mTypeNotification.equals("0")) {
            holder.settingSelectionText.setText(
                activity.getString(PreferencesManager.getCurrentMessageRingToneId()));
          } else {
            holder.settingSelectionText.setText(
                activity.getString(PreferencesManager.getCurrentSocialRingToneId()));
          }
        } catch (Exception e) {
        }
        break;
      case TYPE_SWITCH_RINGTONE_SOUND_ROW:
        if (mTypeNotification.equals("0")) {
          // Only the row whose position equals the stored selection shows the label, and the
          // others are cleared so a recycled view drops it. With mPositionMessageSelected at 3,
          // row 3 shows the label and rows 2 and 4 show empty text.
          if (mPositionMessageSelected == position) {
            holder.settingSelectionText
                .setText(activity.getString(R.string.ajustes_configuracion_ringtone_selected));
          } else {
            holder.settingSelectionText.setText("");
          }
        } else {
          if (mPositionSocialSelected == position) {
            holder.settingSelectionText
                .setText(activity.getString(R.string.ajustes_configuracion_ringtone_selected));
          } else {
            holder.settingSelectionText.setText("");
          }
        }
        break;
      case TYPE_SWITCH_VERSION_ROW:
        try {
          // Reads versionName from this app's own package info. Flags 0 asks for no extra details.
          String version = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
              0).versionName;
          holder.settingSelectionText.setText(version);
        } catch (Exception e) {
          e.printStackTrace();
        }
        break;
    }

    return convertView;
  }

  @Override
  public boolean areAllItemsEnabled() {
    // Returning false makes the list ask isEnabled for each position, which defers to the tuple's
    // own flag.
    return false;
  }

  @Override
  public boolean isEnabled(int position) {
    return items.get(position).isEnabled();
  }

  @Override
  public int getViewTypeCount() {
    return NUM_TYPE_ROW;
  }

  @Override
  public int getItemViewType(int position) {
    return items.get(position).getType();
  }

  private class ViewHolder {

    TextView settingText;
    ImageView settingSwitch;
    TextView settingSelectionText;
  }
}
