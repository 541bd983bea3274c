/*
 * Builds the metadata JSON for a photo by hand with String.format: one flat object of fourteen
 * numeric fields taken from the orientation, location and camera data.
 */
package ru.jalderel.pilot.bim.camera.tools;

import java.util.Locale;

import ru.jalderel.pilot.bim.camera.data.CameraData;
import ru.jalderel.pilot.bim.camera.data.PhotoMetadata;

public class JsonHelper {

    /**
     * Возвращает JSON строку с метаданными
     *
     * @param photoMetadata
     * Метаданные фото
     * @param cameraData
     * Данные камеры
     * @return
     * Строка JSON со всеми данными в формате "ключ" : "значение"
     */
    public static String getJsonForPhotoMetadata(PhotoMetadata photoMetadata, CameraData cameraData) {
        // Locale.ENGLISH keeps the decimal point a period, so a comma-decimal locale cannot break
        // the JSON. %f prints six decimals, so 55.7 becomes 55.700000. A null vertical accuracy is
        // written as 0. A null orientation or location object, or null camera data, throws a
        // NullPointerException.
        return String.format(Locale.ENGLISH,
                "{\"azimuth\":%f,\"pitch\":%f,\"roll\":%f,\"orientation\":%d,\"orientationTimestamp\":%d,\"latitude\":%f,\"longitude\":%f,\"altitude\":%f,\"horizontalAccuracy\":%f,\"verticalAccuracy\":%f,\"locationTimestamp\":%d,\"focalLength\":%f,\"horizontalViewAngle\":%f,\"verticalViewAngle\":%f}",
                photoMetadata.getOrientationData().getAzimuth(),
                photoMetadata.getOrientationData().getPitch(),
                photoMetadata.getOrientationData().getRoll(),
                photoMetadata.getOrientationData().getOrientation(),
                photoMetadata.getOrientationData().getTimestamp(),
                photoMetadata.getLocationData().getLatitude(),
                photoMetadata.getLocationData().getLongitude(),
                photoMetadata.getLocationData().getAltitude(),
                photoMetadata.getLocationData().getHorizontalAccuracy(),
                photoMetadata.getLocationData().getVerticalAccuracy() == null ? 0 : photoMetadata.getLocationData().getVerticalAccuracy(),
                photoMetadata.getLocationData().getTimestamp(),
                cameraData.getFocalLength(),
                cameraData.getHorizontalViewAngle(),
                cameraData.getVerticalViewAngle());
    }
}
