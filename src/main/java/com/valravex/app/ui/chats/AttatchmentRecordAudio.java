/*
 * Records microphone audio as AAC in an MPEG-4 file on external storage using MediaRecorder.
 * startRecording picks a new file name, stores the start time used for the minimum-length check
 * and sets isRecording. stopRecording can be called any number of times. Failures are shown as
 * toasts instead of being thrown, so callers check isRecording to learn whether recording began.
 */
package com.valravex.app.ui.chats;

import android.app.Activity;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.valravex.app.R;
import com.valravex.app.model.MimeType;
import com.valravex.app.utils.Utils;
import com.torravio.android.utils.logging.ToastD;

import java.io.File;

public class AttatchmentRecordAudio {

    /**
     * A value in milliseconds. Callers compare it with differences of System.currentTimeMillis, so
     * a recording must last more than 1.3 s.
     */
    public static final int MIN_SECOND_TO_RECORD = 1300;

    private MediaRecorder audioRecorder = null;
    private Activity activity;

    private boolean isRecording = false;
    private String outputFileName;
    private long timeRecording;

    public AttatchmentRecordAudio(Activity activity) {
        this.activity = activity;
        // The voice folders are prepared before any output file name is generated.
        Utils.initVoiceFolders();
    }

    public void startRecording() {
        try {
            audioRecorder = new MediaRecorder();
            // Recording happens only when external storage is mounted. Otherwise a toast is shown
            // and no file name is chosen.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                outputFileName = Utils.getNameFileByMimeType(MimeType.AUDIO);
                audioRecorder.setOutputFile(outputFileName);
                audioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                audioRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                audioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

                audioRecorder.prepare();
                audioRecorder.start();
                // The flag and the start time are set only after start succeeds, so a failed
                // prepare or start leaves isRecording false.
                isRecording = true;
                timeRecording = System.currentTimeMillis();
            } else {
                Toast.makeText(activity, R.string.crear_icon_no_sd_card,
                        Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ToastD.showText(ex.getMessage(), Toast.LENGTH_SHORT);
        }
    }

    public void stopRecording() {
        try {
            // stop is called only on a recorder that was actually started.
            if (isRecording && audioRecorder != null) {
                audioRecorder.stop();
            }
        } catch (Exception ex) {
            Log.w("AttatchmentRecordAudio", "stop failed", ex);
        } finally {
            // Release always runs and isRecording is cleared, even if stop throws.
            if (audioRecorder != null) {
                audioRecorder.release();
                audioRecorder = null;
            }
            isRecording = false;
        }
    }

    public boolean isRecording() {
        return isRecording;
    }

    public long getTimeRecording() {
        return timeRecording;
    }

    public String getOutputFileName() {
        return outputFileName;
    }

    //Deletes the recorded voice file
    public void deleteVoiceFile() {
        File file;
        try {
            // A null outputFileName makes new File throw NullPointerException, which the empty
            // catch swallows, so deleting before any recording does nothing.
            file = new File(outputFileName);
            file.delete();
        } catch (Exception e) {
        }
    }

}
