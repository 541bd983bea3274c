/*
 * Vibration-response setting whose key and default come from resources. SettingsActivity binds it
 * to the vibration response switch.
 */
package ru.jalderel.pilot.bim.camera.settings.preferences;

import android.content.Context;

import ru.jalderel.pilot.bim.camera.R;

/**
 * Настройка обратной связи при помощи виброотклика
 */
public class VibrationResponsePreference extends BooleanPreference {

    public VibrationResponsePreference(Context context) {
        super(context.getString(R.string.vibration_response_preference_name),
                context.getResources().getBoolean(R.bool.vibration_feedback_preference_default_value));
    }
}
