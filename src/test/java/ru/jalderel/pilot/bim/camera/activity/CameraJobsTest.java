/*
 * Robolectric tests of MainActivity with every runtime permission granted, driven the way a user
 * and the device would drive it. The preview surface is sized, GPS readings and sensor events are
 * injected, and the shutter and gallery are tapped. Setup gives each test the same start: no
 * cached settings, filled camera parameters, two registered sensors, GPS enabled and reset static
 * fields on the PhotoCamera shadow. Views are checked by drawing them onto a scratch canvas and
 * reading Robolectric's record of the text and arcs drawn. Photo saving finishes off the test
 * thread, so the tests poll for it with waitUntil.
 */
package ru.jalderel.pilot.bim.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaActionSound;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.exifinterface.media.ExifInterface;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaActionSound;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import ru.jalderel.pilot.bim.camera.R;
import ru.jalderel.pilot.bim.camera.views.CapturePreview;

/**
 * Jobs 3 to 8 of the camera screen, with every permission granted: the preview, GPS, orientation,
 * device rotation, taking a photo and the gallery.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhotoCamera.class)
public class CameraJobsTest {
    private Application application;
    /**
     * Kept so that tests can pause, stop and restart the same activity. Only startWithSizedPreview
     * sets it; tests that use setupActivity leave it unset.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private SensorManager sensorManager;

    @Before
    public void grantPermissionsAndSetUpDevices() throws Exception {
        // Must run before any activity starts, so that the settings are read from preferences
        // again and not reused from an earlier test.
        FreshSettings.forget();
        application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The shadow's fields are static and survive between tests, so each test resets them here.
        PhotoCamera.heldByAnotherApp = false;
        // What Robolectric's camera lacks
        Camera.Parameters parameters = Camera.open(0).getParameters();
        parameters.set("focal-length", "4.5");
        parameters.set("horizontal-view-angle", "60");
        parameters.set("vertical-view-angle", "45");
        parameters.set("focus-mode-values", "auto,continuous-picture");
        // Cleared so a test can tell whether this run opened a camera at all.
        PhotoCamera.inUse = null;
        // A 400x300 all-black JPEG handed to the PhotoCamera shadow as its picture. The shutter
        // test expects a 100x100 thumbnail made from it.
        PhotoCamera.picture = jpeg(400, 300);
        sensorManager = (SensorManager) application.getSystemService(Context.SENSOR_SERVICE);
        // Without these two sensors, getDefaultSensor in sendSensorEvent returns null and no
        // listener receives events.
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @Test
    public void previewOpensTheCameraOnceSizedAndCoversTheScreen() {
        // The camera is only expected once the surface reports a size.
        CapturePreview preview = startWithSizedPreview();

        assertNotNull(PhotoCamera.inUse);
        assertTrue(shadowOf(PhotoCamera.inUse).isPreviewing());
        assertEquals(preview.getHolder(), shadowOf(PhotoCamera.inUse).getPreviewDisplay());
        // Display orientation and the JPEG rotation parameter both come out as 90 for a portrait
        // start.
        assertEquals(90, shadowOf(PhotoCamera.inUse).getDisplayOrientation());
        assertEquals(90, shadowOf(PhotoCamera.inUse.getParameters()).getRotation());
        assertEquals("continuous-picture", PhotoCamera.inUse.getParameters().getFocusMode());
        FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) preview.getLayoutParams();
        // The preview is scaled to cover the 1080x1920 surface, so one side may overflow. The
        // negative margins split that overflow evenly: a width of 1440 gives leftMargin
        // -(1440-1080)/2 = -180.
        assertTrue(layout.width >= 1080 && layout.height >= 1920);
        assertEquals(-(layout.width - 1080) / 2, layout.leftMargin);
        assertEquals(-(layout.height - 1920) / 2, layout.topMargin);
    }

    @Test
    public void aCameraWithoutContinuousFocusStillPreviewsAndOneThatCannotOpenIsReported() {
        // Only "auto" is offered, so continuous-picture cannot be chosen and the focus mode falls
        // back to auto.
        Camera.open(0).getParameters().set("focus-mode-values", "auto");
        startWithSizedPreview();

        assertTrue(shadowOf(PhotoCamera.inUse).isPreviewing());
        assertEquals("auto", PhotoCamera.inUse.getParameters().getFocusMode());

        PhotoCamera.inUse = null;
        // The shadow now behaves as if another app holds the camera. The next start must leave
        // inUse null and show the failure toast instead of crashing.
        PhotoCamera.heldByAnotherApp = true;
        startWithSizedPreview();

        assertEquals(null, PhotoCamera.inUse);
        assertEquals(application.getString(R.string.camera_failed_text), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFixFillsThePanelAndADisabledProviderClearsIt() {
        startWithSizedPreview();
        View panel = activity.findViewById(R.id.satelliteInfoPanel);
        View shutter = activity.findViewById(R.id.shutterButton);
        // With no location yet, the panel draws one text and the shutter draws exactly one arc,
        // the waiting ring.
        assertEquals(Arrays.asList("No signal"), drawnTexts(panel));
        assertEquals(1, shadowOf(drawn(shutter)).getArcPaintHistoryCount());

        simulateFix();
        // Three seconds let any delayed redraws on the main looper run before the views are drawn
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // 55.7578125 gives 55°, then 0.7578125*60 = 45.46875', then 0.46875*60 = 28.125", shown as
        // 28.1". The negative longitude -37.6171875 gives 37° 37' 1.875", shown as 1.9" W.
        assertEquals(Arrays.asList("55°45'28.1\" N", "37°37'1.9\" W", "Alt 150.0 m", "Acc 5.0 m"), drawnTexts(panel));
        // Once a location is known, the shutter no longer draws the ring.
        assertEquals(0, shadowOf(drawn(shutter)).getArcPaintHistoryCount());

        // Turning GPS off must clear the panel back to "No signal" and raise a dialog.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("No signal"), drawnTexts(panel));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's positive button leads to the system's location source settings.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(Looper.getMainLooper()).idle();

        // GPS back on, with no new reading yet, brings the waiting ring back.
        assertEquals(1, shadowOf(drawn(shutter)).getArcPaintHistoryCount());
    }

    @Test
    public void rotationVectorEventsSetTheDialsAndTheLevelVibrates() {
        startWithSizedPreview();
        Vibrator vibrator = (Vibrator) application.getSystemService(Context.VIBRATOR_SERVICE);

        // A unit quaternion (x, y, z, w) = (0.2, 0.4, 0.4, 0.8), whose squares sum to 1. The dials
        // expect 282°, 36° and 28° from it.
        sendSensorEvent(Sensor.TYPE_ROTATION_VECTOR, 0.2f, 0.4f, 0.4f, 0.8f);

        assertEquals("282°", drawnTexts(activity.findViewById(R.id.azimuthWidget)).get(0));
        assertEquals(Arrays.asList("36°"), drawnTexts(activity.findViewById(R.id.pitchWidget)));
        assertEquals(Arrays.asList("28°"), drawnTexts(activity.findViewById(R.id.rollWidget)));
        assertFalse(shadowOf(vibrator).isVibrating());

        // Swapping x and y levels the roll to 0°. Reaching level must start a vibration.
        sendSensorEvent(Sensor.TYPE_ROTATION_VECTOR, 0.4f, 0.2f, 0.4f, 0.8f);

        assertEquals(Arrays.asList("0°"), drawnTexts(activity.findViewById(R.id.rollWidget)));
        assertTrue(shadowOf(vibrator).isVibrating());

        // The idle lets the earlier vibration run out. After pause, the same off-level then level
        // pair must not vibrate again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        controller.pause();
        sendSensorEvent(Sensor.TYPE_ROTATION_VECTOR, 0.2f, 0.4f, 0.4f, 0.8f);
        sendSensorEvent(Sensor.TYPE_ROTATION_VECTOR, 0.4f, 0.2f, 0.4f, 0.8f);

        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void aDeviceTurnedBy90DegreesTurnsTheScreenAndTheCamera() {
        startWithSizedPreview();
        View panel = activity.findViewById(R.id.satelliteInfoPanel);
        // Five density-independent pixels, the left text margin the panel uses after the turn.
        // Before the turn, its first text must start elsewhere.
        float margin = 5 * application.getResources().getDisplayMetrics().density;
        assertNotEquals(margin, shadowOf(drawn(panel)).getDrawnTextEvent(0).x, 0.01);

        // The phone turned on its left side: gravity along its x axis
        sendSensorEvent(Sensor.TYPE_ACCELEROMETER, -9.81f, 0, 0);
        // The waiting ring's next sweep starts from the new orientation
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // After the turn, the camera's JPEG rotation follows the new orientation and reads 180.
        assertEquals(180, shadowOf(PhotoCamera.inUse.getParameters()).getRotation());
        // Every listed control must carry a rotate animation.
        for (int id : new int[] {R.id.azimuthWidget, R.id.pitchWidget, R.id.rollWidget, R.id.gallery, R.id.settings}) {
            assertTrue(activity.findViewById(id).getAnimation() instanceof RotateAnimation);
        }
        assertEquals(margin, shadowOf(drawn(panel)).getDrawnTextEvent(0).x, 0.01);
        // The ring's arc now starts at -180 degrees.
        assertEquals(-180, shadowOf(drawn(activity.findViewById(R.id.shutterButton))).getDrawnArc(0).startAngle, 0);
    }

    @Test
    public void shutterTapSavesTheStampedPhotoAndShowsItsThumbnail() throws Exception {
        startWithSizedPreview();
        simulateFix();
        // A turn of 0.3 rad about the device's y axis
        sendSensorEvent(Sensor.TYPE_ROTATION_VECTOR, 0, (float) Math.sin(0.15), 0, (float) Math.cos(0.15));
        ((AudioManager) application.getSystemService(Context.AUDIO_SERVICE))
                .setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ImageView gallery = activity.findViewById(R.id.gallery);
        Drawable placeholder = gallery.getDrawable();

        activity.findViewById(R.id.shutterButton).performClick();
        // Saving ends off the main thread, so the test waits until the gallery button's
        // placeholder is replaced by a thumbnail.
        waitUntil(() -> gallery.getDrawable() != placeholder);

        File[] photos = new File(application.getExternalFilesDir(null), "BIM Camera").listFiles();
        assertEquals(1, photos.length);
        // Names follow photo_<8 digits>_<6 digits>_bim_camera.jpg.
        assertTrue(photos[0].getName().matches("photo_\\d{8}_\\d{6}_bim_camera\\.jpg"));
        ExifInterface exif = new ExifInterface(photos[0]);
        assertEquals("BIM Camera 1.2", exif.getAttribute(ExifInterface.TAG_SOFTWARE));
        // Seconds are stored as a rational: 28.125" becomes 28125/1000.
        assertEquals("55/1,45/1,28125/1000", exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
        assertEquals("N", exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
        // 1.875" becomes 1875/1000. The sign of -37.6171875 goes into the W ref, not into the
        // rational.
        assertEquals("37/1,37/1,1875/1000", exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE));
        assertEquals("W", exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));
        assertEquals("150/1", exif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE));
        // The user comment holds JSON that mixes sensor, location and camera values.
        JSONObject json = new JSONObject(exif.getAttribute(ExifInterface.TAG_USER_COMMENT));
        // The quaternion (0, sin 0.15, 0, cos 0.15) turns the device by 2*0.15 = 0.3 rad, and roll
        // is stored in radians.
        assertEquals(0.3, json.getDouble("roll"), 1e-5);
        assertEquals(0, json.getInt("orientation"));
        // 42 is the fixed timestamp that sendSensorEvent gives every event.
        assertEquals(42, json.getLong("orientationTimestamp"));
        assertEquals(55.7578125, json.getDouble("latitude"), 1e-6);
        assertEquals(-37.6171875, json.getDouble("longitude"), 1e-6);
        assertEquals(150, json.getDouble("altitude"), 1e-6);
        assertEquals(5, json.getDouble("horizontalAccuracy"), 1e-6);
        assertEquals(3, json.getDouble("verticalAccuracy"), 1e-6);
        assertEquals(1700000000000L, json.getLong("locationTimestamp"));
        assertEquals(4.5, json.getDouble("focalLength"), 1e-6);
        // The view angles were set in degrees (60 and 45) in setup, and the JSON stores them in
        // radians.
        assertEquals(Math.toRadians(60), json.getDouble("horizontalViewAngle"), 1e-6);
        assertEquals(Math.toRadians(45), json.getDouble("verticalViewAngle"), 1e-6);

        // A byte-for-byte copy of the photo also goes to the public DCIM album, and that copy is
        // passed to the media scanner.
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                "BIM Camera/" + photos[0].getName());
        assertEquals(photos[0].length(), copy.length());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(copy.getAbsolutePath()));
        assertEquals(1, ShadowMediaActionSound.getPlayCount(MediaActionSound.SHUTTER_CLICK));
        BitmapDrawable thumbnail = (BitmapDrawable) gallery.getDrawable();
        // The thumbnail is 100x100 even though the picture is 400x300.
        assertEquals(100, thumbnail.getBitmap().getWidth());
        assertEquals(100, thumbnail.getBitmap().getHeight());
    }

    @Test
    public void aPhotoThatCannotBeWrittenIsReportedAndLeavesTheShutterFree() throws Exception {
        startWithSizedPreview();
        simulateFix();
        sendSensorEvent(Sensor.TYPE_ROTATION_VECTOR, 0, 0, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        File album = new File(application.getExternalFilesDir(null), "BIM Camera");
        // A file stands where the album folder goes
        assertTrue(album.createNewFile());
        View shutter = activity.findViewById(R.id.shutterButton);

        shutter.performClick();
        // The failed save must show the not-saved toast. The album file is then removed so that a
        // second tap can succeed.
        waitUntil(() -> application.getString(R.string.photo_not_saved_text).equals(ShadowToast.getTextOfLatestToast()));
        album.delete();
        shutter.performClick();

        // Success on the second tap proves the failure left the shutter enabled.
        waitUntil(() -> album.isDirectory() && album.list().length == 1);
    }

    @Test
    public void aStopThatCutAPhotoShortOrATapBeforeTheCameraIsBackLeavesTheShutterWorking() throws Exception {
        CapturePreview preview = startWithSizedPreview();
        simulateFix();
        sendSensorEvent(Sensor.TYPE_ROTATION_VECTOR, 0, 0, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        View shutter = activity.findViewById(R.id.shutterButton);
        File album = new File(application.getExternalFilesDir(null), "BIM Camera");
        // Home before the camera calls back: the released camera drops the photo
        shutter.performClick();
        // The photo cut short by the stop must not block later taps.
        stopAndComeBack(preview);
        // The surface is sized again so the camera reopens.
        shadowOf(preview).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 1080, 1920);
        shutter.performClick();
        waitUntil(() -> album.isDirectory() && album.list().length == 1);
        // Emptied so the count below starts again from zero.
        new File(album, album.list()[0]).delete();

        stopAndComeBack(preview);
        // A tap before the surface is back finds no camera and takes nothing
        shutter.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing must be saved while the surface is gone.
        assertEquals(0, album.list().length);
        shadowOf(preview).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 1080, 1920);
        shutter.performClick();

        waitUntil(() -> album.list().length == 1);
    }

    @Test
    public void shutterTapBeforeAFixOnlyAsksToWait() {
        startWithSizedPreview();

        activity.findViewById(R.id.shutterButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(application.getString(R.string.waiting_for_location_text), ShadowToast.getTextOfLatestToast());
        // The album directory is not even created.
        assertFalse(new File(application.getExternalFilesDir(null), "BIM Camera").exists());
    }

    @Test
    public void galleryTapOpensTheNewestPhotoThroughTheFileProvider() throws Exception {
        File album = new File(application.getExternalFilesDir(null), "BIM Camera");
        album.mkdirs();
        File older = new File(album, "photo_older.jpg");
        File newest = new File(album, "photo_newest.jpg");
        for (File photo : new File[] {older, newest}) {
            try (FileOutputStream out = new FileOutputStream(photo)) {
                out.write(PhotoCamera.picture);
            }
        }
        // Only the modification times tell the two files apart. The newer one must be opened.
        older.setLastModified(1000);
        newest.setLastModified(2000);
        // No surface is sized here, so no camera is needed for the gallery.
        activity = Robolectric.setupActivity(MainActivity.class);

        activity.findViewById(R.id.gallery).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("content", intent.getData().getScheme());
        assertEquals("ru.jalderel.pilot.bim.camera.provider", intent.getData().getAuthority());
        assertTrue(intent.getData().getPath().endsWith("/photo_newest.jpg"));
        // The mask checks that the read-grant flag is set, whatever other flags the intent
        // carries.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    @Test
    public void galleryTapWithNoPhotoSaysTheGalleryIsEmpty() {
        activity = Robolectric.setupActivity(MainActivity.class);

        activity.findViewById(R.id.gallery).performClick();

        assertEquals(application.getString(R.string.gallery_is_empty_text), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    /**
     * setup() runs create, start, resume and visible. The emitted 1080x1920 surface size is what
     * opens the camera in these tests.
     */
    private CapturePreview startWithSizedPreview() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        CapturePreview preview = activity.findViewById(R.id.capture);
        shadowOf(preview).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 1080, 1920);
        return preview;
    }

    /**
     * Pause and stop, then end the surface explicitly. Callers must emit surfaceChanged again
     * before they expect the camera back.
     */
    private void stopAndComeBack(CapturePreview preview) {
        controller.pause().stop();
        preview.surfaceDestroyed(preview.getHolder());
        shadowOf(Looper.getMainLooper()).idle();
        controller.restart().start().resume();
        // A fresh location after coming back, since a shutter tap with no location only asks the
        // user to wait.
        simulateFix();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Both coordinates are multiples of 1/128, so degrees, minutes and seconds come out exact: 55°
     * 45' 28.125" and 37° 37' 1.875". The EXIF rationals checked in the shutter test rely on this.
     */
    private void simulateFix() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(55.7578125);
        location.setLongitude(-37.6171875);
        location.setAltitude(150);
        location.setAccuracy(5);
        location.setVerticalAccuracyMeters(3);
        location.setTime(1700000000000L);
        shadowOf(locationManager()).simulateLocation(location);
    }

    /**
     * Requires a sensor of that type to have been added in setup. The timestamp 42 is what the
     * saved photo's JSON is expected to carry.
     */
    private void sendSensorEvent(int type, float... values) {
        Sensor sensor = sensorManager.getDefaultSensor(type);
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(values).setTimestamp(42).build(), sensor);
    }

    /**
     * A fresh 400x400 canvas on every call, so the shadow's history holds only this one draw of
     * the view.
     */
    private static Canvas drawn(View view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return canvas;
    }

    /**
     * Texts in the order they were drawn.
     */
    private static List<String> drawnTexts(View view) {
        ShadowCanvas canvas = shadowOf(drawn(view));
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
            texts.add(canvas.getDrawnTextEvent(i).text);
        }
        return texts;
    }

    private LocationManager locationManager() {
        return (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * An all-black RGB JPEG of the given size, encoded by ImageIO on the test JVM.
     */
    private static byte[] jpeg(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    /**
     * Polls up to 200 times, 50 ms apart, for about 10 seconds. Each poll idles the main looper so
     * that callbacks posted by the background save run. If the condition never holds, the final
     * assert fails.
     */
    private static void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
