package com.kg.sdk.push;

public final class BuildConfig {
  public static final String SDK_NAME = "sdk-push";
  public static final String SDK_VERSION = "1.0.0";
  public static final String GCID = "";
}
