package com.pelmeren.marketplace;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pelmeren.marketplace";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "3.3.7";
  public static final int VERSION_CODE = 2024022601;
}
