/*
 * A drop-down menu of six attachment sources for a chat screen, opened below the action and
 * notification bars. Each button either launches an activity through the owning fragment or opens
 * another popup (the video submenu or the voice recorder) at the anchor that show remembered.
 * Because activities are launched through the fragment, their results arrive in that fragment's
 * onActivityResult under the request codes declared here. The window dismisses itself after every
 * click. Voice recordings come back another way: when the recorder popup is dismissed, its file
 * path goes to the registered RecordVoiceListener.
 */
package com.valravex.app.ui.chats;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valravex.app.R;
import com.valravex.app.model.MimeType;
import com.valravex.app.utils.Utils;
import com.torravio.android.utils.resources.TypefaceUtils;

import java.io.File;

public class AttachmentPopupWindow extends PopupWindow implements OnClickListener {

    public static final int PICK_IMAGE_FROM_CAMERA_REQUEST_CODE = 98;

	public static final int PICK_IMAGE_FROM_GALLERY_REQUEST_CODE = 4584;
	public static final int TAKE_IMAGE_FROM_CAMERA_REQUEST_CODE = 4585;
	public static final int TAKE_VIDEO_FROM_CAMERA_REQUEST_CODE = 4586;
	public static final int PICK_VIDEO_FROM_GALLERY_REQUEST_CODE = 4587;
	public static final int PICK_CONTACT_REQUEST_CODE = 4588;
	public static final int PICK_LOCATION_REQUEST_CODE = 4589;
	
    /**
     * Host activity taken from the fragment at construction; it supplies resources, the window
     * manager and the launch context.
     */
    private Activity activity;
    private AttatchmentPopupWindowsMenuVideo popupWindowsMenuVideo;
    /**
     * Set by show and reused by the video and audio buttons, so those buttons rely on show having
     * run first.
     */
    private View anchor;
    private RecordVoiceListener recordVoiceListener;
    private boolean isShownPopUp;
    	
    /**
     * The location the camera app is asked to write a captured photo to. It is public so the
     * fragment can find the file when TAKE_IMAGE_FROM_CAMERA_REQUEST_CODE returns, because a
     * capture intent carrying EXTRA_OUTPUT stores the image at this URI.
     */
    public Uri outputFileUri;
    
    /**
     * Runs when the recorder popup closes and skips the callback when the recorder reports no file
     * path. It reads the field assigned in onClick, so it always sees the most recently opened
     * recorder.
     */
    private OnDismissListener onDismissPopupWindowsecordAudioListener = new OnDismissListener() {
		@Override
		public void onDismiss() {
			String pathVoiceFile = attatchmentPopupWindowRecordAudio.getPathVoiceFile();
			if(pathVoiceFile != null){
				recordVoiceListener.onCompleteRecordVoice(pathVoiceFile);
			}
		}
	};
	private Fragment fragment;
	
	/**
	 * Most recent recorder popup. It is replaced on every audio click and read back by the dismiss
	 * listener above.
	 */
	AttatchmentPopupWindowRecordAudio attatchmentPopupWindowRecordAudio;
	

    /**
     * The video submenu is built once here and reused on every click, whereas the audio recorder
     * is rebuilt per click.
     */
    public AttachmentPopupWindow(Fragment fragment) {
        super(fragment.getActivity());
        this.fragment = fragment;
    	this.activity = fragment.getActivity();
        setAnimationStyle(R.style.PopupAnimation);
        initUI();
        popupWindowsMenuVideo = new AttatchmentPopupWindowsMenuVideo(fragment);
    }

