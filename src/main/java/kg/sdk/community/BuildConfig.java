package kg.sdk.community;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "kg.sdk.community";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ss";
  public static final String SDK_NAME = "sdk-community";
  public static final String SDK_VERSION = "24.8.0";
  public static final String FPX_VERSION = "24.9.0";
  public static final String BUILD_TIME = "2024.07.12-12.08.14";
  public static final String GCID = "5c70b8a93e119ff2dc4f28c5f377c2420c387e9a";
}
