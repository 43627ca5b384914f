package com.zalneza.form.photomaker;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zalneza.form.photomaker";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "activity";
  public static final String VERSION_NAME = "2.0";
  // Fields from default config.
  public static final int RequestMode = 1;
  public static final int VERSION_CODE = 23;
}
