/*
 * Checks that ShutterSoundPreference reads true until something is written, and that a written
 * value is seen by a fresh instance, so the value lives in storage rather than in the object.
 */
package ru.jalderel.pilot.bim.camera.settings.preferences;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BooleanPreferenceTest {

    @Test
    public void theDefaultHoldsUntilAStoredValueThatOutlivesItsWriter() {
        Context context = RuntimeEnvironment.getApplication();
        ShutterSoundPreference writer = new ShutterSoundPreference(context);
        assertTrue(writer.getValue(context));

        writer.setValue(context, false);

        // A new instance, so the false can only come from storage.
        assertFalse(new ShutterSoundPreference(context).getValue(context));
    }

    @Test
    public void aValueSetBeforeAnyReadIsStored() {
        Context context = RuntimeEnvironment.getApplication();

        // setValue before any getValue must still store.
        new ShutterSoundPreference(context).setValue(context, false);

        assertFalse(new ShutterSoundPreference(context).getValue(context));
    }
}
