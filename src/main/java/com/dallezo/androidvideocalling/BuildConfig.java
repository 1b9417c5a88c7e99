package com.dallezo.androidvideocalling;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.dallezo.androidvideocalling";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "conx";
  public static final int VERSION_CODE = 602000027;
  public static final String VERSION_NAME = "6.2.0.27";
  // Fields from build type: release
  public static final String DEFAULT_HOST_URI = "videocalling.example";
}
