/*
 * Boolean setting backed by SharedPreferences through SettingsProvider, with an in-memory cache.
 * The first getValue reads storage and later reads return the cache. setValue updates storage and
 * cache together. Subclasses only supply the key and the default.
 */
package ru.jalderel.pilot.bim.camera.settings.preferences;

import android.content.Context;

import ru.jalderel.pilot.bim.camera.settings.SettingsProvider;

/**
 * Логическая настройка
 */
public abstract class BooleanPreference implements IBooleanPreference {

    private final String preferenceKey;
    private final boolean defaultValue;

    /**
     * Boxed so that null can mean "not yet read"; once loaded it is never reset to null.
     */
    private Boolean value;

    protected BooleanPreference(String preferenceKey, boolean defaultValue) {
        this.preferenceKey = preferenceKey;
        this.defaultValue = defaultValue;
    }

    @Override
    public String getPreferenceKey() {
        return preferenceKey;
    }

    @Override
    public boolean getDefaultValue() {
        return defaultValue;
    }

    @Override
    public boolean getValue(Context context) {
        if (value == null) {
            value = SettingsProvider.getBooleanPreferenceValue(context, this);
        }
        // Auto-unboxed; it is non-null here because the branch above filled it.
        return value;
    }

    @Override
    public void setValue(Context context, boolean newValue) {
        // getValue reads the stored value if nothing has yet; an unchanged value skips the write.
        if (getValue(context) != newValue) {
            SettingsProvider.setBooleanPreferenceValue(context, this, newValue);
            value = newValue;
        }
    }
}
