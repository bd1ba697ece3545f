package com.belberio.equalizerplus;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.belberio.equalizerplusforandroidpro";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "androidPro";
    public static final int VERSION_CODE = 26;
    public static final String VERSION_NAME = "1.1.4";
    @Deprecated
    public static final String PACKAGE_NAME = "com.belberio.equalizerplusforandroidpro";
}
