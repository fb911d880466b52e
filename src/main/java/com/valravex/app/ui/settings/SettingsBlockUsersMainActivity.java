package com.valravex.app.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.valravex.app.R;
import com.valravex.app.adapters.SettingsBlockedUsersListAdapter;
import com.valravex.app.bus.BusProvider;
import com.valravex.app.bus.LoadCurrentSectionBack;
import com.valravex.app.model.CuzzContact;
import com.valravex.app.persistence.FriendsDataSource;
import com.valravex.app.ui.BaseActivity;

import java.util.ArrayList;

/**
 * Lists the blocked contacts, each with its unblock button; the action bar's add item opens
 * SettingsListUserToBlockActivity to block more.
 */
public class SettingsBlockUsersMainActivity extends BaseActivity {

    private SettingsBlockedUsersListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_list_user_to_block);

        ListView settingsListView = (ListView) findViewById(R.id.settingsListView);

        adapter = new SettingsBlockedUsersListAdapter(this, new ArrayList<CuzzContact>());
        settingsListView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Read again on every resume, so contacts blocked in SettingsListUserToBlockActivity are
        // listed on return.
        adapter.setBlockedUsersList(new FriendsDataSource().getBlockedContacts());
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.add_menu_icon) {
            startActivity(new Intent(this, SettingsListUserToBlockActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        BusProvider.getInstance().post(new LoadCurrentSectionBack(4));
    }
}
