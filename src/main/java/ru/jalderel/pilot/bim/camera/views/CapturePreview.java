package ru.jalderel.pilot.bim.camera.views;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.util.List;

import ru.jalderel.pilot.bim.camera.R;
import ru.jalderel.pilot.bim.camera.data.CameraData;
import ru.jalderel.pilot.bim.camera.data.PhotoMetadata;
import ru.jalderel.pilot.bim.camera.tools.CaptureListener;
import ru.jalderel.pilot.bim.camera.tools.DeviceOrientation;

public class CapturePreview extends SurfaceView implements SurfaceHolder.Callback {

    private static final int DEFAULT_CAMERA_ROTATION = 90;
    /**
     * Static, so it is shared by every instance. It becomes true after a successful initCamera and
     * again after each photo callback, and false when the surface and its camera are gone.
     */
    private static boolean safeToTakePhoto = false;

    private final SurfaceHolder holder;

    private CaptureListener captureListener;
    private Camera mCamera;

    private CameraData cameraData;

    private int surfaceWidth;
    private int surfaceHeight;

    public CapturePreview(Context context, AttributeSet attrs) {
        super(context, attrs);

        holder = getHolder();
        holder.addCallback(this);
    }

    public void init(CaptureListener captureListener) {
        this.captureListener = captureListener;

        // The surface may already be sized before init(). In that case the camera opens here;
        // otherwise surfaceChanged opens it. Both paths need a listener and a size.
        if (surfaceWidth != 0 && surfaceHeight != 0) {
            initCamera(surfaceWidth, surfaceHeight);
        }
    }

    /**
     * Sets only the JPEG rotation, not the preview. Each 90° device step adds 90°: ORIENTATION_0
     * gives 90, ORIENTATION_270 gives 0.
     */
    public void setOrientation(DeviceOrientation orientation) {
        if (mCamera == null) return;

        int rotation;
        if (orientation == DeviceOrientation.ORIENTATION_0) {
            rotation = 90;
        } else if (orientation == DeviceOrientation.ORIENTATION_90) {
            rotation = 180;
        } else if (orientation == DeviceOrientation.ORIENTATION_180) {
            rotation = 270;
        } else if (orientation == DeviceOrientation.ORIENTATION_270) {
            rotation = 0;
        } else {
            return;
        }

        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setRotation(rotation);
        mCamera.setParameters(parameters);
    }

    /**
     * Takes a photo. One at a time
     *
     * @param photoMetadata Metadata to pass to the callback
     * @return Whether the camera takes it: not while a photo is pending or the camera is closed
     */
    public boolean takePhoto(PhotoMetadata photoMetadata) {
        // The flag is cleared at once, so a second call before the picture callback is ignored.
        // onPhotoTaken sets it back.
        if (safeToTakePhoto) {
            mCamera.takePicture(null, null, (data, camera) -> onPhotoTaken(data, photoMetadata));
            safeToTakePhoto = false;
            return true;
        }
        return false;
    }

    /**
     * Empty implementation. All the work is done in the next surfaceChanged callback
     *
     * @param holder SurfaceHolder that reports changes in surface view
     */
    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Saved so that a later init() can open the camera with this size.
        surfaceWidth = width;
        surfaceHeight = height;

        if (captureListener != null) {
            initCamera(width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        safeToTakePhoto = false;
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Any failure here (no camera, empty size list, non-FrameLayout parent) is shown in a toast.
     * safeToTakePhoto is then not set by this call, and cameraData keeps its previous value.
     */
    private void initCamera(int width, int height) {
        try {
            // A camera opened by an earlier surfaceChanged is released before it is opened again.
            surfaceDestroyed(holder);
            mCamera = Camera.open(0);
            Camera.Parameters parameters = mCamera.getParameters();

            // Common parameters
            parameters.setPictureFormat(ImageFormat.JPEG);
            parameters.setJpegQuality(100);
            // A device refuses the whole set of parameters if it lacks continuous focus.
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }

            // Pick first available parameters for picture resolution
            List<Camera.Size> supportedPictureSizes = parameters.getSupportedPictureSizes();
            // Uses the first size in the device-reported order. The list is not sorted.
            Camera.Size pictureSize = supportedPictureSizes.get(0);
            parameters.setPictureSize(pictureSize.width, pictureSize.height);

            // Pick first available preview resolution
            Camera.Size previewSize = parameters.getSupportedPreviewSizes().get(0);
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            adjustSurface(width, height, previewSize);

            // Common setup code
            parameters.setRotation(DEFAULT_CAMERA_ROTATION);
            mCamera.setParameters(parameters);
            mCamera.setDisplayOrientation(DEFAULT_CAMERA_ROTATION);
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();

            // Save current focal length and view angles
            double focalLength = parameters.getFocalLength();
            // View angles come in degrees and are stored in radians.
            double horizontalViewAngle = Math.toRadians(parameters.getHorizontalViewAngle());
            double verticalViewAngle = Math.toRadians(parameters.getVerticalViewAngle());
            cameraData = new CameraData(focalLength, horizontalViewAngle, verticalViewAngle);
            safeToTakePhoto = true;
        } catch (Exception e) {
            Toast.makeText(getContext(), R.string.camera_failed_text, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The display is rotated 90°, so the preview width is matched against the surface height and
     * vice versa. The preview grows with its aspect ratio until it covers the surface, and
     * negative margins centre it. Example: preview 640x480 on surface 1080x1920 gives 1920 tall,
     * 480+1280*0.75 = 1440 wide, leftMargin -180, topMargin 0.
     */
    private void adjustSurface(int surfaceW, int surfaceH, Camera.Size size) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();

        int width = size.width;
        int height = size.height;

        double aspectW = (double) height / width;
        double aspectH = (double) width / height;

        int deltaW = Math.abs(height - surfaceW);
        int deltaH = Math.abs(width - surfaceH);

        if (width < surfaceH) {
            width += deltaH;
            // The compound assignment truncates the double product to int.
            height += (deltaH * aspectW);
        }

        if (height < surfaceW) {
            height += deltaW;
            width += (deltaW * aspectH);
        }

        layoutParams.width = height;
        layoutParams.height = width;

        int marginLeft = -Math.abs((surfaceW - height) / 2);
        int marginTop = -Math.abs((surfaceH - width) / 2);
        layoutParams.leftMargin = marginLeft;
        layoutParams.topMargin = marginTop;
        setLayoutParams(layoutParams);
        requestLayout();
    }

    /**
     * Called when the photo is taken
     *
     * @param data          Picture data
     * @param photoMetadata Metadata of the photo, passed to the callback
     */
    private void onPhotoTaken(final byte[] data, PhotoMetadata photoMetadata) {
        // The preview stops after takePicture, so it is restarted before the next shot is allowed.
        mCamera.startPreview();
        safeToTakePhoto = true;
        if (captureListener != null) {
            captureListener.onPhotoTaken(data, photoMetadata, cameraData);
        }
    }
}
