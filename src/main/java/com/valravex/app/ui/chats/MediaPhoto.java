package com.valravex.app.ui.chats;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;

/**
 * Clase encargada de manejar la previsualizaci??n de la foto y tomar la misma.
 * 
 */
public class MediaPhoto extends CameraPreview {
    
    public MediaPhoto(final Context context) {
        super(context);
        
    }
    
    public MediaPhoto(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
    
    public MediaPhoto(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

	public MediaPhoto(final Context context, final int cameraId) {
		super(context, cameraId);
	}

	
    
    /**
     * Permite tomar la foto.
     * 
     * @param mpic PictureCallback
     */
    public void takePhoto(final Camera.PictureCallback mpic) {
        // No shutter or raw callback is given, so mpic receives only the JPEG data.
        camera.takePicture(null, null, mpic);
    }

}
