/*
 * Writes a blank JPEG, stamps it through ExifHelper.writeMetadataToPhoto with fixed location and
 * camera data, then reads the tags back with ExifInterface to check how altitude, software and GPS
 * coordinates are encoded.
 */
package ru.jalderel.pilot.bim.camera.tools;

import static org.junit.Assert.assertEquals;

import androidx.exifinterface.media.ExifInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import ru.jalderel.pilot.bim.camera.data.CameraData;
import ru.jalderel.pilot.bim.camera.data.LocationData;
import ru.jalderel.pilot.bim.camera.data.OrientationData;
import ru.jalderel.pilot.bim.camera.data.PhotoMetadata;

@RunWith(RobolectricTestRunner.class)
public class ExifHelperTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void altitudeIsWrittenAsItsSimplestFraction() throws Exception {
        // 1.5 must come out reduced as 3/2, not as a scaled form such as 15/10.
        assertEquals("3/2", writeWithAltitude(1.5).getAttribute(ExifInterface.TAG_GPS_ALTITUDE));
        // Zero leaves no margin of error: the first convergent must match exactly.
        assertEquals("0/1", writeWithAltitude(0).getAttribute(ExifInterface.TAG_GPS_ALTITUDE));
    }

    @Test
    public void aNegativeAltitudeStillLeavesTheOtherTagsWritten() throws Exception {
        // The altitude goes in unsigned, with its sign in GPSAltitudeRef.
        ExifInterface exif = writeWithAltitude(-1.5);

        // The software tag is the last argument passed to writeMetadataToPhoto.
        assertEquals("app 1.2", exif.getAttribute(ExifInterface.TAG_SOFTWARE));
        // Latitude 10.5 gives 10 degrees and 0.5 × 60 = 30 minutes, with seconds in thousandths.
        assertEquals("10/1,30/1,0/1000", exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
        assertEquals("20/1,0/1,0/1000", exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE));
    }

    private ExifInterface writeWithAltitude(double altitude) throws Exception {
        File photo = folder.newFile();
        // A real 8x8 JPEG so ExifInterface has an image to write tags into and read back.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        PhotoMetadata metadata = new PhotoMetadata(new OrientationData(0, 0, 0, 0, 0),
                new LocationData(10.5, 20, altitude, 1, null, 0));
        ExifHelper.writeMetadataToPhoto(photo, metadata, new CameraData(4, 1, 1), "app 1.2");
        return new ExifInterface(photo);
    }
}
