package kg.sdk.obterex_account.res_std;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "kg.sdk.obterex_account.res_std";
  public static final String BUILD_TYPE = "release";
  public static final String SDK_NAME = "obterex-account-res-std";
  public static final String SDK_VERSION = "24.8.0";
  public static final String BUILD_TIME = "2024.06.17-15.00.17";
  public static final String GCID = "b9dfd59a691b9ce911b4426281ab2ee4601e7a3a";
}
