/*
 * Builds the top-level settings screen: a list of four rows read from a string array, each row
 * opening another settings screen when tapped. The activity saved in onAttach is the context for
 * the adapter and for every Intent, so it has to be attached before onCreateView runs, which the
 * fragment lifecycle ensures. The same click listener is handed to both the adapter and the
 * ListView. Click position 4 fills the friends store with generated contacts instead of
 * navigating.
 */
package com.valravex.app.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.valravex.app.R;
import com.valravex.app.adapters.SettingListAdapter;
import com.valravex.app.model.CuzzContact;
import com.valravex.app.model.SettingTuple;
import com.valravex.app.persistence.FriendsDataSource;
import com.valravex.app.ui.BaseFragment;

import java.util.ArrayList;

public class SettingsMainFragment extends BaseFragment{


    private Activity activity;

    /**
     * Builds one SettingTuple per array entry, in order, each with 0 as its second argument. A
     * row's index is the position that onItemClick switches on, so reordering entries here means
     * reordering the cases there. For example, if the array holds only two strings, index 2 throws
     * and the returned list has two rows.
     */
    private ArrayList<SettingTuple> initSettingsSection() {

        String[] settingsScreenSection = getResources().getStringArray(R.array.settingsScreenSection);

        final ArrayList<SettingTuple> settingsSectionArrayList = new ArrayList<>();
        try {

            settingsSectionArrayList.add(new SettingTuple(settingsScreenSection[0], 0));

            settingsSectionArrayList.add(new SettingTuple(settingsScreenSection[1], 0));

            settingsSectionArrayList.add(new SettingTuple(settingsScreenSection[2], 0));

            settingsSectionArrayList.add(new SettingTuple(settingsScreenSection[3], 0));

        }  catch (Exception e) {
            // Missing entries are skipped; the list keeps what was added
        }
        return settingsSectionArrayList;
    }

    public SettingsMainFragment() {
        // Required empty public constructor
    }

    public static BaseFragment newInstance() {
        return new SettingsMainFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = activity;
    }

    /**
     * Dispatches on the row position alone and never reads id or view. Positions 0 to 3 start a
     * new activity. Position 0 also puts SUBMENU_APP under the "item_gallery_extra" key, which
     * SettingsSubMenuActivity reads to choose its fragment.
     */
    AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

            Intent intent;

            switch (position) {

                case 0:

                    intent = new Intent(activity, SettingsSubMenuActivity.class);

                    intent.putExtra("item_gallery_extra", SettingsSubMenuActivity.SUBMENU_APP);

                    startActivity(intent);

                    break;

                case 1:

                    intent = new Intent(activity, SettingsAboutActivity.class);

                    startActivity(intent);

                    break;

                case 2:

                    intent = new Intent(activity, SettingsHelpActivity.class);

                    startActivity(intent);

                    break;

                case 3:

                    intent = new Intent(activity, SettingsBlockUsersMainActivity.class);

                    startActivity(intent);

                    break;

                case 4:

                    // Position 4 opens a new FriendsDataSource, fills it and then shows a toast.
                    // Positions above 4 reach default and do nothing.
                    FriendsDataSource db = new FriendsDataSource();

                    createDefaultContacts(db);

                    Toast.makeText(getActivity(), "Contactos creados con éxito", Toast.LENGTH_LONG).show();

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

            SettingListAdapter adapter = new SettingListAdapter(activity, settingsSectionArrayList, onItemClick);

            settingsListView.setAdapter(adapter);

            settingsListView.setOnItemClickListener(onItemClick);
        }
        return v;
    }

    /**
     * Inserts 200 contacts with ids 1 through 200, one insertCuzzerContact call each. For i = 7
     * the name is "Test 7" and both phone fields are "0666667", because the number is appended as
     * text. Every contact gets status "d2" and is neither muted nor blocked.
     */
    private void createDefaultContacts(FriendsDataSource db) {

        for (int i =1; i <=200; i++) {

            CuzzContact cuzzer = new CuzzContact();
            cuzzer.setId(i);
            cuzzer.setDisplayName("Test " + i);
            cuzzer.setModifiedPhone("066666" + i);
            cuzzer.setOriginalPhone("066666" + i);
            cuzzer.setStatus("d2");
            cuzzer.setMuted(false);
            cuzzer.setBlocked(false);
            cuzzer.setType(FriendsDataSource.TYPE_CUZZER_CONTACT);

            db.insertCuzzerContact(cuzzer);
        }
    }

    @Override
    public boolean onBackPressed() {

        return super.onBackPressed();
    }
}
