package com.dorrezo.mapler.sea;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dorrezo.mapler.sea";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "google_102781_101Product";
  public static final String FLAVOR_channel = "google_102781_101";
  public static final String FLAVOR_gm = "product";
  public static final int VERSION_CODE = 9;
  public static final String VERSION_NAME = "1.0.9";
}
