/*
 * Checks decimal degrees turned into EXIF degree/minute/second rationals and display strings, both
 * unsigned, with the sign in hemisphere letters.
 */
package ru.jalderel.pilot.bim.camera.tools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Locale;

public class LocationHelperTest {

    @Test
    public void coordinatesAreUnsignedDegreesMinutesAndSeconds() {
        // 0.7578125 × 60 = 45.46875, so 45 minutes; 0.46875 × 60 = 28.125 seconds, so 28125/1000.
        assertEquals("55/1,45/1,28125/1000", LocationHelper.getRationalString(55.7578125));
        assertEquals("33/1,56/1,15000/1000", LocationHelper.getRationalString(-33.9375));

        Locale locale = Locale.getDefault();
        // US locale so the seconds use a decimal point.
        Locale.setDefault(Locale.US);
        try {
            assertEquals("55°45'28.1\"", LocationHelper.getFormattedString(55.7578125));
            // Degrees are padded to two digits and the sign dropped.
            assertEquals("05°15'0.0\"", LocationHelper.getFormattedString(-5.25));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void theSignGoesIntoTheRefs() {
        // Zero counts as north.
        assertEquals("N", LocationHelper.getLatitudeRef(0));
        assertEquals("S", LocationHelper.getLatitudeRef(-33.9));
        assertEquals("E", LocationHelper.getLongitudeRef(151.2));
        assertEquals("W", LocationHelper.getLongitudeRef(-0.1));
    }
}
