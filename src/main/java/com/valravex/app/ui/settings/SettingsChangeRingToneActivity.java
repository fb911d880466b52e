package com.valravex.app.ui.settings;

import android.os.Bundle;

import com.valravex.app.R;
import com.valravex.app.bus.BusProvider;
import com.valravex.app.bus.LoadCurrentSectionBack;
import com.valravex.app.ui.BaseActivity;
import com.valravex.app.ui.BaseFragment;

/**
 * Hosts SettingsChangeRingToneFragment. The fragment reads "settings_notify_sound" ("0" message
 * tone, "1" social tone) from its arguments, so the extras of this activity are handed on as they
 * came.
 */
public class SettingsChangeRingToneActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_create_new_icon_layout);

        BaseFragment fragment = SettingsChangeRingToneFragment.newInstance();
        fragment.setArguments(getIntent().getExtras());

        getSupportFragmentManager().beginTransaction().replace(R.id.new_content_frame, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        BusProvider.getInstance().post(new LoadCurrentSectionBack(4));
    }
}
