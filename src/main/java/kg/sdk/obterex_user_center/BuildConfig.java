package kg.sdk.obterex_user_center;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "kg.sdk.obterex_user_center";
  public static final String BUILD_TYPE = "release";
  public static final String SDK_NAME = "user-center-wrapper";
  public static final String SDK_VERSION = "24.8.0";
  public static final String BUILD_TIME = "2024.06.17-17.16.15";
  public static final String GCID = "a5815f88ffee940cc3847d0751c414df78bb632d";
}
