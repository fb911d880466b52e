/*
 * Records a video clip from a full-screen camera preview and returns the clip's file path to the
 * caller once the user approves it. The record button first asks the camera to autofocus, and the
 * focus callback toggles recording. A 250 ms ticker shows elapsed seconds and stops at a file-size
 * limit or at 31 seconds. Stopping releases the recorder and opens AttatchmentPlayVideo, whose OK
 * result finishes this activity with the path.
 */
package com.valravex.app.ui.chats;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.media.MediaRecorder;
import android.media.MediaRecorder.OnErrorListener;
import android.media.MediaRecorder.OnInfoListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valravex.app.R;
import com.valravex.app.utils.Utils;
import com.torravio.android.utils.logging.LogD;

import java.io.File;
import java.util.Formatter;

public class AttatchmentRecordVideo extends ActionBarActivity implements
		OnInfoListener, OnErrorListener {

	/**
	 * Owns the camera and the MediaRecorder; every recorder access goes through it, so a null
	 * recorder means no recording in progress.
	 */
	private MediaRecorderVideo mPreview;

	private ImageView changeCamera;

	private ImageButton recButton;

	private ImageView activateFlash;

	/**
	 * Set only after the recorder has really started, and cleared when recording stops or playback
	 * is cancelled.
	 */
	private boolean isRecording = false;

	/** Instante en que empezó la grabación, usado para la duración mínima */
	private long recordedTime;
	/** Instante en que empezó la grabación */
	private long startRecordTime = -1;

	/**
	 * Becomes true when the recorder is released and false again on the next successful start;
	 * while true, the record button skips autofocus.
	 */
	private boolean isCameraReleased = false;

	private RelativeLayout video_view_linear;

	private Handler handlerTime;

	private TextView txtTime;

	/** Variable que nos devolverá el número de la cámara. */
	private int defaultCameraId;

	public static final String TAG = AttatchmentRecordVideo.class.getName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// hide the title and the notification bar
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.chats_attatchment_video_and_photo_layout);

		// --call the button for make the video and set a listener
		recButton = (ImageButton) findViewById(R.id.videoPhotoButton);
		recButton.setBackgroundResource(R.drawable.play_video);
		recButton.setOnClickListener(myButtonOnClickListener);

		changeCamera = (ImageView) findViewById(R.id.changeCamera);
		changeCamera.setOnClickListener(myChangeCameraListener);

		activateFlash = (ImageView) findViewById(R.id.activateFlash);
		activateFlash.setOnClickListener(myActivateFlashListener);

		txtTime = (TextView) findViewById(R.id.txtTime);

		loadVideoView();

		handlerTime = new Handler();

		Utils.initFolders();
	}

	/**
	 * Lo añadimos a la vista.
	 */
	private void addCameraView() {
		// Available cameras and flash are known only once the surface exists, so unused controls
		// are hidden in that callback. Index 0 puts the preview below the controls already in the
		// layout.
		mPreview = new MediaRecorderVideo(this, 0);
		mPreview.setOnSurfaceCreatedListener(new CameraPreview.OnSurfaceCreatedListener() {
			@Override
			public void onSurfaceCreated() {
				if (!mPreview.hasFrontCamera())
					changeCamera.setVisibility(View.GONE);
				if (!mPreview.hasFlash())
					activateFlash.setVisibility(View.GONE);
			}
		});

		RelativeLayout.LayoutParams previewLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		video_view_linear.addView(mPreview, 0, previewLayoutParams);
	}

	private void loadVideoView() {

		video_view_linear = (RelativeLayout) findViewById(R.id.display_view);
		OnClickListener onClickPreviewListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks the focus as a tap on the preview, so recordLogic only clears the flag
				// instead of starting or stopping a recording. Any exception from autofocus, such
				// as with no camera, is ignored.
				touchScreen = true;
				try {
					mPreview.getCamera().autoFocus(myAutoFocusCallback); // preview
																			// auto
																			// focus
				} catch (Exception e) {
				}
			}
		};

		video_view_linear.setOnClickListener(onClickPreviewListener);

		addCameraView();
	}

	/**
	 * Byte limit compared against the output file's length on each timer tick.
	 */
	long finalMaxSize = 19398656; // Bytes

	/*
	 * The system calls this when it stops recording due to a reached limit
	 */
	@Override
	public void onInfo(MediaRecorder mediaRecorderVideo, int what, int extra) {
		if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
			LogD.i("INFO:", "...max duration reached");
			// stopCamera calls stopRecording again, but that second call does nothing because the
			// recorder is already null.
			stopRecording();
			stopCamera();
		}
	}

	private boolean touchScreen = false;

	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
		stopRecording();
		Toast.makeText(this, R.string.chat_adjuntos_video_grabar_video_no_camera,
				Toast.LENGTH_SHORT).show();
	}

	// Actualiza el contador de tiempo de la grabación y la para al llegar
	// al tamaño máximo del fichero o a los 31 segundos.
	Runnable runnableTime = new Runnable() {

		@Override
		public void run() {

			// Whole seconds since start; e.g. 7400 ms gives 7, shown as 07". Because it ticks
			// every 250 ms, each second value is seen about four times, so the exact test for 31
			// below is reached.
			long timeInMsCount = (System.currentTimeMillis() - startRecordTime) / 1000; // get
																						// 00
																						// seconds;

			StringBuilder sb = new StringBuilder();
			Formatter f = new Formatter(sb);
			f.format("%02d", timeInMsCount);
			txtTime.setText(sb.toString() + "\"");
			f.close();
			String path = mPreview.getOutputVideoName();

			File video = new File(path);
			long fileSize = 0;

			if (video.exists()) {
				fileSize = video.length();
			}
			LogD.i("scarabantes", "Record/MAX: " + fileSize + " / " + finalMaxSize);
			if (fileSize>=finalMaxSize || Integer.parseInt(sb.toString())== 31) {

				stopCamera();

			}else{
				// The tick is re-posted only when no stop condition holds, so stopCamera never has
				// to cancel a tick that is already running.
				handlerTime.postDelayed(runnableTime, 250);
			}

		};
	};
	
	private void recordLogic(){
		// Taps on the preview set touchScreen, so both branches are skipped for them. A recording
		// is started or stopped only from the record button.
		if (isRecording && !touchScreen) {

			activateFlash.setBackgroundResource(R.drawable.flash_off);
			changeCamera.setEnabled(true);
			recButton.setEnabled(false);
			stopCamera();

		} 
		else{
			if (!isRecording && !touchScreen) {
				recButton.setBackgroundResource(R.drawable.recording_video);
				changeCamera.setEnabled(false);
				recButton.setEnabled(false);
				startCamera();
			}
		}
		// Reset on every path so the next focus callback is treated as a button press.
		touchScreen = false;
	}

	AutoFocusCallback myAutoFocusCallback = new AutoFocusCallback() {

		@Override
		public void onAutoFocus(boolean autoFocusSuccess, Camera arg1) {
			recordLogic();
		}
	};
	
	OnClickListener myButtonOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Autofocuses before the first recording, and startCamera is then reached through the
			// focus callback. After a release, or while recording, it goes straight to recordLogic
			// without focusing.
			if (!isRecording && !isCameraReleased) {
				mPreview.getCamera().autoFocus(myAutoFocusCallback); // preview
																		// auto
																		// focus

			} else {
				recordLogic();
			}
		}

	};

	OnClickListener myChangeCameraListener = new OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.changeCamera:

				// Toggles between back and front; flash is shown only for the back camera.
				switch (defaultCameraId) {
				case Camera.CameraInfo.CAMERA_FACING_BACK:
					defaultCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
					activateFlash.setVisibility(View.GONE);
					break;
				case Camera.CameraInfo.CAMERA_FACING_FRONT:
					defaultCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
					activateFlash.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
				mPreview.switchCamera(defaultCameraId);
				break;
			}

		}
	};

	OnClickListener myActivateFlashListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			boolean hasFlash = getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_CAMERA_FLASH);

			if (hasFlash) {

				// Only the back camera can toggle the light; toggleLight's return value picks the
				// icon.
				switch (defaultCameraId) {
				case Camera.CameraInfo.CAMERA_FACING_BACK:

					if (mPreview.toggleLight())
						activateFlash.setBackgroundResource(R.drawable.flash);
					else
						activateFlash
								.setBackgroundResource(R.drawable.flash_off);

					break;
				}
			}

		}
	};

	private void stopRecord() {
		// For a recording under one second, stopCamera is delayed by the elapsed time plus 500 ms;
		// e.g. 300 ms elapsed gives an 800 ms delay.
		if (System.currentTimeMillis() - startRecordTime < 1000) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					stopCamera();
				}
			}, System.currentTimeMillis() - startRecordTime + 500);
		} else {
			stopCamera();
		}
	}

	private void startCamera() {
		// Nothing changes if the recorder cannot be prepared or started. isRecording stays false
		// and the button stays disabled.
		if (mPreview.initCameraRecorder()) {
			beginRecording();
			// beginRecording releases the recorder on failure, so null here means start failed.
			if (mPreview.getMediaRecorder() == null)
				return;
			isRecording = true;
			isCameraReleased = false;

			Handler handler = new Handler();
			// Keeps the record button disabled for the first second, so a recording cannot be
			// stopped right away.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					recButton.setEnabled(true);
				}
			}, 1000);

			// handler
			handlerTime.postDelayed(runnableTime, 250);

			// calculate timeInMili
			startRecordTime = System.currentTimeMillis();
			// The ticker posted above runs later on this same thread, so it already sees this
			// start time.
			recordedTime=System.currentTimeMillis();
		}
	}

	/**
	 * Para la grabación, con un retardo si ha durado menos del tiempo
	 * mínimo, y lanza la reproducción del vídeo.
	 */
	private void stopCamera() {
		long fixTime;
		Handler handler;
		int waiting_time = 250;
		long current = System.currentTimeMillis();

		// recordedTime is 0 before any start, so a first call always takes the immediate branch.
		// For a recording under 250 ms, e.g. 100 ms, the stop waits 100 + 250 = 350 ms and shows a
		// minimum-duration toast.
		if (current - recordedTime < waiting_time) {
			handler = new Handler();

			fixTime = current - recordedTime + waiting_time;

			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					stopRecording();
					isRecording = false;
					Toast.makeText(AttatchmentRecordVideo.this,
							R.string.chat_adjuntos_video_grabar_video_min_duracion,
							Toast.LENGTH_SHORT).show();
				}

			}, fixTime > 0 ? fixTime : 0);

		} else {
			stopRecording();
			isRecording = false;
		}

		handlerTime.removeCallbacks(runnableTime);
		txtTime.setText("");
		// The playback activity is launched at once, also in the delayed branch, before the
		// deferred stop has run.
		startPlayVideoActivity();
	}

	// AttatchmentPlayVideo

	private void startPlayVideoActivity() {
		Intent i = new Intent(AttatchmentRecordVideo.this,
				AttatchmentPlayVideo.class);
		// The playback screen reads the path under this key, and request code 1 is matched in
		// onActivityResult.
		i.putExtra("AttatchmentRecordVideo:url", mPreview.getOutputVideoName());
		startActivityForResult(i, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				sendVideo();
			}
			// A cancel only clears the flag; the camera stays released, so the next button press
			// goes straight to recordLogic.
			if (resultCode == RESULT_CANCELED) {
				cancel();
			}

		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Re-enables a button that recordLogic may have left disabled.
		recButton.setEnabled(true);
		mPreview.stopPreview();
	}

	@Override
	public void onResume() {
		super.onResume();
		boolean hasCamera = checkIfHasCameraHardware();
		if (!hasCamera) {
			Toast.makeText(this,R.string.chat_adjuntos_video_grabar_video_no_camera,
					Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private void beginRecording() {
		try {
			// Listeners are attached before start so max-duration and error events reach onInfo
			// and onError.
			mPreview.getMediaRecorder().setOnInfoListener(this);
			mPreview.getMediaRecorder().setOnErrorListener(this);
			mPreview.getMediaRecorder().start();
		} catch (Exception e) {
			e.printStackTrace();
			releaseRecorder();
		}
	}

	private void stopRecording() {
		// release the MediaRecorder object

		if (mPreview.getMediaRecorder() != null) {
			recButton.setBackgroundResource(R.drawable.play_video);
			// Listeners are removed before stop so no callbacks arrive while the recorder is torn
			// down.
			mPreview.getMediaRecorder().setOnErrorListener(null);
			mPreview.getMediaRecorder().setOnInfoListener(null);
			try {
				// Esto puede arrojar excepción
				mPreview.getMediaRecorder().stop(); // stop the recording
			}
			catch (IllegalStateException e) {
				e.printStackTrace();
			}
			// Releasing nulls the recorder and sets isCameraReleased, which changes how the next
			// button press is handled.
			releaseRecorder();
			mPreview.stopPreview();
		}

	}

	private void releaseRecorder() {
		if (mPreview.getMediaRecorder() != null) {
			mPreview.getMediaRecorder().release();
			mPreview.setMediaRecorder(null);
			isCameraReleased = true;
		}
	}

	/** Check if this device has a camera */
	private boolean checkIfHasCameraHardware() {
		if (getPackageManager()
				.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			// this device has a camera
			return true;
		} else {
			// no camera on this device
			return false;
		}
	}

	private void cancel() {
		isRecording = false;
	}

	private void sendVideo(){
		Intent intent = new Intent();
		// The file path is parsed as-is, without adding a scheme, and returned as the result data.
		intent.setData(Uri.parse(mPreview.getOutputVideoName()));
		setResult(RESULT_OK, intent);
		finish();
	}

}