    private void initUI() {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.chats_attatchment_menu_view, null);
        setContentView(v);
        setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.background_transparent_gallery_dialog));
        // getDimension returns pixels as a float; the cast drops the fraction.
        setHeight((int)activity.getResources().getDimension(R.dimen.attachtment_heigth));

        setWidthPopupWindow();
        
        TextView attachFromGalleryButton = (TextView) v.findViewById(R.id.attachFromGalleryButton);
        TextView attachPhotoFromCameraButton = (TextView) v.findViewById(R.id.attachPhotoFromCameraButton);
        TextView submenuAttatchVideoButton = (TextView) v.findViewById(R.id.submenuAttatchVideoButton);
        TextView attachAudioButton = (TextView) v.findViewById(R.id.attachAudioButton);
        TextView attachLocationButton = (TextView) v.findViewById(R.id.attachLocationButton);
        TextView attachContactButton = (TextView) v.findViewById(R.id.attachContactButton);

        TypefaceUtils.setTypeface(attachFromGalleryButton, "fonts/Lato-Light.ttf");
        TypefaceUtils.setTypeface(attachPhotoFromCameraButton, "fonts/Lato-Light.ttf");
        TypefaceUtils.setTypeface(submenuAttatchVideoButton, "fonts/Lato-Light.ttf");
        TypefaceUtils.setTypeface(attachAudioButton, "fonts/Lato-Light.ttf");
        TypefaceUtils.setTypeface(attachLocationButton, "fonts/Lato-Light.ttf");
        TypefaceUtils.setTypeface(attachContactButton, "fonts/Lato-Light.ttf");
        
        attachFromGalleryButton.setOnClickListener(this);
        attachPhotoFromCameraButton.setOnClickListener(this);
        submenuAttatchVideoButton.setOnClickListener(this);
        attachAudioButton.setOnClickListener(this);
        attachLocationButton.setOnClickListener(this);
        attachContactButton.setOnClickListener(this);
    }

    /**
     * Sets the width to the display width minus 20 raw pixels, not density-scaled. For example, a
     * 1080 px display gives a 1060 px popup.
     */
    private void setWidthPopupWindow() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        setWidth(displayMetrics.widthPixels - 20);
    }

    public void show(View anchor) {
    	this.anchor = anchor;
    	// The vertical offset is the default action bar height plus the notification bar
    	// dimension, so with Gravity.TOP the window opens just below both bars. For example, 168
    	// px + 72 px places it 240 px from the top.
    	int notificationBar = (int)(activity.getResources().getDimension(android.support.v7.appcompat.R.dimen.abc_action_bar_default_height_material) + activity.getResources().getDimension(R.dimen.height_notificationbar));
        showAtLocation(anchor, Gravity.TOP, 0, notificationBar);
        // Read back through isShownPopUp; this is the only place it is set.
        isShownPopUp = true;
    }

    /**
     * Needs to be set before the recorder popup is dismissed, because the dismiss listener calls
     * it whenever a path exists.
     */
    public void setOnCompleteRecordVoiceListener(RecordVoiceListener recordVoiceListener){
    	this.recordVoiceListener = recordVoiceListener;
    }

    @Override 
    public void onClick(View v) {
        // Every branch falls through to the dismiss below, so the menu closes whichever option is
        // chosen, even when the video submenu has just opened.
        switch(v.getId()) { 
            case R.id.attachFromGalleryButton:
            	Intent pickImageFromGalleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
                // GET_CONTENT with an image wildcard lets any content provider supply the picture.
                pickImageFromGalleryIntent.setType("image/*");
                fragment.startActivityForResult(pickImageFromGalleryIntent, PICK_IMAGE_FROM_GALLERY_REQUEST_CODE);

            	break; 
            case R.id.attachPhotoFromCameraButton:
            	Utils.initImagesFolders(); 
            	
            	Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            	// Kept in the field so the path is still available when the fragment handles the
            	// camera result.
            	outputFileUri = getOutputMediaFileUri();
            	intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

            	fragment.startActivityForResult(intent, TAKE_IMAGE_FROM_CAMERA_REQUEST_CODE);
            	break;
            case R.id.submenuAttatchVideoButton:
            	// The submenu is given this window's size so it covers the same area.
            	popupWindowsMenuVideo.setSize(getWidth(), getHeight());
            	popupWindowsMenuVideo.show(anchor);
            	break;
            case R.id.attachAudioButton:
            	// A fresh recorder is built per click; its dismissal triggers the listener defined
            	// above.
            	attatchmentPopupWindowRecordAudio = new AttatchmentPopupWindowRecordAudio(fragment);
            	attatchmentPopupWindowRecordAudio.setOnDismissListener(onDismissPopupWindowsecordAudioListener);
            	attatchmentPopupWindowRecordAudio.show(anchor);
            	break;
            case R.id.attachLocationButton:
            	Intent intentLocation = new Intent(activity, AttacthmentLocationSelectPointActivity.class);
            	// Started through the fragment so PICK_LOCATION_REQUEST_CODE reaches the
            	// fragment's onActivityResult.
            	fragment.startActivityForResult(intentLocation, PICK_LOCATION_REQUEST_CODE);
            	break;
            case R.id.attachContactButton:
            	Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            	i.setType(ContactsContract.Contacts.CONTENT_TYPE);
            	fragment.startActivityForResult(i, PICK_CONTACT_REQUEST_CODE);
            	break;
            default: break; 
        } 
        dismiss(); 
    }

    /** Create a Uri for saving an image */
    private static Uri getOutputMediaFileUri(){
    	return Uri.fromFile(getOutputMediaFile());
    }
    
    private static File getOutputMediaFile(){
    	// Only builds the location from the path Utils gives for the image MIME type; no file is
    	// created here.
    	return new File(Utils.getNameFileByMimeType(MimeType.IMAGE));
    }
    
    //Listeners
    public interface RecordVoiceListener{
    	
    	/**
    	 * Called with a non-null file path after the recorder popup closes.
    	 */
    	void onCompleteRecordVoice(String pathVoiceFile);
    }
    
	/**
	 * True once show has been called.
	 */
	public boolean isShownPopUp() {
		return isShownPopUp;
	}

}
