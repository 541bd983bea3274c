/*
 * Checks the settings screen: it shows the version label, starts with max brightness off and
 * shutter sound and vibration on, and each switch click flips the matching boolean in the
 * "settings" shared preferences. Turning max brightness on must also set the window to full
 * brightness override.
 */
package ru.jalderel.pilot.bim.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.jalderel.pilot.bim.camera.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Before
    public void startAsANewProcess() throws Exception {
        FreshSettings.forget();
    }

    @Test
    public void showsTheVersionAndStoresEachSwitch() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        // Reads the same private preferences file the activity writes, so the asserts see what the
        // clicks stored.
        SharedPreferences stored = activity.getSharedPreferences("settings", Context.MODE_PRIVATE);

        assertEquals("Version 1.2", ((TextView) activity.findViewById(R.id.versionTextView)).getText().toString());
        SwitchCompat maxBrightness = activity.findViewById(R.id.maxBrightnessSwitch);
        SwitchCompat shutterSound = activity.findViewById(R.id.shutterSoundSwitch);
        SwitchCompat vibration = activity.findViewById(R.id.vibrationResponseSwitch);
        assertFalse(maxBrightness.isChecked());
        assertTrue(shutterSound.isChecked());
        assertTrue(vibration.isChecked());

        maxBrightness.performClick();
        shutterSound.performClick();
        vibration.performClick();

        // Each default passed to getBoolean is the opposite of the expected value, so a key that
        // was never written fails the assert.
        assertTrue(stored.getBoolean("max_brightness", false));
        assertFalse(stored.getBoolean("shutter_sound", true));
        assertFalse(stored.getBoolean("vibration_response", true));
        // Zero tolerance: the window must carry exactly the full-override constant.
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL,
                activity.getWindow().getAttributes().screenBrightness, 0);
    }
}
