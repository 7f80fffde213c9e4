package kg.sdk.payment.google;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "kg.sdk.payment.google";
  public static final String BUILD_TYPE = "release";
  public static final String SDK_NAME = "sdk-payment-google";
  public static final String SDK_VERSION = "24.9.0";
  public static final String FPX_VERSION = "24.9.0";
  public static final String BUILD_TIME = "2024.07.12-11.55.02";
  public static final String GCID = "13d6978829772b8d08e6eacaeaf149ea7925f03a";
}
