package com.valravex.app.ui.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valravex.app.R;
import com.valravex.app.adapters.SettingListAdapter;
import com.valravex.app.bus.BusProvider;
import com.valravex.app.bus.LoadCurrentSectionBack;
import com.valravex.app.managers.SettingsManager;
import com.valravex.app.model.SettingTuple;
import com.valravex.app.ui.BaseActivity;

import java.util.ArrayList;

/**
 * Switches for downloading received media on its own over Wi-Fi and over the mobile network
 * (read by MediaMessageView).
 */
public class SettingsChangeDownloads extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_settings);

        // SettingListAdapter draws a switch from getBooleanSetting, which defaults to true, while
        // the download flags default to false. Storing the values in force first makes each switch
        // show what the downloads follow.
        SettingsManager.setSettingDownloadWifi(SettingsManager.getSettingDownloadWifi());
        SettingsManager.setSettingDownloadNet(SettingsManager.getSettingDownloadNet());

        String[] settingsDownloadsSection = getResources().getStringArray(R.array.settingsDownloadsSection);

        ArrayList<SettingTuple> settingsSectionArrayList = new ArrayList<SettingTuple>();
        settingsSectionArrayList.add(new SettingTuple(settingsDownloadsSection[0], 1,
                SettingsManager.SETTING_DOWNLOAD_WIFI));
        settingsSectionArrayList.add(new SettingTuple(settingsDownloadsSection[1], 1,
                SettingsManager.SETTING_DOWNLOAD_NET));

        ListView settingsListView = (ListView) findViewById(R.id.settingsListView);
        settingsListView.setAdapter(new SettingListAdapter(this, settingsSectionArrayList, onItemClick));
    }

    /**
     * Only the switch itself calls this (with a null parent), its new state in view.isSelected().
     */
    AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            if (parent == null) {
                switch (position) {
                    case 0:
                        SettingsManager.setSettingDownloadWifi(view.isSelected());
                        break;
                    case 1:
                        SettingsManager.setSettingDownloadNet(view.isSelected());
                        break;
                    default:
                        break;
                }
            }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        BusProvider.getInstance().post(new LoadCurrentSectionBack(4));
    }
}
