package com.taldavik.account;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.taldavik.account";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "21.8.1.73";
  public static final int VERSION_CODE = 218173;
}
