/*
 * Debug screen with two buttons and a list of stored push log entries. Both buttons share one
 * listener that branches on view id: the first asks ChatManager to send pending messages, and the
 * second overwrites the saved token with an empty string. The log list is read once when the view
 * is created.
 */
package com.valravex.app.ui.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.valravex.app.R;
import com.valravex.app.managers.ChatManager;
import com.valravex.app.managers.PreferencesManager;
import com.valravex.app.ui.BaseFragment;
import com.valravex.app.utils.LoggerPersistent;

import java.util.List;

public class SettingsDebugFragment extends BaseFragment {

    private Activity mActivity;

    public SettingsDebugFragment() {
        super();
    }

    public static BaseFragment newInstance() {

        return new SettingsDebugFragment();
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_settings_debug, container, false);
        if (view != null) {
            Button b = (Button) view.findViewById(R.id.settings_debug_button_1);// sendPending
            b.setOnClickListener(onButton1Click);
            Button b2 = (Button) view.findViewById(R.id.settings_debug_button_2);// deleteToken
            // The second button uses the same listener; the switch on view id tells the two
            // buttons apart.
            b2.setOnClickListener(onButton1Click);

            ListView lv = (ListView) view.findViewById(R.id.listView);

            // A snapshot of the push log; entries added later show up only when the view is
            // created again.
            List<String> ss = LoggerPersistent.getAll(LoggerPersistent.LOGTYPE_PUSH);
            ArrayAdapter<String> ar = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, ss);
            lv.setAdapter(ar);

        }
        return view;
    }

    private View.OnClickListener onButton1Click = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.settings_debug_button_1:// sendPending
                    ChatManager.get().sendPendingMessages();
                    break;
                case R.id.settings_debug_button_2:// deleteToken
                    // Overwrites the saved token through PreferencesManager.saveToken.
                    PreferencesManager.saveToken("");
                    break;
                default:
                    break;
            }

        }
    };
}
