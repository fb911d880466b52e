/*
 * Help menu with five web links and a report entry. Each of the first five opens
 * SettingsWebViewActivity with a URL from a string resource. The sixth asks for a message, writes
 * a device report to the app's files directory and posts it to "system/report_user". Each report
 * section is filled in its own try, so a source that fails leaves its header with an empty body
 * and the later sections are still written.
 */
package com.valravex.app.ui.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.valravex.app.R;
import com.valravex.app.adapters.SettingListAdapter;
import com.valravex.app.managers.PreferencesManager;
import com.valravex.app.model.AuthenticationModel;
import com.valravex.app.model.SettingTuple;
import com.valravex.app.server.api.ApiResponse;
import com.valravex.app.server.api.CuzzAsyncClient;
import com.valravex.app.ui.BaseFragment;
import com.valravex.app.utils.LogCat;
import com.loopj.android.http.RequestParams;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONException;

public class SettingsHelpFragment extends BaseFragment {

    private Activity mActivity;

    public SettingsHelpFragment() {
        super();
    }

    public static BaseFragment newInstance() {

        return new SettingsHelpFragment();
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_settings_help, container, false);
        if (view != null) {
            final ListView helpListView = (ListView) view.findViewById(R.id.help_list);

            final ArrayList<SettingTuple> settingsHelpArrayList = initSettingsSection();
            final SettingListAdapter adapter = new SettingListAdapter(mActivity, settingsHelpArrayList, onItemClik);
            helpListView.setAdapter(adapter);
            helpListView.setOnItemClickListener(onItemClik);
        }

        return view;
    }
    /**
     * Positions follow the row order from initSettingsSection: 0 to 4 open web pages and 5 opens
     * the report dialog. The intent is built on every tap, even when position 5 doesn't use it.
     */
    AdapterView.OnItemClickListener onItemClik = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            final Intent i = new Intent(mActivity, SettingsWebViewActivity.class);
            switch (position) {
                case 0:
                    startSettingsWebView(i, getString(R.string.ajustes_ayuda_preguntas_frecuentes_url));
                    break;
                case 1:
                    startSettingsWebView(i, getString(R.string.ajustes_ayuda_contacto_url));
                    break;
                case 2:
                    startSettingsWebView(i, getString(R.string.ajustes_configuracion_help_facebook_url));
                    break;
                case 3:
                    startSettingsWebView(i, getString(R.string.ajustes_configuracion_help_twitter_url));
                    break;
                case 4:
                    startSettingsWebView(i, getString(R.string.ajustes_configuracion_help_googleplus_url));
                    break;
                case 5:
                    askForStatistics();
                    break;
                default:
                    break;
            }
        }
    };

    private void startSettingsWebView(final Intent i, final String url) {
        // The URL is passed under the extra key "settings_url".
        i.putExtra("settings_url", url);
        startActivity(i);
    }

    /**
     * The first five rows come from the settingsHelpSection array and the sixth from a separate
     * string, each with 0 as the second value. If the array holds fewer than five entries, the
     * exception is caught and the rows built so far are returned, without the report row.
     */
    private ArrayList<SettingTuple> initSettingsSection() {

        final String[] settingsHelpSection = getResources().getStringArray(R.array.settingsHelpSection);
        final ArrayList<SettingTuple> settingsSectionArrayList = new ArrayList<SettingTuple>();
        try {
            settingsSectionArrayList.add(new SettingTuple(settingsHelpSection[0], 0));
            settingsSectionArrayList.add(new SettingTuple(settingsHelpSection[1], 0));
            settingsSectionArrayList.add(new SettingTuple(settingsHelpSection[2], 0));
            settingsSectionArrayList.add(new SettingTuple(settingsHelpSection[3], 0));
            settingsSectionArrayList.add(new SettingTuple(settingsHelpSection[4], 0));
            settingsSectionArrayList.add(new SettingTuple(getString(R.string.ajustes_informe), 0));
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return settingsSectionArrayList;
    }

    /**
     * Shows a dialog with one text field. OK sends the report and shows the confirmation toast at
     * once, without waiting for the upload; Cancel has no listener and just closes the dialog.
     */
    private void askForStatistics() {
        final EditText input = new EditText(getActivity());
        input.setHint(R.string.ajustes_informe_msg);
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(input)
                .setTitle(R.string.ajustes_informe_title)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int which) {
                        // sendStatistics runs directly in this click callback, including the file
                        // writes and the log reads; only the upload goes through CuzzAsyncClient.
                        sendStatistics(input.getText().toString());
                        Toast.makeText(getActivity(), R.string.ajustes_informe_ok, Toast.LENGTH_LONG).show();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);

        builder.create().show();

    }

    // Writes a device report to a file and uploads it
    private void sendStatistics(String msg) {
        // The same "statistic" file is reused, and FileOutputStream without append empties it each
        // time.
        File f = new File(getActivity().getFilesDir(), "statistic");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(f);
            // DataOutputStream adds no buffer here, so the bytes go straight to fos, and closing
            // fos in finally is enough.
            DataOutputStream dos = new DataOutputStream(fos);

            // Each section is a header plus content. Its content is appended in its own try, so
            // the header is written even when the content can't be read.
            String data = "ESTADISTICAS DE DISPOSITIVO:\n" +
                    "============================\n";
            try {
                data += AuthenticationModel.generateModelInfo();
            } catch (Exception e1) {
            }
            dos.write(data.getBytes("UTF-8"));

            data = "\n\nMSG:\n" +
                    "===========\n";
            try {
                data += msg;
            } catch (Exception e1) {
            }
            dos.write(data.getBytes("UTF-8"));

            data = "\n\nREGISTRY:\n" +
                    "=============\n";
            try {
                // Fills the registry section with identifiers read from PreferencesManager.
                data += "Phone: " + PreferencesManager.getPhoneNumber() + "\n" +
                        "Email: " + PreferencesManager.getEmailUser() + "\n" +
                        "User: " + PreferencesManager.getUser() + "\n" +
                        "App version: " + PreferencesManager.getAppVersion() + "\n" +
                        "User ID: " + PreferencesManager.getUserId();
            } catch (Exception e1) {
            }
            dos.write(data.getBytes("UTF-8"));

            data = "\n\nMEMINFO:\n" +
                    "==============\n";
            try {
                data += LogCat.readMemory();
            } catch (Exception e1) {
            }
            dos.write(data.getBytes("UTF-8"));

            data = "\n\nLOGCAT:\n" +
                    "=================\n";
            try {
                data += LogCat.read();
            } catch (Exception e1) {
            }
            dos.write(data.getBytes("UTF-8"));

        } catch (Exception e) {
        } finally {
            // An I/O error skips the remaining sections, but the stream is still closed here.
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
        }
        // The upload runs even when writing failed, so the file sent can be partial.
        RequestParams params = new RequestParams();
        params.put("token", PreferencesManager.getToken());
        try {
            // The token goes in "token" and the report file in "data". If attaching the file
            // throws, the request is sent without it.
            params.put("data", f);
        } catch (Exception e) {
        }

        // POST to "system/report_user" with no handler; doWork returns null, so the response is
        // ignored.
        CuzzAsyncClient c = new CuzzAsyncClient(CuzzAsyncClient.HTTP_POST, "system/report_user", params, null) {
            @Override
            public Object doWork(ApiResponse response) throws JSONException {
                return null;
            }
        };
        c.execute();
    }

}
