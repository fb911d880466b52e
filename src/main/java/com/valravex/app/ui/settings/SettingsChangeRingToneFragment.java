/*
 * Lists eight notification sounds. Tapping one plays it, saves it in preferences and marks it in
 * the adapter. The "settings_notify_sound" argument picks the slot: "0" means the message sound
 * and any other value the social sound. The chosen sound's file name goes to the server only in
 * onPause, and only if a sound was tapped since the last send, so several taps lead to one upload
 * of the last choice.
 */
package com.valravex.app.ui.settings;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valravex.app.R;
import com.valravex.app.adapters.SettingListAdapter;
import com.valravex.app.managers.PreferencesManager;
import com.valravex.app.managers.SettingsManager;
import com.valravex.app.model.SettingTuple;
import com.valravex.app.server.api.ApiConstants;
import com.valravex.app.server.api.CuzzAsyncClient;
import com.valravex.app.ui.BaseFragment;
import com.torravio.android.utils.logging.LogD;
import com.torravio.android.utils.ui.ToastUtils;

import java.util.ArrayList;

public class SettingsChangeRingToneFragment extends BaseFragment {

    private static final String TAG = SettingsChangeRingToneFragment.class.getSimpleName();
    private Activity mActivity;
    private ListView mRingToneListView;
    private SettingListAdapter mAdapter;
    private MediaPlayer mMediaPlayer;
    /**
     * Holds the raw resource id of the last tapped sound, which sendSoundName turns into a file
     * name.
     */
    private int mSoundName;
    private String mSocialId;
    /**
     * setSelectedSound sets this flag and sendSoundName clears it; onPause uploads only while it
     * is set.
     */
    private boolean mReadySend; //ActivityOnPause

    public SettingsChangeRingToneFragment() {
        super();
    }

    public static BaseFragment newInstance() {

        return new SettingsChangeRingToneFragment();
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_settings_ringtone, container, false);
        if (view != null) {

            mRingToneListView = (ListView) view.findViewById(R.id.ringtone_list);
            // Needs an arguments bundle with this key. newInstance sets no arguments, so the
            // caller has to call setArguments before the view is created.
            mSocialId = getArguments().getString("settings_notify_sound");
            final ArrayList<SettingTuple> settingsRingToneArrayList = initSettingsSection();
            mAdapter = new SettingListAdapter(mActivity, settingsRingToneArrayList, onItemClik);
            mRingToneListView.setAdapter(mAdapter);
            // Tells the adapter whether to highlight the message selection or the social one.
            mAdapter.setTypeNotification(mSocialId);
            mRingToneListView.setOnItemClickListener(onItemClik);
        }

        return view;
    }
    /**
     * Positions 0 to 7 map to fixed pairs of raw sound and name; for example, position 2 plays
     * R.raw.mensaje_drops. The order must match the rows of the settingsRingToneSection array, and
     * any other position does nothing.
     */
    AdapterView.OnItemClickListener onItemClik = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            switch (position) {
                case 0:
                    setSelectedSound(position, R.raw.silence, R.string.ajustes_configuracion_ringtone_silence);
                    break;
                case 1:
                    setSelectedSound(position, R.raw.good_vibes, R.string.ajustes_configuracion_ringtone_goodvibes);
                    break;
                case 2:
                    setSelectedSound(position, R.raw.mensaje_drops, R.string.ajustes_configuracion_ringtone_drops);
                    break;
                case 3:
                    setSelectedSound(position, R.raw.notifsocial_woodstick, R.string.ajustes_configuracion_ringtone_woodstick);
                    break;
                case 4:
                    setSelectedSound(position, R.raw.pop, R.string.ajustes_configuracion_ringtone_pop);
                    break;
                case 5:
                    setSelectedSound(position, R.raw.soda, R.string.ajustes_configuracion_ringtone_soda);
                    break;
                case 6:
                    setSelectedSound(position, R.raw.take_it_easy, R.string.ajustes_configuracion_ringtone_takeiteasy);
                    break;
                case 7:
                    setSelectedSound(position, R.raw.ufo, R.string.ajustes_configuracion_ringtone_ufo);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Releases any preview before the fragment leaves, then sends the pending choice.
        releaseSound();
        if (mReadySend) {
            sendSoundName();
        }
    }

    private void sendSoundName() {
        // The file name is the raw resource's entry name plus ".mp3"; for example, R.raw.pop
        // becomes "pop.mp3". Success is only logged, and failure shows a generic network toast.
        SettingsManager.sendSoundFileName(getResources().getResourceEntryName(mSoundName) + ".mp3",
                mSocialId, new CuzzAsyncClient.AsyncHandler() {
            @Override
            public void onSuccess(final Object result) {
                LogD.d(TAG, "Nombre del fichero de sonido enviado con exito");

            }

            @Override
            public void onFailure(final ApiConstants.ErrorCode error) {
                ToastUtils.show(R.string.generic_network_error);
            }
        });
        // The flag is cleared as soon as the request starts rather than when it returns, so a
        // failed upload is not sent again on the next pause.
        mReadySend = false;
    }

    private void setSelectedSound(final int position, final int sound, final int soundName) {
        // Releases the previous player first so two previews don't overlap.
        releaseSound();
        mSoundName = sound;
        mMediaPlayer = MediaPlayer.create(mActivity, sound);
        // "0" selects the message slot; any other id, including one for social, selects the social
        // slot.
        if (mSocialId.equals("0")) {
            PreferencesManager.setCurrentMessageRingTone(soundName, position);
            mAdapter.setPositionMessageSelected(position);
        } else {
            PreferencesManager.setCurrentSocialRingTone(soundName, position);
            mAdapter.setPositionSocialSelected(position);
        }
        // The player releases itself once playback ends.
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(final MediaPlayer mp) {
                mp.release();
            }
        });
        mMediaPlayer.start();
        mAdapter.notifyDataSetChanged();
        // Marks a choice as waiting for upload in onPause.
        mReadySend = true;
    }

    private void releaseSound() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
    }

    /**
     * Builds eight rows from the string array, passing 5 as the second value of each. If the array
     * holds fewer than eight entries, the index exception is caught and the rows built so far are
     * returned.
     */
    private ArrayList<SettingTuple> initSettingsSection() {

        final String[] settingsHelpSection = getResources().getStringArray(R.array.settingsRingToneSection);
        final ArrayList<SettingTuple> settingsSectionArrayList = new ArrayList<SettingTuple>();
        try {
            settingsSectionArrayList.add(new SettingTuple(settingsHelpSection[0], 5));
            settingsSectionArrayList.add(new SettingTuple(settingsHelpSection[1], 5));
            settingsSectionArrayList.add(new SettingTuple(settingsHelpSection[2], 5));
            settingsSectionArrayList.add(new SettingTuple(settingsHelpSection[3], 5));
            settingsSectionArrayList.add(new SettingTuple(settingsHelpSection[4], 5));
            settingsSectionArrayList.add(new SettingTuple(settingsHelpSection[5], 5));
            settingsSectionArrayList.add(new SettingTuple(settingsHelpSection[6], 5));
            settingsSectionArrayList.add(new SettingTuple(settingsHelpSection[7], 5));
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return settingsSectionArrayList;
    }
}
