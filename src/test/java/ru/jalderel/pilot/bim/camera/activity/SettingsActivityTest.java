package ru.jalderel.pilot.bim.camera.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.jalderel.pilot.bim.camera.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void showsTheVersion() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);

        assertEquals("Version 1.2", ((TextView) activity.findViewById(R.id.versionTextView)).getText().toString());
    }
}
