package ru.jalderel.pilot.bim.camera.settings;

import android.content.Context;
import android.content.SharedPreferences;

import ru.jalderel.pilot.bim.camera.R;
import ru.jalderel.pilot.bim.camera.settings.preferences.IBooleanPreference;

public class SettingsProvider {

    /**
     * Получение значения логической настройки
     *
     * @param context
     * Контекст
     * @param preference
     * Настройка
     * @return
     * Значение настройки
     */
    public static boolean getBooleanPreferenceValue(Context context, IBooleanPreference preference) {
        // A key that was never written returns the preference's resource default.
        return getSharedPreferences(context).getBoolean(preference.getPreferenceKey(), preference.getDefaultValue());
    }

    /**
     * Установка значения настройки
     *
     * @param context
     * Контекст
     * @param preference
     * Настройка
     * @param sourceValue
     * Новое значение настройки
     */
    public static void setBooleanPreferenceValue(Context context, IBooleanPreference preference, boolean sourceValue) {
        SharedPreferences prefs = getSharedPreferences(context);
        SharedPreferences.Editor editor =  prefs.edit();
        editor.putBoolean(preference.getPreferenceKey(), sourceValue);
        // apply() updates the in-memory store at once and writes to disk in the background, so a
        // read right after sees the new value.
        editor.apply();
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        // All settings share one file named by R.string.settings_key, private to this app.
        return context.getSharedPreferences(
                context.getString(R.string.settings_key),
                Context.MODE_PRIVATE);
    }
}
