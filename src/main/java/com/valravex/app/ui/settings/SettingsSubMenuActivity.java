/*
 * Hosts one settings sub-menu fragment, chosen by the integer extra "item_gallery_extra", and puts
 * it in place of the content of new_content_frame. SettingsMainFragment sends SUBMENU_APP and
 * SettingsSubMenuAppFragment sends SUBMENU_SOCIAL_NOTIFICATION. Any other value closes the
 * activity.
 */
package com.valravex.app.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.valravex.app.R;
import com.valravex.app.bus.BusProvider;
import com.valravex.app.bus.LoadCurrentSectionBack;
import com.valravex.app.ui.BaseActivity;
import com.valravex.app.ui.BaseFragment;
import com.torravio.android.utils.logging.LogD;
import com.torravio.android.utils.logging.ToastD;

public class SettingsSubMenuActivity extends BaseActivity {



    public final static int SUBMENU_APP = 0;
    public final static int SUBMENU_SOCIAL_NOTIFICATION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_create_new_icon_layout);

        BaseFragment fragment;

        // A missing extra yields -1, which matches neither constant. It reaches the default
        // branch, which shows a toast, logs an error and calls finish().
        int type = getIntent().getIntExtra("item_gallery_extra", -1);

        switch (type) {

            case SUBMENU_APP:

                fragment = SettingsSubMenuAppFragment.newInstance();

                getSupportFragmentManager().beginTransaction().replace(R.id.new_content_frame, fragment).commit();

                break;
            case SUBMENU_SOCIAL_NOTIFICATION:

                fragment = SettingsSubMenuSocialNotificationsFragment.newInstance();

                getSupportFragmentManager().beginTransaction().replace(R.id.new_content_frame, fragment).commit();

                break;
            default:

                ToastD.showText("No se ha elegido la seccion de settings",Toast.LENGTH_LONG);

                LogD.e(TAG, "No se ha elegido la seccion de settings");

                finish();

                break;
        }


    }

    @Override
    protected void onResume() {
        super.onResume();

        getSupportActionBar().setTitle(getString(R.string.ajustes_configuracion_titulo));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed(){

        super.onBackPressed();

        // After the default back handling has run, a LoadCurrentSectionBack event with the
        // argument 4 is posted on the shared bus.
        BusProvider.getInstance().post(new LoadCurrentSectionBack(4));
    }
}
