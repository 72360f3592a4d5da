package com.dorrazo.name;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dorrazo.name";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "scyb";
  public static final int VERSION_CODE = 112;
  public static final String VERSION_NAME = "1.1.2";
  public static final String HTTP_BASE_URL = "https://service.example:99/carp";
  public static final String WEB_BASE_URL = "https://service.example:92";
  public static final String UPDATE_SERVER = "http://service.example:91/real-name";
}
