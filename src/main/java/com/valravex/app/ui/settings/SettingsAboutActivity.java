package com.valravex.app.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valravex.app.R;
import com.valravex.app.adapters.SettingListAdapter;
import com.valravex.app.bus.BusProvider;
import com.valravex.app.bus.LoadCurrentSectionBack;
import com.valravex.app.model.SettingTuple;
import com.valravex.app.ui.BaseActivity;

import java.util.ArrayList;

/**
 * About screen: the installed version, then the terms of use and the privacy policy, each opened
 * in SettingsWebViewActivity.
 */
public class SettingsAboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_settings);

        ListView settingsListView = (ListView) findViewById(R.id.settingsListView);

        SettingListAdapter adapter = new SettingListAdapter(this, initSettingsSection(), onItemClick);
        settingsListView.setAdapter(adapter);
        settingsListView.setOnItemClickListener(onItemClick);
    }

    /**
     * Row kind 4 is SettingListAdapter's version row, which shows the app's versionName; it is
     * disabled as it opens nothing. The positions must match onItemClick.
     */
    private ArrayList<SettingTuple> initSettingsSection() {

        String[] settingsAboutSection = getResources().getStringArray(R.array.settingsAboutSection);

        ArrayList<SettingTuple> settingsSectionArrayList = new ArrayList<SettingTuple>();
        settingsSectionArrayList.add(new SettingTuple(settingsAboutSection[0], 4, false));
        settingsSectionArrayList.add(new SettingTuple(settingsAboutSection[1], 0));
        settingsSectionArrayList.add(new SettingTuple(settingsAboutSection[2], 0));

        return settingsSectionArrayList;
    }

    AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            Intent intent = new Intent(SettingsAboutActivity.this, SettingsWebViewActivity.class);

            switch (position) {
                case 1:
                    intent.putExtra("settings_url", getString(R.string.ajustes_acerca_de_condiciones_uso_url));
                    startActivity(intent);
                    break;
                case 2:
                    intent.putExtra("settings_url", getString(R.string.ajustes_acerca_de_privacidad_url));
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        BusProvider.getInstance().post(new LoadCurrentSectionBack(4));
    }
}
