/*
 * Immutable snapshot of device orientation at capture: azimuth, pitch and roll angles, an integer
 * camera orientation and the time of the reading. JsonHelper writes each field to the metadata
 * JSON, the angles with %f and the integer and timestamp with %d.
 */
package ru.jalderel.pilot.bim.camera.data;

/**
 * Данные ориентации
 */
public class OrientationData {

    /**
     * Угол азимута
     */
    private final double azimuth;

    /**
     * Угол тангажа
     */
    private final double pitch;

    /**
     * Угол крена
     */
    private final double roll;

    /**
     * Ориентация камеры
     */
    private final int orientation;

    /**
     * Время срабатывания
     */
    private final long timestamp;

    /**
     * Values are stored unchecked, and no angle normalisation is done.
     */
    public OrientationData(double azimuth, double pitch, double roll, int orientation, long timestamp) {
        this.azimuth = azimuth;
        this.pitch = pitch;
        this.roll = roll;
        this.orientation = orientation;
        this.timestamp = timestamp;
    }

    public double getAzimuth() {
        return azimuth;
    }

    public double getPitch() {
        return pitch;
    }

    public double getRoll() {
        return roll;
    }

    public int getOrientation() {
        return orientation;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
