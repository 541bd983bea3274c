package ru.jalderel.pilot.bim.camera.settings.preferences;

import android.content.Context;

public interface IBooleanPreference extends IPreference {
    /**
     * Значение настройки по умолчанию
     *
     * @return
     * Значение настройки по умолчанию
     */
    boolean getDefaultValue();

    /**
     * BooleanPreference returns the stored value, or getDefaultValue() when none is stored.
     */
    boolean getValue(Context context);

    void setValue(Context context, boolean value);
}
