/*
 * Immutable record of one location reading. It holds latitude and longitude in degrees, altitude
 * in metres, horizontal accuracy, an optional vertical accuracy and the reading's time. The
 * constructor sets every field once, and the getters only read them.
 */
package ru.jalderel.pilot.bim.camera.data;

/**
 * Данные местоположения
 */
public class LocationData {

    /**
     * Широта в градусах
     */
    private final double latitude;

    /**
     * Долгота в градусах
     */
    private final double longitude;

    /**
     * Высота в метрах
     */
    private final double altitude;

    /**
     * Горизонтальная точность в метрах
     */
    private final float horizontalAccuracy;

    /**
     * Вертикальная точность в метрах, null если неизвестна
     */
    private final Float verticalAccuracy;

    /**
     * Время определения местоположения
     */
    private final long timestamp;

    /**
     * Stores the values as given, with no range checks. verticalAccuracy may be null when the
     * source reports no vertical accuracy.
     */
    public LocationData(double latitude, double longitude, double altitude, float horizontalAccuracy,
                        Float verticalAccuracy, long timestamp) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.horizontalAccuracy = horizontalAccuracy;
        this.verticalAccuracy = verticalAccuracy;
        this.timestamp = timestamp;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public float getHorizontalAccuracy() {
        return horizontalAccuracy;
    }

    /**
     * Boxed so that null can mean unknown. Check for null before unboxing, or a
     * NullPointerException follows.
     */
    public Float getVerticalAccuracy() {
        return verticalAccuracy;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
