/*
 * Shows a full-screen camera that takes one photo and returns it to the caller. A MediaPhoto
 * preview is added to display_view; tapping the preview only focuses, while the shutter sets
 * pressButtonTakePhoto so the autofocus callback then takes the picture. The JPEG data is decoded,
 * rotated for the current facing, saved to a file and inserted into MediaStore. Depending on the
 * isFromAttachment extra, the result carries either the MediaStore uri with the camera id, or just
 * the file path. defaultCameraId is the shared facing used by switching, the flash, rotation and
 * the result.
 */
package com.valravex.app.ui.chats;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valravex.app.R;
import com.valravex.app.model.MimeType;
import com.valravex.app.utils.Utils;
import com.torravio.android.utils.resources.VersionUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class AttachmentPhoto extends ActionBarActivity {

	private RelativeLayout display_view;
	private ImageView changeCamera;
	/**
	 * Left at its default of 0, which equals CameraInfo.CAMERA_FACING_BACK, matching the facing
	 * the preview is created with in addCameraView.
	 */
	private int defaultCameraId;
	private ImageView activateFlash;
	private MediaPhoto mPreview;
	private ImageButton photoButton;
	private boolean pressButtonTakePhoto = false;
	private boolean isFromAttachment;
	private String path;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.chats_attatchment_video_and_photo_layout);
		// With no extras, isFromAttachment stays false and the path-only result is used.
		if (this.getIntent().getExtras() != null) {
			isFromAttachment = this.getIntent().getExtras().getBoolean("isFromAttachment");
		}

		photoButton = (ImageButton) findViewById(R.id.videoPhotoButton);
		photoButton.setBackgroundResource(R.drawable.take_photo);
		photoButton.setOnClickListener(myButtonOnClickListener);

		changeCamera = (ImageView) findViewById(R.id.changeCamera);
		changeCamera.setOnClickListener(myChangeCameraListener);

		activateFlash = (ImageView) findViewById(R.id.activateFlash);
		activateFlash.setOnClickListener(myActivateFlashListener);

		loadPhotoView();
	};

	View.OnClickListener myButtonOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The flag is set before focusing so that only this autofocus, not a tap on the
			// preview, leads to a capture.
			pressButtonTakePhoto = true;
			if (myAutoFocusCallback != null) {
				mPreview.getCamera().autoFocus(myAutoFocusCallback);
			}
		}
	};

	View.OnClickListener myChangeCameraListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Toggles between back and front. The flash button is hidden for the front camera
			// because only the back camera's flash is controlled.
			switch (defaultCameraId) {
			case CameraInfo.CAMERA_FACING_BACK:
				defaultCameraId = CameraInfo.CAMERA_FACING_FRONT;
				activateFlash.setVisibility(View.GONE);
				break;

			case CameraInfo.CAMERA_FACING_FRONT:
				defaultCameraId = CameraInfo.CAMERA_FACING_BACK;
				activateFlash.setVisibility(View.VISIBLE);
				break;

			}

			mPreview.switchCamera(defaultCameraId);

		}
	};

	View.OnClickListener myActivateFlashListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// not all cameras have front flash.
			boolean deviceHasFlashHardware = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

			// Toggles only when the device reports flash hardware and the back camera is active;
			// the state returned by toggleLight picks the icon.
			if (deviceHasFlashHardware && defaultCameraId == CameraInfo.CAMERA_FACING_BACK) {

				if (mPreview.toggleLight()) {
					activateFlash.setBackgroundResource(R.drawable.flash);
				} else {
					activateFlash.setBackgroundResource(R.drawable.flash_off);
				}

			}

		}
	};

	final Camera.PictureCallback mpic = new Camera.PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {

			BitmapFactory.Options options = new BitmapFactory.Options();
			// A sample size of 4 decodes at a quarter of each dimension on older versions, so a
			// 2048x1536 capture becomes 512x384; newer versions keep full size.
			if (VersionUtils.isPostHoneyComb()) {
				options.inSampleSize = 1;
			} else {
				options.inSampleSize = 4;
			}

			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);

			// The generated name is a file path: it is the save location below and is also
			// returned as the sendUri extra.
			String sendUri = Utils.getNameFileByMimeType(MimeType.IMAGE);

			Uri media = savePhotoToLocation(rotateImage(bitmap), sendUri);

			// Attachment callers get the MediaStore uri as data plus the camera id; other callers
			// get only the saved file path under "sendUri".
			if (isFromAttachment) {
				showImagePreview(media, defaultCameraId);
			} else {
				Intent intent = new Intent();
				intent.putExtra("sendUri", sendUri);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	};

	Camera.AutoFocusCallback myAutoFocusCallback = new Camera.AutoFocusCallback() {

		@Override
		public void onAutoFocus(boolean arg0, Camera arg1) {
			if (pressButtonTakePhoto) {
				// PHOTO
				// Get an image from the camera
				mPreview.takePhoto(mpic);

			}
			// Reset after every focus result, whether or not focus succeeded, so a later
			// tap-to-focus does not capture.
			pressButtonTakePhoto = false;
		}
	};

	protected void showImagePreview(Uri data, int defaultCameraId) {

		Intent intent = new Intent();
		intent.setData(data);
		intent.putExtra("AttachmentPhoto:camera", defaultCameraId);
		this.setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_FIRST_USER result is passed on with code 98 and the same data, closing this
		// screen too.
		if (resultCode == Activity.RESULT_FIRST_USER) {
			setResult(98, data);
			finish();

		}
	}

	/**
	 * Writes a JPEG at quality 60, then inserts the file into MediaStore and parses the returned
	 * string. Any exception is printed and null is returned.
	 */
	private Uri savePhotoToLocation(Bitmap bitmap, String path) {
		Uri uriPhotoLocation = null;

		final File file = new File(path);

		try {
			OutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
			out.flush();
			out.close();

			String uri = MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), null, null);

			uriPhotoLocation = Uri.parse(uri);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return uriPhotoLocation;
	}

	/**
	 * Rotates 270 degrees for the front camera and 90 for the back, over the full bitmap, so a
	 * 640x480 frame comes out 480x640.
	 */
	private Bitmap rotateImage(Bitmap bitmap) {
		Matrix matrix = new Matrix();
		if (defaultCameraId == CameraInfo.CAMERA_FACING_FRONT) {
			matrix.postRotate((float) 270.0);
		} else {
			matrix.postRotate((float) 90.0);
		}
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	private void addCameraView() {
		mPreview = new MediaPhoto(this, CameraInfo.CAMERA_FACING_BACK);
		// The switch and flash buttons can only be hidden once the surface exists, because the
		// camera's capabilities are read from the preview then.
		mPreview.setOnSurfaceCreatedListener(new CameraPreview.OnSurfaceCreatedListener() {

			@Override
			public void onSurfaceCreated() {
				if (!mPreview.hasFrontCamera()) {
					changeCamera.setVisibility(View.GONE);
				}
				if (!mPreview.hasFlash()) {
					activateFlash.setVisibility(View.GONE);
				}

			}
		});

		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Index 0 makes the preview the first child of display_view, drawn beneath any children
		// already there.
		display_view.addView(mPreview, 0, layout);
	}

	private void loadPhotoView() {
		display_view = (RelativeLayout) findViewById(R.id.display_view);
		// A tap on the preview area runs autofocus with pressButtonTakePhoto unset, so it only
		// focuses.
		display_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPreview.getCamera().autoFocus(myAutoFocusCallback);
			}
		});

		addCameraView();
	}

}
