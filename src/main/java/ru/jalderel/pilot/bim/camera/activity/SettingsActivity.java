/*
 * Settings screen showing the installed version name and three switches bound to the
 * max-brightness, shutter-sound and vibration-response preferences. Each switch starts from the
 * stored value. On toggle it passes the new value to updateBooleanPreference, which stores it and
 * then reapplies the settings, so a brightness change takes effect on this screen at once.
 */
package ru.jalderel.pilot.bim.camera.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import ru.jalderel.pilot.bim.camera.R;
import ru.jalderel.pilot.bim.camera.settings.preferences.IBooleanPreference;

public final class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        // Applied at creation so the screen opens with the stored brightness choice.
        loadAndApplySettings();

        // Stays null if the package lookup throws, and is passed to the version format as is.
        String versionName = null;
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        TextView versionTextView = findViewById(R.id.versionTextView);
        versionTextView.setText(String.format(getString(R.string.version_string_format), versionName));

        SwitchCompat maxBrightnessSwitch = findViewById(R.id.maxBrightnessSwitch);
        // The checked state is set before the listener is attached, so the initial value does not
        // cause a write.
        maxBrightnessSwitch
                .setChecked(getApplicationSettings()
                        .getMaxBrightnessPreference()
                        .getValue(this));
        maxBrightnessSwitch.setOnCheckedChangeListener((buttonView, isChecked) ->
                updateBooleanPreference(getApplicationSettings().getMaxBrightnessPreference(), isChecked));

        SwitchCompat shutterSoundSwitch = findViewById(R.id.shutterSoundSwitch);
        shutterSoundSwitch
                .setChecked(getApplicationSettings()
                        .getShutterSoundPreference()
                        .getValue(this));
        shutterSoundSwitch.setOnCheckedChangeListener((buttonView, isChecked) ->
                updateBooleanPreference(getApplicationSettings().getShutterSoundPreference(), isChecked));

        SwitchCompat vibrationResponseSwitch = findViewById(R.id.vibrationResponseSwitch);
        vibrationResponseSwitch.setChecked(getApplicationSettings().getVibrationResponsePreference().getValue(this));
        vibrationResponseSwitch.setOnCheckedChangeListener((buttonView, isChecked) ->
                updateBooleanPreference(getApplicationSettings().getVibrationResponsePreference(), isChecked));
    }

    /**
     * The value is stored first and then reapplied, so loadAndApplySettings reads the new value
     * from the preference's updated cache.
     */
    private void updateBooleanPreference(final IBooleanPreference booleanPreference, final boolean newValue) {
        booleanPreference.setValue(this, newValue);
        loadAndApplySettings();
    }
}
