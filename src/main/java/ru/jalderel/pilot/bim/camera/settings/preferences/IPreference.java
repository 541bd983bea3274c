package ru.jalderel.pilot.bim.camera.settings.preferences;

/**
 * The key names the SharedPreferences entry, so each preference needs a distinct one.
 */
public interface IPreference {
    /**
     * Ключ настройки
     *
     * @return
     * Ключ настройки
     */
    String getPreferenceKey();
}
