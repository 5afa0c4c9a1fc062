package com.qualetro.awr_pulse;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.qualetro.awr_pulse.free";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "freeConfig";
  public static final int VERSION_CODE = 5;
  public static final String VERSION_NAME = "5.0free";
}
