/*
 * Starts CreateNewIconActivity from the given fragment for the tapped source button, so the result
 * comes back to that fragment's onActivityResult. The button id sets the source type extra (0, 1
 * or 2) and the analytics event, and every branch passes the new-icon flag along.
 */
package com.valravex.app.ui.gallery;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.valravex.app.R;
import com.valravex.app.managers.AnalyticsManager;

public class CreateNewIconClickListener implements View.OnClickListener {
    private Activity mActivity;
    private boolean isNewIcon;
    private Fragment fragment;

    public CreateNewIconClickListener(Activity activity, boolean isNewIcon, Fragment fragment) {
        this.mActivity = activity;
        this.isNewIcon = isNewIcon;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(mActivity, CreateNewIconActivity.class);

        // Camera uses request code 98, while gallery and browser use 99, and the dialog handles
        // the two codes differently. Ids other than these three start nothing.
        switch(view.getId()) {
            case R.id.button_layout_gallery:
                intent.putExtra("item_gallery_extra", 0);
                AnalyticsManager.Instance.event("gallery_image");
                intent.putExtra("new_item_extra", isNewIcon);
                fragment.startActivityForResult(intent, 99);
                break;
            case R.id.button_layout_camera:
                intent.putExtra("item_gallery_extra", 1);
                AnalyticsManager.Instance.event("camera_image");
                intent.putExtra("new_item_extra", isNewIcon);
                fragment.startActivityForResult(intent, 98);
                break;
            case R.id.button_layout_browser:
                intent.putExtra("item_gallery_extra", 2);
                AnalyticsManager.Instance.event("search_image");
                intent.putExtra("new_item_extra", isNewIcon);
                fragment.startActivityForResult(intent, 99);
                break;
        }
    }
}
