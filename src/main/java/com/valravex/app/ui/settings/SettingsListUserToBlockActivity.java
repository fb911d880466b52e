/*
 * Shows the contacts that FriendsDataSource reports as unblocked in a ListView, read once in
 * onCreate. No click listener is set on the list here, so any interaction comes from
 * SettingsUnblockedUsersListAdapter.
 */
package com.valravex.app.ui.settings;

import android.os.Bundle;
import android.widget.ListView;

import com.valravex.app.R;
import com.valravex.app.adapters.SettingsUnblockedUsersListAdapter;
import com.valravex.app.model.CuzzContact;
import com.valravex.app.persistence.FriendsDataSource;
import com.valravex.app.ui.BaseActivity;

import java.util.List;

public class SettingsListUserToBlockActivity extends BaseActivity {


    private ListView settingsListView;
    private List<CuzzContact> unblockedUserList;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings_list_user_to_block);

        settingsListView = (ListView) findViewById(R.id.settingsListView);

        final FriendsDataSource db = new FriendsDataSource();

        // Read once, in order, on the main thread; the list doesn't refresh while the activity
        // stays open.
        unblockedUserList = db.getUnblockedContacts();

        final SettingsUnblockedUsersListAdapter adapter = new SettingsUnblockedUsersListAdapter(this, unblockedUserList);
        settingsListView.setAdapter(adapter);

    }

}
