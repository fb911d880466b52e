/*
 * Preview screen for an image picked from the gallery or taken with the camera. It shows the image
 * named by the "sendUri" extra, scaled according to the "AttachmentPhoto:camera" value. OK returns
 * the same URI string under "sendUri" with result code 1, and Cancel finishes with no result set.
 */
package com.valravex.app.ui.chats;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.valravex.app.R;
import com.valravex.app.images.ImageScaler;
import com.valravex.app.ui.BaseActivity;

public class AttachmentPreviewImageFromGalleryOrCameraActivity extends BaseActivity implements OnClickListener {

	private Uri imageUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.attachment_preview_image_from_gallery_layout);
		
        ImageView backgroundChatImage = (ImageView) findViewById(R.id.backgroundChatImage);
        TextView cancelButton = (TextView) findViewById(R.id.cancelButton);
        TextView okButton = (TextView) findViewById(R.id.okButton);
        
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
		
        // Defaults to 0 when the extra is absent; it is passed to the scaler together with the
        // URI.
        Integer cameraDefault = getIntent().getIntExtra("AttachmentPhoto:camera", 0);
        
        imageUri = null;
        // A malformed or missing extra leaves imageUri null instead of failing onCreate; the
        // screen then shows the plain chat background color.
        try {
			String strUri = getIntent().getStringExtra("sendUri");
			if (strUri != null)
				imageUri = Uri.parse(strUri);
		} catch (Exception e) {
		}
        
        if(imageUri != null){
        	
        	//Scale image bitmap
        	ImageScaler imageScaler = new ImageScaler();
            backgroundChatImage.setImageBitmap(imageScaler.getScaledBitmapFromMediaUri(this, imageUri, cameraDefault));
        }else{
            backgroundChatImage.setImageResource(R.color.chat_background);
        }
        
	}

	@Override
	public void onClick(View v) {
        switch(v.getId()) { 
        case R.id.cancelButton:
        	finish();
        	break;
        case R.id.okButton:
        	if (imageUri == null) {
        		finish();
        		break;
        	}
        	Intent i= new Intent();
        	// imageUri is null when no "sendUri" was given; OK then closes as cancel does.
        	i.putExtra("sendUri", imageUri.toString());
        	// Callers have to test for result code 1, not RESULT_OK (-1).
        	setResult(1, i);
        	finish();
        	break;
        }
		
	}
}
