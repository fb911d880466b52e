/*
 * Shows the social notifications sub-menu: three switch rows, plus one row that opens the tone
 * picker with the "1" extra. Each switch change stores its flag through SettingsManager and asks
 * the server to resume or stop that notification type, and the results are only logged. The
 * received-yourocks row also opens a selector dialog, and dismissing it redraws the list. The
 * activity saved in onAttach supplies the context, the fragment manager for the dialog and the
 * action bar title.
 */
package com.valravex.app.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valravex.app.R;
import com.valravex.app.adapters.SettingListAdapter;
import com.valravex.app.managers.SettingsManager;
import com.valravex.app.model.SettingTuple;
import com.valravex.app.server.api.ApiConstants;
import com.valravex.app.server.api.CuzzAsyncClient;
import com.valravex.app.ui.BaseActivity;
import com.valravex.app.ui.BaseFragment;
import com.torravio.android.utils.logging.LogD;

import java.util.ArrayList;

public class SettingsSubMenuSocialNotificationsFragment extends BaseFragment{

    public static final int NOTIFICATION_TONE_REQUEST_CODE = 548;
    private static final String TAG = SettingsSubMenuSocialNotificationsFragment.class.getSimpleName();

    private Activity activity;

    SettingListAdapter adapter;

    /**
     * Rows are built in the order onItemClick expects. Position 0, received yourocks, gets 2 as
     * its second argument; positions 1 and 2 get 1; position 3, the tone row, gets 3. An array
     * shorter than four entries leaves the list short without raising an error.
     */
    private ArrayList<SettingTuple> initSettingsSection() {

        String[] settingsScreenSection = getResources().getStringArray(R.array.settingsSubMenuSocialNotificationSection);

        final ArrayList<SettingTuple> settingsSectionArrayList = new ArrayList<>();
        try {

            settingsSectionArrayList.add(new SettingTuple(settingsScreenSection[0]
                    ,2
                    ,"received_yourocks_setting"));

            settingsSectionArrayList.add(new SettingTuple(settingsScreenSection[1],
                    1,
                    "new_friends_setting"));

            settingsSectionArrayList.add(new SettingTuple(settingsScreenSection[2],
                    1,
                    "my_trending_icons_setting"));

            settingsSectionArrayList.add(new SettingTuple(settingsScreenSection[3],
                    3,
                    "notification_tone_setting"));



        }  catch (Exception e) {
            // Missing entries are skipped; the list keeps what was added
        }
        return settingsSectionArrayList;
    }

    public SettingsSubMenuSocialNotificationsFragment() {
        // Required empty public constructor
    }

    public static BaseFragment newInstance() {
        return new SettingsSubMenuSocialNotificationsFragment();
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

                    // A null parent means the switch itself reported the change. Turning it on
                    // saves true, opens the dialog and resumes the "yourock" type on the server;
                    // turning it off saves false and stops that type. A tap routed by the ListView
                    // instead marks the row's settingSwitch view selected and opens the dialog,
                    // without saving the flag or calling the server.
                    if (parent == null && view.isSelected()) {

                        SettingsManager.setReceivedYourcksEnabled(view.isSelected());

                        showReceivedYourocksDialog();

                        sendResumeSocialNotificationForApi("yourock");

                    } else if (parent == null){

                        SettingsManager.setReceivedYourcksEnabled(view.isSelected());

                        sendStopSocialNotificationForApi("yourock");

                    } else if (parent != null) {

                        View switchView = view.findViewById(R.id.settingSwitch);

                        if (switchView != null) {
                            switchView.setSelected(true);
                        }

                        showReceivedYourocksDialog();

                    }

                    break;

                case 1:

                    // When enabling, the server call starts before the flag is saved; when
                    // disabling, the order is reversed. Either way the local flag is written
                    // without waiting for the response.
                    if (parent == null && view.isSelected()) {

                        sendResumeSocialNotificationForApi("trending");

                        SettingsManager.setNewFriendsEnabled(view.isSelected());
                    } else if (parent == null){

                        SettingsManager.setNewFriendsEnabled(view.isSelected());

                        sendStopSocialNotificationForApi("trending");
                    }

                    break;

                case 2:

                    // Same pattern as position 1, but with the API type "friend".
                    if (parent == null && view.isSelected()) {

                        sendResumeSocialNotificationForApi("friend");

                        SettingsManager.setMyTrendingIconsEnabled(view.isSelected());

                    } else if (parent == null) {

                        SettingsManager.setMyTrendingIconsEnabled(view.isSelected());

                        sendStopSocialNotificationForApi("friend");

                    }

                    break;

                case 3:

                    intent = new Intent(activity, SettingsChangeRingToneActivity.class);

                    intent.putExtra("settings_notify_sound", "1");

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

        // The "1" matches the extra sent to SettingsChangeRingToneActivity at position 3, and
        // notifyDataSetChanged then rebinds the rows. The cast below requires the host activity to
        // be a BaseActivity.
        adapter.setTypeNotification("1");

        adapter.notifyDataSetChanged();

        ((BaseActivity)activity).getSupportActionBar()
                .setTitle(getString(R.string.ajustes_configuracion_notificaciones_sociales_titulo));
    }

    /**
     * Shows the dialog with the tag "dialog" through the host's support fragment manager, which
     * requires the host to be a FragmentActivity. The dismiss listener is attached after show();
     * it only redraws the list and reads no result from the dialog.
     */
    private void showReceivedYourocksDialog() {

        SettingsYourocksNotificationSelectorFragmentDialog dialog = new SettingsYourocksNotificationSelectorFragmentDialog();

        dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "dialog");

        dialog.setOnDismissListener(new SettingsYourocksNotificationSelectorFragmentDialog.OnDismissListener() {

            @Override
            public void onDismiss() {

                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Sends a resume request for one type and logs the outcome. The switch ignores failure codes
     * other than the three listed. Nothing retries or rolls back the local flag after a failure.
     */
    private void sendResumeSocialNotificationForApi(String type) {

        SettingsManager.sendResumeSocialNotifications(type, new CuzzAsyncClient.AsyncHandler() {

            @Override
            public void onSuccess(Object result) {

                LogD.d(TAG, "Notificación resumida con exito.");
            }

            @Override
            public void onFailure(ApiConstants.ErrorCode error) {

                switch (error) {

                    case USER_NOT_LOGGED_IN:

                        LogD.d(TAG, "USER_NOT_LOGGED_IN");

                        break;
                    case TYPE_NOT_SET:

                        LogD.d(TAG, "TYPE_NOT_SET");

                        break;

                    case INCORRECT_TYPE:

                        LogD.d(TAG, "INCORRECT_TYPE");

                        break;

                }
            }
        });
    }

    /**
     * Works like sendResumeSocialNotificationForApi but stops the type instead, with the same
     * logging and no retry.
     */
    private void sendStopSocialNotificationForApi(String type) {

        SettingsManager.sendStopSocialNotifications(type, new CuzzAsyncClient.AsyncHandler() {

            @Override
            public void onSuccess(Object result) {

                LogD.d(TAG, "Notificación detenida con exito.");
            }

            @Override
            public void onFailure(ApiConstants.ErrorCode error) {

                switch (error) {

                    case USER_NOT_LOGGED_IN:

                        LogD.d(TAG, "USER_NOT_LOGGED_IN");

                        break;
                    case TYPE_NOT_SET:

                        LogD.d(TAG, "TYPE_NOT_SET");

                        break;

                    case INCORRECT_TYPE:

                        LogD.d(TAG, "INCORRECT_TYPE");

                        break;

                }
            }
        });
    }
}
