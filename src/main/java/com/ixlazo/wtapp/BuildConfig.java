package com.ixlazo.wtapp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.ixlazo.wtapp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "pro";
  public static final int VERSION_CODE = 508010;
  public static final String VERSION_NAME = "5.8.1";
  public static final String ANDROID_APP_URL = "http://a.app.qq.com/o/simple.jsp?pkgname=com.ixlazo.wtapp";
  public static final String API_URL = "https://api.sample-host.example/";
  public static final String APP_NAME = "掌上微试";
  public static final String APP_VERSION = "5.8.1";
  public static final String APP_VERSION_CODE = "508010";
  public static final String IOS_APP_URL = "itms-apps://itunes.apple.com/cn/app/idYOUR_APP_ID?mt=8";
  public static final String IOS_BUILD_NUM = "1";
  public static final String IsDisplayRank = "true";
  public static final String PRIVATE_DEPLOY = "0";
  public static final String SHARE_APP_ID = "YOUR_SHARE_APP_ID";
}
