/*
 * Wraps the point-picking fragment in a shared layout whose only job is to provide a content
 * frame.
 */
package com.valravex.app.ui.chats;

import android.os.Bundle;

import com.valravex.app.R;
import com.valravex.app.ui.BaseActivity;

/**
 * Hosts the map point picker; the fragment sets the result (the LatLng in "item_gallery_extra")
 * and finishes this activity.
 */
public class AttacthmentLocationSelectPointActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_create_new_icon_layout);

        // After recreation the fragment manager restores the picker by itself, so the picker is
        // added only on the first creation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.new_content_frame, AttacthmentLocationSelectPointFragment.newInstance())
                    .commit();
        }
    }
}
