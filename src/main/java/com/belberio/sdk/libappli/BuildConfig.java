package com.belberio.sdk.libappli;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.belberio.sdk.libappli";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "0.0.4";
  @Deprecated
  public static final String PACKAGE_NAME = "com.belberio.sdk.libappli";
}
