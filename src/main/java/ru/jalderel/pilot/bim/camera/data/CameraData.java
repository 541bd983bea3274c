/*
 * Immutable holder for the camera's focal length and its horizontal and vertical view angles, set
 * once in the constructor. JsonHelper copies all three values into the photo's metadata JSON.
 */
package ru.jalderel.pilot.bim.camera.data;

/**
 * Параметры камеры
 */
public class CameraData {

    private final double focalLength;
    private final double horizontalViewAngle;
    private final double verticalViewAngle;

    /**
     * Values are stored as given, with no range checks or unit conversion.
     */
    public CameraData(double focalLength, double horizontalViewAngle, double verticalViewAngle) {
        this.focalLength = focalLength;
        this.horizontalViewAngle = horizontalViewAngle;
        this.verticalViewAngle = verticalViewAngle;
    }

    /**
     * Фокусное расстояние камеры
     * @return
     */
    public double getFocalLength() {
        return focalLength;
    }

    /**
     * Горизонтальный угол обзора
     * @return
     */
    public double getHorizontalViewAngle() {
        return horizontalViewAngle;
    }

    /**
     * Вертикальный угол обзора
     * @return
     */
    public double getVerticalViewAngle() {
        return verticalViewAngle;
    }
}
