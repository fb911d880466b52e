package com.valravex.app.ui.chats;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.view.Surface;
import android.widget.Toast;

import com.valravex.app.R;
import com.valravex.app.model.MimeType;
import com.valravex.app.utils.Utils;
import com.torravio.android.utils.logging.LogD;
import com.torravio.android.utils.logging.ToastD;
import com.torravio.android.utils.resources.VersionUtils;

import java.io.File;

@SuppressWarnings("deprecation")
public class MediaRecorderVideo extends CameraPreview {

	private static final int VIDEO_ASPECT_WIDTH = 480;
	private static final int VIDEO_ASPECT_HEIGHT = 640;

	private static final int MAX_TIME_VIDEO_IN_MILISECONDS = 30000;
	/**
	 * Must match MAX_TIME_VIDEO_IN_MILISECONDS: 30 s = 30000 ms.
	 */
	public static final int MAX_TIME_VIDEO_IN_SECONDS = 30;
	/**
	 * 1024 * 1024 * 20 = 20,971,520 bytes.
	 */
	public static final int MAX_SIZE_VIDEO_IN_BYTES = 1024 * 1024 * 20;

	private MediaRecorder mediaRecorder;

	private String outputVideoName;
	private Context context;

	public MediaRecorderVideo(final Context context, final int cameraId) {
		super(context, cameraId);
		this.context = context;
	}

	/**
	 * Returns true only when a new recorder was prepared. If one already exists, it returns false
	 * without touching it. On failure mediaRecorder is left null, so a later call can retry.
	 */
	public boolean initCameraRecorder() {

		boolean success = false;

		// Si la variable es null, crea la grabación.
		if (mediaRecorder == null) {
			// Check that the SD card is mounted, or else there is nowhere to save
			// the video. (maybe the phone doesn't have a SD card)
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

				outputVideoName = Utils.getNameFileByMimeType(MimeType.VIDEO);
				final File file = new File(outputVideoName);

				// Si el archivo ya existe, se elimina.
				if (file.exists()) {
					// Removes an older file at the same path so the recording starts fresh.
					file.delete();
				}

				try {
					mediaRecorder = new MediaRecorder();

					if (usecamera) {

						// Paso el control de la camara a la clase grabadora de
						// video
						camera.stopPreview();
						// The camera must be unlocked after stopping the preview and before
						// setCamera, or MediaRecorder cannot use it.
						camera.unlock();

						mediaRecorder.setCamera(camera);

					}

					// Fuentes de entrada
					mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
					// MediaRecorder needs the sources before setProfile, and setProfile before
					// setOutputFile and prepare.
					mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

					// Perfil (Configuracion de la grabadora)
					CamcorderProfile profile;

					if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
						profile = CamcorderProfile.get(defaultCameraId, getVideoQuality());
					} else {
						profile = CamcorderProfile.get(defaultCameraId, getVideoQuality());

						mediaRecorder.setOrientationHint(270);
					}

					// Se cambia el height y width con los valores de la previsualizacion.
					LogD.i("recorder_dev", "H/W: " + previewSize.height + " / " + previewSize.width);
					// The recorded frame size follows the preview size, not the size from the
					// quality profile.
					profile.videoFrameHeight = previewSize.height;
					profile.videoFrameWidth = previewSize.width;
					// Establecer el perfil de video
					mediaRecorder.setProfile(profile);

					// Limite de tiempo de grabacion.
					mediaRecorder.setMaxDuration(MAX_TIME_VIDEO_IN_MILISECONDS);

					// Limite de tamaño de archivo.
					mediaRecorder.setMaxFileSize(MAX_SIZE_VIDEO_IN_BYTES);

					// In portrait only the back camera gets 90; the front camera keeps the 270 set
					// above. In landscape both are reset to Surface.ROTATION_0, which is 0.
					if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

						if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
							mediaRecorder.setOrientationHint(90);
						}
					} else { // Caso LANDSCAPE

						mediaRecorder.setOrientationHint(Surface.ROTATION_0);

					}

					// Preview display
					mediaRecorder.setPreviewDisplay(holder.getSurface());

					// Output file
					mediaRecorder.setOutputFile(outputVideoName);

					// prepara la grabación
					mediaRecorder.prepare();

					success = true;

				} catch (final Exception e) {
					if (mediaRecorder != null) {
						mediaRecorder.release();
					}
					mediaRecorder = null;

					if (usecamera) {
						try {
							camera.lock();
							camera.startPreview();
						} catch (final Exception ignored) {
						}
					}

					ToastD.showText("MediaRecorder failed to initialize: " + String.valueOf(e.getMessage()), Toast.LENGTH_SHORT);

				}
			} else {
				// No SD card, can't save a video
				Toast.makeText(context, R.string.chat_adjuntos_video_grabar_video_no_sdcard, Toast.LENGTH_SHORT).show();
			}
		}

		return success;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public int getVideoQuality() {
		// QUALITY_480P is used from Honeycomb on; older versions fall back to QUALITY_HIGH.
		return VersionUtils.isPostHoneyComb() ? CamcorderProfile.QUALITY_480P : CamcorderProfile.QUALITY_HIGH;
	}

	/**
	 * @return the mediaRecorder
	 */
	public MediaRecorder getMediaRecorder() {
		return mediaRecorder;
	}

	/**
	 * @param mediaRecorder
	 *            the mediaRecorder to set
	 */
	public void setMediaRecorder(final MediaRecorder mediaRecorder) {
		this.mediaRecorder = mediaRecorder;
	}

	/**
	 * @return the outputVideoName
	 */
	public String getOutputVideoName() {
		return outputVideoName;
	}

}
