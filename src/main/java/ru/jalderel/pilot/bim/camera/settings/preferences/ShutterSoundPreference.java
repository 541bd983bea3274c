/*
 * Shutter-sound setting whose key and default value come from the string and bool resources of the
 * given context.
 */
package ru.jalderel.pilot.bim.camera.settings.preferences;

import android.content.Context;

import ru.jalderel.pilot.bim.camera.R;

/**
 * Настройка звука затвора
 */
public class ShutterSoundPreference extends BooleanPreference {

    public ShutterSoundPreference(Context context) {
        super(context.getString(R.string.shutter_sound_preference_name),
                context.getResources().getBoolean(R.bool.shutter_sound_preference_default_value));
    }
}
