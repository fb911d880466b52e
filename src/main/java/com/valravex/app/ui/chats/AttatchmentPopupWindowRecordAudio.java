/*
 * A footer popup with a push-to-talk button that records a voice note through
 * AttatchmentRecordAudio. Pressing the button starts recording, shows a centered animated voice
 * image and locks the screen orientation. Releasing the button stops recording. Dragging left past
 * the cancel view's height, or vertically beyond half the content height, cancels and deletes the
 * file. Recordings no longer than MIN_SECOND_TO_RECORD are discarded with a toast. show or
 * showExactly must set anchor before recording starts, because the voice image is placed relative
 * to it. Callers read the recorded file's path with getPathVoiceFile.
 */
package com.valravex.app.ui.chats;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.valravex.app.R;
import com.valravex.app.utils.OrientationUtils;
import com.torravio.android.utils.resources.TypefaceUtils;

import java.io.File;

public class AttatchmentPopupWindowRecordAudio extends PopupWindow implements View.OnTouchListener, PopupWindow.OnDismissListener {

    private static final int DISSMIS_DISTANCE = 100;

    private TextView infoMessageTextView;
    private Button recordAudioButton;

    private View contentLayout;
    /**
     * Both heights are filled by the global layout listener and stay 0 until the popup's views
     * have been laid out.
     */
    private int heightContentLayout;

    private PopupWindow popupVoiceImage;

    private View topBarInfoMessage;

    private AttatchmentRecordAudio recordAudio;

    private int heightCancelRecordAudio;

    private View cancelRecordAudio;

    private Activity activity;
    private View anchor;
    /**
     * The Y position of the touch that started recording, in the button's coordinates. The
     * vertical cancel check measures from it.
     */
    private float firstY;
    /**
     * A new instance is created by forceRecord each time recording starts, and the field is null
     * before the first one.
     */
    private OrientationUtils mOrientationUtils;

    public AttatchmentPopupWindowRecordAudio(Fragment fragment) {
        super(fragment.getActivity());
        this.activity = fragment.getActivity();
        initUI();
        initRecordingVoicePopUp();
        recordAudio = new AttatchmentRecordAudio(activity);
    }

    private void initRecordingVoicePopUp() {
        ImageView recordingVoiceImage = new ImageView(activity);

        recordingVoiceImage.setBackgroundResource(R.drawable.animation_record_voice);

        AnimationDrawable frameAnimation = (AnimationDrawable) recordingVoiceImage.getBackground();

        // A running animation is stopped. One that is not running is restarted from its first
        // frame.
        if (frameAnimation.isRunning()) {
            frameAnimation.stop();
        } else {
            frameAnimation.stop();
            frameAnimation.start();
        }

        // The image has its own popup, so it can be centered on the anchor independently of the
        // footer.
        popupVoiceImage = new PopupWindow(recordingVoiceImage, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    private void initUI() {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.chats_attatchment_record_audio_footer_view, null);
        setContentView(v);
        setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.background_transparent_gallery_dialog));
        setHeight(LayoutParams.WRAP_CONTENT);
        setWidth(LayoutParams.MATCH_PARENT);
        setOutsideTouchable(true);
        setOnDismissListener(this);

        topBarInfoMessage = v.findViewById(R.id.infoMessageTopBar);

        infoMessageTextView = (TextView) v.findViewById(R.id.infoMessageTextView);
        TypefaceUtils.setTypeface("fonts/Lato-Light.ttf", infoMessageTextView);

        recordAudioButton = (Button) v.findViewById(R.id.recordAudioButton);
        recordAudioButton.setOnTouchListener(this);

        contentLayout = v.findViewById(R.id.contentLayout);
        cancelRecordAudio = v.findViewById(R.id.cancelRecordAudio);
        cancelRecordAudio.setOnClickListener(onCancelRecordAudioListener);

