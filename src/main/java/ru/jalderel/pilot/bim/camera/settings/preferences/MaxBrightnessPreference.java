/*
 * Max-brightness setting whose key and default come from string and bool resources. When it is
 * true, BaseActivity forces full window brightness.
 */
package ru.jalderel.pilot.bim.camera.settings.preferences;

import android.content.Context;

import ru.jalderel.pilot.bim.camera.R;

/**
 * Настройка максимальной яркости экрана
 */
public class MaxBrightnessPreference extends BooleanPreference {

    public MaxBrightnessPreference(Context context) {
        super(context.getString(R.string.max_brightness_preference_name),
                context.getResources().getBoolean(R.bool.max_bright_preference_default_value));
    }
}
