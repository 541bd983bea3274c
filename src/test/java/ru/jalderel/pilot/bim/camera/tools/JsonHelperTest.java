/*
 * Checks the JSON built from photo metadata and camera data: fixed key order, doubles with six
 * decimals, orientation and timestamps as integers.
 */
package ru.jalderel.pilot.bim.camera.tools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import ru.jalderel.pilot.bim.camera.data.CameraData;
import ru.jalderel.pilot.bim.camera.data.LocationData;
import ru.jalderel.pilot.bim.camera.data.OrientationData;
import ru.jalderel.pilot.bim.camera.data.PhotoMetadata;

public class JsonHelperTest {

    @Test
    public void anUnknownVerticalAccuracyIsWrittenAsZero() {
        // The null fifth LocationData argument is the vertical accuracy, which comes out as
        // 0.000000; CameraData(4, 1, 0.5) gives focal length and the two view angles.
        PhotoMetadata metadata = new PhotoMetadata(new OrientationData(1.25, -0.5, 0.75, 90, 7),
                new LocationData(55.5, -37.25, 150, 4.5f, null, 8));

        assertEquals("{\"azimuth\":1.250000,\"pitch\":-0.500000,\"roll\":0.750000,\"orientation\":90,"
                        + "\"orientationTimestamp\":7,\"latitude\":55.500000,\"longitude\":-37.250000,"
                        + "\"altitude\":150.000000,\"horizontalAccuracy\":4.500000,\"verticalAccuracy\":0.000000,"
                        + "\"locationTimestamp\":8,\"focalLength\":4.000000,\"horizontalViewAngle\":1.000000,"
                        + "\"verticalViewAngle\":0.500000}",
                JsonHelper.getJsonForPhotoMetadata(metadata, new CameraData(4, 1, 0.5)));
    }
}
