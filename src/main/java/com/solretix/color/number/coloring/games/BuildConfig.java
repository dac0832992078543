package com.solretix.color.number.coloring.games;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.solretix.color.number.coloring.games";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 50008;
  public static final String VERSION_NAME = "5.0.8";
}
