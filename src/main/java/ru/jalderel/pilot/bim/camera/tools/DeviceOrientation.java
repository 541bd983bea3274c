package ru.jalderel.pilot.bim.camera.tools;

/**
 * Ориентация устройства, кратная 90 градусам
 */
public enum DeviceOrientation {
    ORIENTATION_0(0),
    ORIENTATION_90(90),
    ORIENTATION_180(180),
    ORIENTATION_270(270);

    private final int value;

    DeviceOrientation(int value) {
        this.value = value;
    }

    /**
     * Угол поворота в градусах
     * @return
     * 0, 90, 180 или 270
     */
    public int getValue() {
        return value;
    }
}
