package kg.sdk.obterex_account;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "kg.sdk.obterex_account";
  public static final String BUILD_TYPE = "release";
  public static final String SDK_NAME = "obterex-account";
  public static final String SDK_VERSION = "24.8.1";
  public static final String BUILD_TIME = "2024.06.17-14.59.06";
  public static final String GCID = "b9dfd59a691b9ce911b4426281ab2ee4601e7a3a";
}
