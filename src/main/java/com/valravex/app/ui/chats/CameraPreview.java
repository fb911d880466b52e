/*
 * Ties a camera's lifetime to a SurfaceView: the surface callbacks open the camera, size and
 * rotate its preview, and release it. openCamera turns the facing in cameraId into a device camera
 * number, and getDisplayOrientation reads that number, so the camera must be opened before any
 * preview starts. startPreview picks a supported size that matches the surface, swapping width and
 * height when the display is turned, and records in previewSize the size the camera actually took.
 * hasFlash and toggleLight need the open camera and return false while it is closed.
 */
package com.valravex.app.ui.chats;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.torravio.android.utils.logging.LogD;

import java.io.IOException;
import java.util.List;

/**
 * Camera preview surface shared by photo and video capture. The camera is opened when the
 * surface is created and released when it is destroyed or the preview is stopped.
 *
 * cameraId is the facing asked for (CameraInfo.CAMERA_FACING_BACK or _FRONT); defaultCameraId is
 * the number of the device camera with that facing, the one that is opened.
 */
@SuppressWarnings("deprecation")
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = CameraPreview.class.getSimpleName();
    /**
     * This is the largest ratio difference still treated as the same aspect. For example, 16:9
     * (about 1.78) and 5:3 (about 1.67) differ by about 0.11, so they do not match.
     */
    private static final double ASPECT_TOLERANCE = 0.1;

    protected Camera camera;
    /**
     * Set only by startPreview to the size the camera reports. When no size was chosen, this is
     * the camera's existing size.
     */
    protected Camera.Size previewSize;
    protected SurfaceHolder holder;
    protected int cameraId;
    protected int defaultCameraId;
    /**
     * True while the camera is open.
     */
    protected boolean usecamera;

    private OnSurfaceCreatedListener onSurfaceCreatedListener;

    public CameraPreview(Context context) {
        this(context, CameraInfo.CAMERA_FACING_BACK);
    }

    public CameraPreview(Context context, int cameraId) {
        super(context);
        init(cameraId);
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(CameraInfo.CAMERA_FACING_BACK);
    }

    public CameraPreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(CameraInfo.CAMERA_FACING_BACK);
    }

    /**
     * All constructors pass through here. Registering the callback is what makes surface creation
     * open the camera.
     */
    private void init(int cameraId) {
        this.cameraId = cameraId;
        holder = getHolder();
        holder.addCallback(this);
    }

    public Camera getCamera() {
        return camera;
    }

    public void setOnSurfaceCreatedListener(OnSurfaceCreatedListener listener) {
        onSurfaceCreatedListener = listener;
    }

    /**
     * The listener runs once the camera is open, so the camera capabilities can be read.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        openCamera();
        if (onSurfaceCreatedListener != null) {
            onSurfaceCreatedListener.onSurfaceCreated();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // A change that arrives while no camera is open is ignored. Otherwise the preview is
        // stopped before it is rotated and resized.
        if (camera != null) {
            camera.stopPreview();
            startPreview(width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Releasing here means the camera is opened again by the next surfaceCreated.
        stopPreview();
    }

    /**
     * Stops the preview and releases the camera for other apps.
     */
    public void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            // The other methods test this field for null, so a released camera is not used again.
            camera = null;
        }
        usecamera = false;
    }

    /**
     * Opens the camera with the given facing and shows its preview in place of the current one.
     */
    public void switchCamera(int cameraId) {
        // The facing is stored first because openCamera reads it. The view's current size is used
        // because no surfaceChanged follows a switch.
        this.cameraId = cameraId;
        stopPreview();
        openCamera();
        startPreview(getWidth(), getHeight());
    }

    public boolean hasFrontCamera() {
        return findCamera(CameraInfo.CAMERA_FACING_FRONT) != -1;
    }

    public boolean hasFlash() {
        if (camera == null) {
            return false;
        }
        // Only torch mode counts, since that is the mode toggleLight uses. A camera that lists no
        // flash modes returns null here.
        List<String> flashModes = camera.getParameters().getSupportedFlashModes();
        return flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH);
    }

    /**
     * Turns the camera light on or off and returns whether it is on now.
     */
    public boolean toggleLight() {
        if (camera == null) {
            return false;
        }
        Camera.Parameters parameters = camera.getParameters();
        // Any mode other than torch, including null, counts as off, so the call switches to torch.
        boolean on = !Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode());
        parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
        return on;
    }

    private void openCamera() {
        int found = findCamera(cameraId);
        // When no camera has the requested facing, camera 0 is opened instead.
        defaultCameraId = found != -1 ? found : 0;
        try {
            camera = Camera.open(defaultCameraId);
            usecamera = true;
        } catch (RuntimeException e) {
            camera = null;
            usecamera = false;
            LogD.e(TAG, "No se pudo abrir la cámara " + defaultCameraId, e);
        }
    }

    /**
     * The number of the first camera with the given facing, or -1 if there is none.
     */
    private int findCamera(int facing) {
        CameraInfo info = new CameraInfo();
        // Device cameras are numbered from 0 to getNumberOfCameras() - 1.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    private void startPreview(int width, int height) {
        if (camera == null) {
            return;
        }
        try {
            // The rotation has to be known before sizing, because a turned preview swaps the
            // surface's width and height.
            int orientation = getDisplayOrientation();
            camera.setDisplayOrientation(orientation);

            // Preview sizes are given in the sensor's landscape orientation.
            boolean turned = orientation % 180 != 0;
            Camera.Parameters parameters = camera.getParameters();
            // Example: a portrait surface of 1080x1920 at orientation 90 asks for a 1920x1080
            // preview size.
            Camera.Size optimalSize = getOptimalPreviewSize(parameters.getSupportedPreviewSizes(),
                    turned ? height : width, turned ? width : height);
            if (optimalSize != null) {
                parameters.setPreviewSize(optimalSize.width, optimalSize.height);
                camera.setParameters(parameters);
            }
            // Read back from the camera rather than taken from optimalSize, so it is also correct
            // when no size was chosen.
            previewSize = camera.getParameters().getPreviewSize();

            // The holder must be attached before startPreview, or no frames reach the surface.
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            LogD.e(TAG, "Error iniciando la previsualización", e);
        }
    }

    /**
     * Degrees to turn the preview so it is upright on the screen, as the Camera documentation
     * computes them; the front camera's preview is mirrored.
     */
    private int getDisplayOrientation() {
        CameraInfo info = new CameraInfo();
        Camera.getCameraInfo(defaultCameraId, info);
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // getRotation returns 0 to 3 quarter turns, so degrees is 0, 90, 180 or 270.
        int degrees = windowManager.getDefaultDisplay().getRotation() * 90;

        if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
            // Example: a front sensor at 270 with the display at 90 gives 360 - (360 % 360) = 360,
            // which becomes 0.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // Example: a back sensor at 90 gives 90 on an unrotated display and 0 when the display is
        // at 90.
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * The size with the surface's aspect ratio whose height is closest to the surface's; if none
     * has that ratio, the one with the closest height.
     */
    private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int width, int height) {
        // Null tells startPreview to keep the camera's current size, for example when the view has
        // not been measured yet.
        if (sizes == null || width <= 0 || height <= 0) {
            return null;
        }
        double targetRatio = (double) width / height;

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            // Example: for a 1920x1080 target (ratio 1.78), 1280x720 (1.78) matches and 640x480
            // (1.33) does not. Among the matches, the height nearest 1080 wins.
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) <= ASPECT_TOLERANCE && Math.abs(size.height - height) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - height);
            }
        }

        // This fallback ignores the ratio, so any non-empty list always yields a size.
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - height) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - height);
                }
            }
        }
        return optimalSize;
    }

    /**
     * Called on every surfaceCreated after openCamera, even when the camera could not be opened.
     */
    public interface OnSurfaceCreatedListener {
        void onSurfaceCreated();
    }
}
