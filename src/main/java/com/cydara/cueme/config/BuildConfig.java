package com.cydara.cueme.config;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cydara.cueme.config";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prod";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final boolean ENABLE_LOGCAT_DEBUG = false;
  public static final boolean ENABLE_WEBVIEW_DEBUG = false;
  public static final String DM_SERVER_URL = "https://mobile-portal.example/MobileDMWeb/dmserver";
  public static final String DM_SERVER_DELAY_MESSAGE = "ACME ASSIST seems to be taking longer than usual. Thank you for your patience.";
  public static final String FILE_PROVIDER_PATH = "com.chubb.na.prsautocard.fileprovider";
  public static final String NOTIFICATION_SENDER_ID = "YOUR_FCM_SENDER_ID";
}
