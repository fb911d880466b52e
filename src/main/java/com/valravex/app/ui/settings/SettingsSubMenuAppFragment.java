/*
 * Shows the application settings sub-menu: eight rows from a string array. Three rows are switches
 * that write the sound, vibration and popup flags through SettingsManager, and the rest open other
 * settings activities. One listener serves both the adapter and the ListView, and the code tells
 * the two callers apart by the parent argument. The adapter is kept in a field so onResume can set
 * its notification type to "0" and redraw, after onCreateView has assigned it.
 */
package com.valravex.app.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valravex.app.R;
import com.valravex.app.adapters.SettingListAdapter;
import com.valravex.app.managers.SettingsManager;
import com.valravex.app.model.SettingTuple;
import com.valravex.app.ui.BaseFragment;

import java.util.ArrayList;

public class SettingsSubMenuAppFragment extends BaseFragment{

    public static final int MESSAGE_TONE_REQUEST_CODE = 556;


    private Activity activity;

    SettingListAdapter adapter;

    /**
     * Row order defines the click positions: entry i is the row that case i of onItemClick
     * handles. The first five rows carry a string key such as "app_sound_setting", and the last
     * three are built without one.
     */
    private ArrayList<SettingTuple> initSettingsSection() {

        String[] settingsScreenSection = getResources().getStringArray(R.array.settingsSubMenuAppSection);

        final ArrayList<SettingTuple> settingsSectionArrayList = new ArrayList<>();
        try {

            settingsSectionArrayList.add(new SettingTuple(settingsScreenSection[0],
                    1,
                    "app_sound_setting"));

            settingsSectionArrayList.add(new SettingTuple(settingsScreenSection[1],
                    1,
                    "app_vibration_setting"));

            settingsSectionArrayList.add(new SettingTuple(settingsScreenSection[2],
                    1,
                    "popup_message_notifications_setting"));

            settingsSectionArrayList.add(new SettingTuple(settingsScreenSection[3],
                    3,
                    "message_tone_setting"));

            settingsSectionArrayList.add(new SettingTuple(settingsScreenSection[4],
                    0,
                    "background_chat_setting"));

            settingsSectionArrayList.add(new SettingTuple(settingsScreenSection[5],
                    0));

            settingsSectionArrayList.add(new SettingTuple(settingsScreenSection[6],
                    0));

            settingsSectionArrayList.add(new SettingTuple(settingsScreenSection[7],
                    0));

        }  catch (Exception e) {
            // Missing entries are skipped; the list keeps what was added
        }
        return settingsSectionArrayList;
    }

    public SettingsSubMenuAppFragment() {
        // Required empty public constructor
    }

    public static BaseFragment newInstance() {
        return new SettingsSubMenuAppFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = activity;
    }

    AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

            Intent intent;

            switch (position) {

                case 0:

                    // The flag is written only when the listener gets a null parent, and its value
                    // is taken from the view's selected state. A plain tap routed through the
                    // ListView passes the list as parent, so it changes nothing. Cases 1 and 2
                    // follow the same rule.
                    if (parent == null) {

                        SettingsManager.setAppSoundEnabled(view.isSelected());
                    }

                    break;

                case 1:

                    if (parent == null) {

                        SettingsManager.setAppVibrationEnabled(view.isSelected());
                    }

                    break;
                case 2:

                    if (parent == null) {

                        SettingsManager.setPopupMessageNotificationsEnabled(view.isSelected());
                    }

                    break;
                case 3:

                    intent = new Intent(activity, SettingsChangeRingToneActivity.class);

                    // The "0" extra is the same value onResume gives the adapter. The social
                    // notifications fragment passes "1" to this same activity.
                    intent.putExtra("settings_notify_sound", "0");

                    startActivity(intent);

                    break;

                case 4:

                    intent = new Intent(activity, SettingsChangeBackgroundChatActivity.class);

                    startActivity(intent);

                    break;

                case 5:

                    // Starts another SettingsSubMenuActivity, which then hosts the social
                    // notifications fragment, so a second sub-menu activity is stacked over the
                    // current one.
                    intent = new Intent(activity, SettingsSubMenuActivity.class);

                    intent.putExtra("item_gallery_extra",
                            SettingsSubMenuActivity.SUBMENU_SOCIAL_NOTIFICATION);

                    startActivity(intent);

                    break;

                case 6:

                    intent = new Intent(activity, SettingsChangePasswordActivity.class);

                    startActivity(intent);

                    break;

                case 7:

                    intent = new Intent(activity, SettingsChangeDownloads.class);

                    startActivity(intent);

                    break;

                default:

                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_settings, container, false);

        if (v != null) {

            final ListView settingsListView  = (ListView) v.findViewById(R.id.settingsListView);

            final ArrayList<SettingTuple> settingsSectionArrayList = initSettingsSection();

            adapter = new SettingListAdapter(activity, settingsSectionArrayList, onItemClick);

            settingsListView.setAdapter(adapter);

            settingsListView.setOnItemClickListener(onItemClick);
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every return to the fragment, including coming back from the tone or background
        // screens. notifyDataSetChanged then makes the list rebind its rows.
        adapter.setTypeNotification("0");

        adapter.notifyDataSetChanged();
    }
}
