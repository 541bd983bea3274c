package ru.jalderel.pilot.bim.camera;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final String APPLICATION_ID = "ru.jalderel.pilot.bim.camera";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.2";
  public static final int VERSION_CODE = 4;
  public static final boolean DEBUG = false;
}
