package com.valravex.app.ui.settings;

import android.os.Bundle;

import com.valravex.app.R;
import com.valravex.app.bus.BusProvider;
import com.valravex.app.bus.LoadCurrentSectionBack;
import com.valravex.app.ui.BaseActivity;

/**
 * Hosts SettingsHelpFragment, the help pages and the problem report.
 */
public class SettingsHelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_create_new_icon_layout);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.new_content_frame, SettingsHelpFragment.newInstance()).commit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // As the other settings screens do, the main screen is told to show the settings section.
        BusProvider.getInstance().post(new LoadCurrentSectionBack(4));
    }
}
