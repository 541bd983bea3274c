/*
 * Pairs the orientation and location readings for one photo. JsonHelper reads both parts without
 * null checks, so neither part may be null there.
 */
package ru.jalderel.pilot.bim.camera.data;

/**
 * Метаданные фото
 */
public class PhotoMetadata {
    private final OrientationData orientationData;
    private final LocationData locationData;

    public PhotoMetadata(OrientationData orientationData, LocationData locationData) {
        this.orientationData = orientationData;
        this.locationData = locationData;
    }

    public OrientationData getOrientationData() {
        return orientationData;
    }

    public LocationData getLocationData() {
        return locationData;
    }
}
