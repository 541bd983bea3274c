package ru.jalderel.pilot.bim.camera.activity;

import java.lang.reflect.Field;

import ru.jalderel.pilot.bim.camera.settings.ApplicationSettings;

/**
 * Each test stands for a new start of the app, while Robolectric keeps static fields from one
 * test to the next: this drops the process-wide settings that an earlier test cached.
 */
final class FreshSettings {
    static void forget() throws Exception {
        Field cached = ApplicationSettings.class.getDeclaredField("applicationSettings");
        cached.setAccessible(true);
        cached.set(null, null);
    }
}
