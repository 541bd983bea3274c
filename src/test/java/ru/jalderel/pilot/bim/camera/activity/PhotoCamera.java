package ru.jalderel.pilot.bim.camera.activity;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * Stands in for the camera device in the tests: it keeps the camera that started its preview and,
 * on takePicture, hands the JPEG callback the picture the test gave it, later on the main
 * thread as a real camera does, and not once the camera is released. As a device does, it
 * refuses parameters with a focus mode that it does not list, and fails to open while another
 * app holds it.
 */
@Implements(Camera.class)
public class PhotoCamera extends ShadowCamera {
    static byte[] picture;
    static Camera inUse;
    static boolean heldByAnotherApp;

    @RealObject
    private Camera camera;

    @Implementation
    protected static Camera open(int cameraId) {
        if (heldByAnotherApp) {
            throw new RuntimeException("Fail to connect to camera service");
        }
        return ShadowCamera.open(cameraId);
    }

    @Implementation
    @Override
    protected void setParameters(Camera.Parameters parameters) {
        if (!parameters.getSupportedFocusModes().contains(parameters.getFocusMode())) {
            throw new RuntimeException("setParameters failed");
        }
        super.setParameters(parameters);
    }

    @Implementation
    @Override
    protected void startPreview() {
        super.startPreview();
        inUse = camera;
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!isReleased()) {
                jpeg.onPictureTaken(picture, camera);
            }
        });
    }
}
