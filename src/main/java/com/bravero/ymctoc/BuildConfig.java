package com.bravero.ymctoc;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.bravero.ymctoc";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "channelDefault";
  public static final int VERSION_CODE = Integer.parseInt("386");
  public static final String VERSION_NAME = "3.8.6";
}
