/*
 * Process-wide holder of the three boolean preferences. getSettings builds one instance on its
 * first call and returns that same instance afterwards, so every activity shares the same
 * preference objects and their cached values.
 */
package ru.jalderel.pilot.bim.camera.settings;

import android.content.Context;

import ru.jalderel.pilot.bim.camera.settings.preferences.MaxBrightnessPreference;
import ru.jalderel.pilot.bim.camera.settings.preferences.ShutterSoundPreference;
import ru.jalderel.pilot.bim.camera.settings.preferences.VibrationResponsePreference;

/**
 * Настройки приложения
 */
public class ApplicationSettings {

    /**
     * Created by getSettings on first use and kept in this static field from then on.
     */
    private static ApplicationSettings applicationSettings;

    private final MaxBrightnessPreference maxBrightnessPreference;
    private final ShutterSoundPreference shutterSoundPreference;
    private final VibrationResponsePreference vibrationResponsePreference;

    /**
     * Only the context of the first call is used to build the preferences; contexts passed in
     * later calls are ignored.
     */
    public static ApplicationSettings getSettings(Context context) {
        if (applicationSettings == null) {
            applicationSettings = new ApplicationSettings(context);
        }
        return applicationSettings;
    }

    /**
     * Each preference reads its key and its default value from the resources of this context.
     */
    private ApplicationSettings(Context context) {
        maxBrightnessPreference = new MaxBrightnessPreference(context);
        shutterSoundPreference = new ShutterSoundPreference(context);
        vibrationResponsePreference = new VibrationResponsePreference(context);
    }

    public MaxBrightnessPreference getMaxBrightnessPreference() {
        return maxBrightnessPreference;
    }

    public ShutterSoundPreference getShutterSoundPreference() {
        return shutterSoundPreference;
    }

    public VibrationResponsePreference getVibrationResponsePreference() {
        return vibrationResponsePreference;
    }
}