        ViewTreeObserver vto = recordAudioButton.getViewTreeObserver();
        // The listener stays registered and refreshes both heights on every layout pass, so the
        // onTouch thresholds follow the current view sizes.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                heightContentLayout = contentLayout.getHeight();
                heightCancelRecordAudio = cancelRecordAudio.getHeight();
            }
        });
    }

    public void forceRecord() {
        // This guard stops a second press from restarting the recorder, which would replace the
        // output file name.
        if (!recordAudio.isRecording()) {
            recordAudioButton.setText(R.string.chat_adjuntos_enviar_audio_soltar_para_enviar);
            topBarInfoMessage.setVisibility(View.VISIBLE);
            showRecordingVoiceImage();
            // If recording cannot start, a toast is shown and isRecording stays false. A later
            // forceStopRecord then only unlocks the orientation.
            recordAudio.startRecording();
            mOrientationUtils = new OrientationUtils();
            mOrientationUtils.lockOrientation(activity);
        }
    }

    /**
     * mOrientationUtils is created by forceRecord; before that there is no orientation lock to
     * release.
     */
    public void forceCancel() {
        recordAudio.stopRecording();
        // The file is deleted only after the recorder has been stopped and released.
        recordAudio.deleteVoiceFile();
        popupVoiceImage.dismiss();
        if (mOrientationUtils != null) {
            mOrientationUtils.unlockOrientation(activity);
        }
        dismiss();
    }

    public void forceStopRecord() {
        forceStopRecord(false);
    }

    public void forceStopRecord(boolean oneshot) {
        // This requires forceRecord to have run at least once, because mOrientationUtils is only
        // created there.
        mOrientationUtils.unlockOrientation(activity);

        if (recordAudio.isRecording()) {
            topBarInfoMessage.setVisibility(View.INVISIBLE);
            hideRecordingVoiceImage();

            //Ninguna grabacion podra ser menor al tiempo minimo
            if (System.currentTimeMillis() - recordAudio.getTimeRecording() > AttatchmentRecordAudio.MIN_SECOND_TO_RECORD) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recordAudio.stopRecording();
                        dismiss();
                    }
                }, 1000);
            } else {
                // With oneshot, the short recording is stopped, deleted and the popup closed at
                // once. Otherwise the popup stays open and the stop and delete are delayed by the
                // elapsed time plus 500 ms, so 800 ms elapsed gives a 1300 ms delay. The button
                // text is then reset so the user can press again.
                if (oneshot) {
                    recordAudio.stopRecording();
                    File file = new File(recordAudio.getOutputFileName());
                    file.delete();
                    dismiss();
                } else {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                recordAudio.stopRecording();
                                                File file = new File(recordAudio.getOutputFileName());
                                                file.delete();
                                            }
                                        }, (System.currentTimeMillis() - recordAudio.getTimeRecording()) + 500
                    );
                    recordAudioButton.setText(R.string.chat_adjuntos_enviar_audio_pulsar_para_hablar);
                }

                // The minimum-length toast is shown in both short-recording paths.
                Toast.makeText(activity, R.string.chat_adjuntos_enviar_audio_minimo_segundos, Toast.LENGTH_LONG).show();

            }
        }
    }

    public void showExactly(View anchor) {
        this.anchor = anchor;
        // The result is null when anchor is null or its screen location cannot be read, and the
        // popup then falls back to the bottom of the screen.
        Rect location = locateView(anchor);
        if (location == null) {
            showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        } else {
            getContentView().measure(location.width(), location.height());
            // Subtracting the measured height from the anchor's bottom aligns the popup's lower
            // edge with the anchor's. For example, an anchor bottom of 1800 and a content height
            // of 300 give y 1500.
            showAtLocation(anchor, Gravity.TOP, location.left, location.bottom - getContentView().getMeasuredHeight());
        }
    }

    public void show(View anchor) {
        this.anchor = anchor;
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Find the Views location (x, y)
     *
     * @param v
     * @return The Views Location Coordinates (x, y)
     */
    public Rect locateView(View v) {
        // Builds a screen-coordinate rectangle from the view's on-screen origin plus its current
        // width and height.
        int[] loc_int = new int[2];
        if (v == null) return null;
        Rect location = null;
        try {
            v.getLocationOnScreen(loc_int);
        } catch (NullPointerException npe) {
            return location;
        }
        location = new Rect();
        location.left = loc_int[0];
        location.top = loc_int[1];
        location.right = location.left + v.getWidth();
        location.bottom = location.top + v.getHeight();
        return location;
    }

    /**
     * Handler for touch events on the record audio button
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                //Si ha pasado la distancia preestablecida cancelamos la grabacion
                if (event.getX() < heightCancelRecordAudio || Math.abs(firstY - event.getY()) > (heightContentLayout / 2f)) {
                    forceCancel();
                }
                return true;
            case MotionEvent.ACTION_UP:
                forceStopRecord();
                return true;
            case MotionEvent.ACTION_DOWN:
                // A press while already recording is ignored but still consumed.
                if (!recordAudio.isRecording()) {
                    forceRecord();
                    firstY = event.getY();
                }
                return true;
        }
        // Other actions are not consumed.
        return false;
    }

    private void showRecordingVoiceImage() {
        popupVoiceImage.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    private void hideRecordingVoiceImage() {
        popupVoiceImage.dismiss();
    }

    private View.OnClickListener onCancelRecordAudioListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            forceCancel();
        }
    };

    @Override
    public void onDismiss() {
        // Any dismissal, including an outside touch, stops and releases the recorder. The file is
        // kept, so getPathVoiceFile still points to it.
        recordAudio.stopRecording();
    }

    public String getPathVoiceFile() {
        // Returns the path of the latest recording started on mounted storage, or null if none has
        // started.
        return recordAudio.getOutputFileName();
    }

}
