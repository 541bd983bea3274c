/*
 * Applies stored settings to the current window: the shared settings object is fetched once and
 * cached, and its max-brightness flag decides whether window brightness is forced to full or
 * handed back to the system. SettingsActivity calls loadAndApplySettings after setting its content
 * and again after every preference change.
 */
package ru.jalderel.pilot.bim.camera.activity;

import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import ru.jalderel.pilot.bim.camera.settings.ApplicationSettings;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Stays null until getApplicationSettings first runs, then holds the shared instance.
     */
    private ApplicationSettings applicationSettings;

    /**
     * Установка значений настроек
     */
    public void loadAndApplySettings() {
        if (getApplicationSettings().getMaxBrightnessPreference().getValue(this)) {
            setScreenBrightnessOverride(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL);
        } else {
            setScreenBrightnessOverride(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
        }
    }

    /**
     * Получение настроек приложения
     * @return
     * Настройки приложения
     */
    protected ApplicationSettings getApplicationSettings() {
        if (applicationSettings == null) {
            applicationSettings = ApplicationSettings.getSettings(this);
        }
        return applicationSettings;
    }

    private void setScreenBrightnessOverride(float screenBrightness) {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Comparing first means setAttributes is called only when the brightness really changes.
        if (layoutParams.screenBrightness != screenBrightness) {
            layoutParams.screenBrightness = screenBrightness;
            getWindow().setAttributes(layoutParams);
        }
    }
}
