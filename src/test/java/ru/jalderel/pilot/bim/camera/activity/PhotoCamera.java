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
 * thread as a real camera does.
 */
@Implements(Camera.class)
public class PhotoCamera extends ShadowCamera {
    static byte[] picture;
    static Camera inUse;

    @RealObject
    private Camera camera;

    @Implementation
    @Override
    protected void startPreview() {
        super.startPreview();
        inUse = camera;
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        new Handler(Looper.getMainLooper()).post(() -> jpeg.onPictureTaken(picture, camera));
    }
}
