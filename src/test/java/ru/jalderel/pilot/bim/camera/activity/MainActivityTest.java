/*
 * Robolectric tests of MainActivity's start without permissions, its permission requests and
 * rationale, and its use of stored settings. Each test runs as a fresh process: the cached
 * settings and the PhotoCamera shadow's static fields are reset first. The settings test writes
 * preferences before start, then changes them through SettingsActivity while the main activity is
 * stopped. Levelling is checked by sending a roll-then-level pair of rotation-vector events and
 * reading the vibrator's state.
 */
package ru.jalderel.pilot.bim.camera.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.util.Arrays;

import ru.jalderel.pilot.bim.camera.R;
import ru.jalderel.pilot.bim.camera.views.CapturePreview;

/**
 * Jobs 1, 2 and 10: the start, the permissions, and the stored settings in use.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhotoCamera.class)
public class MainActivityTest {
    /**
     * Kept in sorted string order (A, C, R, W), because the requested array is sorted before it is
     * compared with this one.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private final Application application = RuntimeEnvironment.getApplication();

    @Before
    public void startAsANewProcess() throws Exception {
        FreshSettings.forget();
        PhotoCamera.inUse = null;
        PhotoCamera.heldByAnotherApp = false;
    }

    @Test
    public void startsWithItsScreenAndAsksForPermissions() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        // The theme has no action bar of its own: the bottom bar is the one set.
        assertNotNull(activity.getSupportActionBar());
        ImageView gallery = activity.findViewById(R.id.gallery);
        // Compares the resource ids the drawables were created from, since the drawable objects
        // themselves differ.
        assertEquals(shadowOf(ContextCompat.getDrawable(activity, R.drawable.ic_gallery)).getCreatedFromResId(),
                shadowOf(gallery.getDrawable()).getCreatedFromResId());
        // With no camera permission, the placeholder picture is shown instead of a preview.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noCameraPermission).getVisibility());

        // Sorting makes the check independent of the order in which the activity requests the
        // permissions.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        Arrays.sort(asked);
        assertArrayEquals(PERMISSIONS, asked);
    }

    @Test
    public void withoutTheCameraThePictureLeadsToSettingsAndAGrantOpensTheCamera() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        View picture = activity.findViewById(R.id.noCameraPermission);

        // Asked for already at the start: now the rationale, and from it the app's settings
        picture.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent targets this app's own details page.
        assertEquals("package:ru.jalderel.pilot.bim.camera", settings.getDataString());

        shadowOf(application).grantPermissions(PERMISSIONS);
        int[] granted = new int[PERMISSIONS.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // The result callback is called directly, with request code 1 and every permission
        // granted.
        activity.onRequestPermissionsResult(1, PERMISSIONS, granted);
        CapturePreview preview = activity.findViewById(R.id.capture);
        shadowOf(preview).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 1080, 1920);

        assertEquals(View.GONE, picture.getVisibility());
        assertNotNull(PhotoCamera.inUse);
        LocationManager locationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        // The activity itself is registered as the location listener once permission arrives.
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().contains(activity));
    }

    @Test
    public void storedSettingsAreAppliedAtTheStartAndOnComingBack() {
        // commit() writes synchronously, so the values are stored before the activity reads them
        // at setup.
        application.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putBoolean("max_brightness", true)
                .putBoolean("vibration_response", false)
                .commit();
        SensorManager sensorManager = (SensorManager) application.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
        Vibrator vibrator = (Vibrator) application.getSystemService(Context.VIBRATOR_SERVICE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL,
                activity.getWindow().getAttributes().screenBrightness, 0);
        // With vibration_response off, reaching level must not vibrate.
        comeToLevel(sensorManager);
        assertFalse(shadowOf(vibrator).isVibrating());

        // Through the settings icon to the settings screen, both switches flipped, and back
        activity.findViewById(R.id.settings).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The main activity is stopped, as it would be while the settings screen covers it.
        controller.pause().stop();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        settings.findViewById(R.id.maxBrightnessSwitch).performClick();
        settings.findViewById(R.id.vibrationResponseSwitch).performClick();
        // Coming back must read the flipped switches again: brightness returns to the system's
        // control and vibration is on.
        controller.restart().resume();

        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE,
                activity.getWindow().getAttributes().screenBrightness, 0);
        comeToLevel(sensorManager);
        assertTrue(shadowOf(vibrator).isVibrating());
    }

    private static void comeToLevel(SensorManager sensorManager) {
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        // A roll of about 28 degrees, then level
        for (float[] values : new float[][] {{0.2f, 0.4f, 0.4f, 0.8f}, {0.4f, 0.2f, 0.4f, 0.8f}}) {
            // No timestamp is set, so these events keep the builder's default.
            shadowOf(sensorManager).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
        }
    }
}
