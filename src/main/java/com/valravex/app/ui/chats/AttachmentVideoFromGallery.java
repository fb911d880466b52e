/*
 * Screen-less relay activity. On creation it opens a picker for MP4 videos and plays the picked
 * video in AttatchmentPlayVideo. If playback returns RESULT_OK, it hands the player's data URI
 * back as its own result. A return without data ends the activity with no result set.
 */
package com.valravex.app.ui.chats;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.torravio.android.utils.gallery.PickMediaFromGallery;

public class AttachmentVideoFromGallery extends Activity {

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);

    	Intent intent = PickMediaFromGallery.createGetContentIntent("video/mp4");
    	// Reuses the popup's request code, so the pick and the player result below can be told
    	// apart.
    	startActivityForResult(intent, AttachmentPopupWindow.PICK_VIDEO_FROM_GALLERY_REQUEST_CODE);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
    	super.onActivityResult(requestCode, resultCode, data);
    	
        if(data != null) {
        	
        	switch (requestCode) {
        	
			case AttachmentPopupWindow.PICK_VIDEO_FROM_GALLERY_REQUEST_CODE:
				Uri videoFromGalleryUri = data.getData();
				startPlayVideoActivity(videoFromGalleryUri.toString());

				
				break;
        	// Request code 1 is the one startPlayVideoActivity uses for the player, so this branch
        	// handles the return from playback.
        	case 1:
				if(resultCode == RESULT_OK){

					Intent intent = new Intent();
					intent.setData(data.getData());
					setResult(RESULT_OK, intent);
				}
				finish();
				break;
				
			default:
				break;
			}
        	
        } else {
            
        	finish();
        }
    }

	private void startPlayVideoActivity(String pathVideoFromGallery) {
		
		Intent intent = new Intent(this, AttatchmentPlayVideo.class);
		intent.putExtra("AttatchmentRecordVideo:url", pathVideoFromGallery);
		startActivityForResult(intent, 1);
	}
}
