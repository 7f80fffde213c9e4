package kg.sdk.help_center;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "kg.sdk.help_center";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ss";
  public static final String SDK_NAME = "sdk-help-center";
  public static final String SDK_VERSION = "24.8.2";
  public static final String FPX_VERSION = "24.8.0";
  public static final String BUILD_TIME = "2024.07.22-11.27.08";
  public static final String GCID = "2c94cbd8568427cd86c4041969118f0afb3666c4";
}
