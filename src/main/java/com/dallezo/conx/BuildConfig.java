package com.dallezo.conx;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.dallezo.conx";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "conx";
  public static final int VERSION_CODE = 602000027;
  public static final String VERSION_NAME = "6.2.0.27";
}
