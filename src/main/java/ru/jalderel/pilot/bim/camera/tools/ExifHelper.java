package ru.jalderel.pilot.bim.camera.tools;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import ru.jalderel.pilot.bim.camera.data.CameraData;
import ru.jalderel.pilot.bim.camera.data.PhotoMetadata;

public class ExifHelper {

    /**
     * Nothing is written unless every step succeeds: saveAttributes runs last, and any exception,
     * such as from a null location, leaves the file unchanged and is passed on as an IOException.
     */
    public static void writeMetadataToPhoto(File photoFile, PhotoMetadata photoMetadata, CameraData cameraData, String appName) throws IOException {
        try {
            ExifInterface exif = new ExifInterface(photoFile);

            // Запись названия приложения, которое сохранило фото
            exif.setAttribute(ExifInterface.TAG_SOFTWARE, appName);

            // Запись JSON-строки с метаданными в пользовательское поле
            exif.setAttribute(ExifInterface.TAG_USER_COMMENT, JsonHelper.getJsonForPhotoMetadata(photoMetadata, cameraData));

            // Запись широты в поле GPSLatitude
            String latitude = LocationHelper.getRationalString(photoMetadata.getLocationData().getLatitude());
            // Coordinates are stored unsigned as degrees, minutes and seconds; the sign goes only
            // into the Ref tag that follows.
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, latitude);

            // Запись соответствующего маркера (N/S) в поле GPSLatitudeRef
            String latitudeRef = LocationHelper.getLatitudeRef(photoMetadata.getLocationData().getLatitude());
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, latitudeRef);

            // Запись долготы в поле GPSLongitude
            String longitude = LocationHelper.getRationalString(photoMetadata.getLocationData().getLongitude());
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, longitude);

            // Запись соответствующего маркера (E/W) в поле GPSLongitudeRef
            String longitudeRef = LocationHelper.getLongitudeRef(photoMetadata.getLocationData().getLongitude());
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, longitudeRef);

            // Запись высоты в поле GPSAltitude
            String altitude = ExifHelper.convertDecimalToFraction(Math.abs(photoMetadata.getLocationData().getAltitude()));
            // The altitude is stored unsigned; GPSAltitudeRef 1 marks one below sea level.
            exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE, altitude);
            exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, photoMetadata.getLocationData().getAltitude() < 0 ? "1" : "0");

            exif.saveAttributes();
        } catch (Exception exception) {
            throw new IOException(exception);
        }
    }

    /**
     * Конвертирует десятичное значение в строковое представление дроби
     *
     * @param decimal
     * Десятичное значение
     * @return
     * Строковое представление дроби
     */
    private static String convertDecimalToFraction(double decimal) {
        // The loop stops once the convergent is within a millionth of the value, relative to its
        // size.
        double error = 0.000001; // margin of error
        // Negative input recurses on the magnitude and prefixes "-".
        if (decimal < 0) {
            return "-" + convertDecimalToFraction(-decimal);
        } else {
            double n = decimal;
            double previousNumerator = 0;
            double previousDenominator = 1;
            double numerator = 1;
            double denominator = 0;
            double a;
            double fraction;
            // Continued-fraction convergents: 1.5 yields 1/1, then 3/2, and returns
            // "3.000000/2.000000". Zero stops after one pass with "0.000000/1.000000".
            do {
                a = Math.floor(n);
                double tempNumerator = numerator;
                numerator = a * numerator + previousNumerator;
                previousNumerator = tempNumerator;

                double tempDenominator = denominator;
                denominator = a * denominator + previousDenominator;
                previousDenominator = tempDenominator;

                n = 1 / (n - a);
                fraction = numerator / denominator;
            } while (Math.abs(decimal - fraction) > decimal * error);

            // Locale.ENGLISH keeps a period as the decimal mark regardless of device locale.
            return String.format(Locale.ENGLISH,"%f/%f", numerator, denominator);
        }
    }
}
