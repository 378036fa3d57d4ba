package com.cydara.cueme.config;

import com.datatheorem.android.trustkit.TrustKit;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONObject;

/**
 * Every getter builds a new Hashtable on each call, so callers can change the returned table
 * without affecting other callers. Hashtable rejects null keys and values, so each BuildConfig
 * constant put here must be non-null.
 */
public class CuemeConfigurator {
 private static String SSL_PROTOCOL = "TLSv1.2";
 /**
  * The argument is not read; the URL always comes from BuildConfig.DM_SERVER_URL.
  */
 public static String getDMServerUrl(JSONObject additionalParams) {
  return BuildConfig.DM_SERVER_URL;
 }

 public static java.util.Hashtable<String, String> getCuemeWorkbenchProperties() {
  java.util.Hashtable<String, String> workbenchProp = new java.util.Hashtable<String, String>();


  workbenchProp.put("MultiUserAuthentication", "true");

  /* Offline authentication and its interval, value in milliseconds */
  workbenchProp.put("offline.authentication", "true");
  // All values are stored as decimal strings. 300000 ms is 5 minutes.
  workbenchProp.put("offline.authentication.interval", "300000");
  workbenchProp.put("disable.component.updates", "true");
  workbenchProp.put("disable.resource.updates", "false");
  workbenchProp.put("disable.all.updates", "false");
  workbenchProp.put("notifications.poll.enable", "true");
 /* notification poll interval in milliseconds */
  workbenchProp.put("notifications.poll.interval", "300000");


  /* token validation interval */
  workbenchProp.put("tokenvalidation.interval", "1800000");

  workbenchProp.put("clearCache.onLogout", "true");
  workbenchProp.put("clearCache.onExit", "true");

  /* time for reporting container events to server in milli seconds */
  workbenchProp.put("report.events.waiting.time", "1000");

  //[Optimization]

  workbenchProp.put("container.optimization.extractPrepackageOnStartup", "true");
  workbenchProp.put("container.optimization.disableComponentStatusReporting", "true");
  workbenchProp.put("container.optimization.useTransactionsForWorkbenchDb", "true");
  workbenchProp.put("container.optimization.reAttemptOnPartialDownloadError", "true");
  // 15000 is stored as a string like every other value here, and read as milliseconds by the same
  // convention this is 15 seconds.
  workbenchProp.put("container.optimization.serverDelayLimit", "15000");
  workbenchProp.put("container.optimization.serverDelayMessage", BuildConfig.DM_SERVER_DELAY_MESSAGE);

  System.out.println("getCuemeWorkbenchProperties. success ");
  return workbenchProp;
 }

 public static java.util.Hashtable<String, String> getLogProperties() {
  java.util.Hashtable<String, String> logProp = new java.util.Hashtable<String, String>();

  /* log properties - log level, max file size for log, no. of files for log rotation and log push interval */
  logProp.put("log.level", "4");
  logProp.put("log.file.size", "1024");
  logProp.put("log.file.count", "3");
  // 60000 ms gives one upload per minute.
  logProp.put("log.upload.interval", "60000");
  logProp.put("log.package.root", "com.cydara");

  System.out.println("getLogProperties. success ");
  return logProp;
 }

 public static java.util.Hashtable<String, String> getMMIBrowserProperties() {
  java.util.Hashtable<String, String> mmiBrowserProp = new java.util.Hashtable<String, String>();

  /* set this property to false to not show Workbench's title bar in MMI Web App */
  mmiBrowserProp.put("workbench.titlebar.visible", "false");
  mmiBrowserProp.put("workbench.notificationbar.visible", "true");


  mmiBrowserProp.put("screenshot.enable", "true");

  /* set this property to Cookie name to enable only the mentioned/comma separated cookie names */
  mmiBrowserProp.put("security.cookie", "SMSESSION");

  /* enables the container splash screen */
  mmiBrowserProp.put("container.splash.enable", "true");

  /* If set to true then splash screen will appear during open CueMe for the 1st time */
  mmiBrowserProp.put("container.splash.startOnContainerLaunch", "true");

  /* If set to true then splash screen only once when app opens, hide on application's onResume */
  mmiBrowserProp.put("container.splash.stopOnAppLaunch", "false");

  /* [IMAGE | WEBVIEW(HTML5)] */
  mmiBrowserProp.put("container.splash.type", "webview");

  /* background color for splash screen */
  mmiBrowserProp.put("container.splash.backgroundColor", "#131417");

  /* to enable container events reporting to adobe analytics endpoint */
  mmiBrowserProp.put("container.analytics.enable", "false");

  /* adobe analytics configuration plug-in */
  mmiBrowserProp.put("container.analytics.plugin", "com.cydara.container.analytics.adobe.CuemeAnalyticsAgent");
  /* masks the application screen when in background on RECENT APPS click */
  mmiBrowserProp.put("container.security.maskApplicationScreenOnBackground", "true");


  // The matching socket factory is built by getSSLSocketFactoryWithSSLPinning below.
  mmiBrowserProp.put("container.security.enableSSLPinning" ,"true");

  mmiBrowserProp.put("container.security.cleartextTrafficPermitted", "false");
  /* encrypt app variables in memory nothing to do with db encryption */
  mmiBrowserProp.put("container.security.im.inmemory.encrypt", "true");
  /* only when you need to disable encryption for workbench db */
  mmiBrowserProp.put("disable.workbench.database.encryption", "false");
  /*only when you need to disable encryption for user app db */
  mmiBrowserProp.put("disable.application.database.encryption", "false");

  /* limit of simultaneously launched applications */
  mmiBrowserProp.put("multiple.applications.limit", "5");
  /* to allow running multiple instances of same application at a time. */
  mmiBrowserProp.put("workbench.multiple.applications", "false");
  /* to pause online and offline application on home press and resume on relaunch of container. */
  mmiBrowserProp.put("AppPauseSupported", "false");

  /* autdio recorder settings */
  mmiBrowserProp.put("recorder.encoding", "THREEGPP");//AMRNB, THREEGPP, AAC_ADTS
  // Recorder input is 8-bit, 8000 Hz, mono: 8 × 8000 × 1 = 64000 bit/s before encoding.
  mmiBrowserProp.put("recorder.bits", "8");
  mmiBrowserProp.put("recorder.rate", "8000");
  mmiBrowserProp.put("recorder.channel", "1");

  /* audio player setting for TS */
  mmiBrowserProp.put("tts.encoding", "PCM");
  // TTS playback is 16-bit PCM at 8000 Hz mono: 16 × 8000 × 1 = 128000 bit/s, which is 16000 bytes
  // per second of audio.
  mmiBrowserProp.put("tts.bits", "16");
  mmiBrowserProp.put("tts.rate", "8000");
  mmiBrowserProp.put("tts.channel", "1");

  /* dmserver connection and read timeouts */
  mmiBrowserProp.put("dmserver.timeout", "60000");
  // Connect and read timeouts are each 60 seconds, so one request can wait up to about two minutes
  // in total.
  mmiBrowserProp.put("dmserver.readTimeout", "60000");

  /* If true use BluetoothAdapter.getDefaultAdapter().getName() for deviceName */
  mmiBrowserProp.put("use.bluetooth.for.deviceName", "false");


  /* [Important] please add value of this entry context to match with your project */
  mmiBrowserProp.put("file.provider.authority", BuildConfig.FILE_PROVIDER_PATH);
  /* authority path corresponding to the file provider authority above */
  mmiBrowserProp.put("file.provider.authority.path", "sharefolder/");

  /* Notification Setup */
  /* Message Sender Id from Google APIs Manager for Notifications */
  mmiBrowserProp.put("notification.sender.id", BuildConfig.NOTIFICATION_SENDER_ID);
  /* If true use Name of the App instead of Title */
  mmiBrowserProp.put("notification.useAppLabelAsTitle", "false");

  /* Enabling FCM for push Notification. */
  mmiBrowserProp.put("notification.enableFCM","true");
  mmiBrowserProp.put("disable.application.backButton", "true");


  /* EVA/enrollment */
  /* If set to true Liveness check/detection will be performed and if false then it won't be performed. */
  mmiBrowserProp.put("eva.biometricauth.enrollment.liveness", "true");
  /* The value Of biometric passphrase for enrollment of user. */
  mmiBrowserProp.put("eva.biometricauth.enrollment.passphrase", "Acme, its me");

  /* The value Of instruction message for enrollment of user. */

  mmiBrowserProp.put("eva.biometricauth.enrollment.instruction.message", "You can say \"Acme it's me\" three times to enroll.");

  /* Enrollment Timeout in milli seconds */
  mmiBrowserProp.put("eva.biometricauth.enrollment.timeout", "60000");
  /* Authentication Timeout in milli seconds */
  mmiBrowserProp.put("eva.biometricauth.authentication.timeout", "15000");

  /* File extension to Content type Mapping */
  mmiBrowserProp.put("file.ext.content.type", "pdf:application/pdf");

  /* set this property to true to enable 3rd party iframe cookies */
  mmiBrowserProp.put("browser.allowThirdpartyCookies", "true");

  /* set this property to false to disable cache for mobile web app */
  mmiBrowserProp.put("browser.enableCache", "true");

  /* set this property to load mobile web app resources using file protocol */
  mmiBrowserProp.put("browser.loadResourcesUsingFileProtocol", "false");

  System.out.println("getMMIBrowserProperties. success ");
  return mmiBrowserProp;
 }



 /**
  * Keys are the numeric codes as strings. Codes 116 and 126 have no entry, so looking them up
  * returns null.
  */
 public static java.util.Hashtable<String, String> getErrorCodes(){

  java.util.Hashtable<String, String> errorProp = new java.util.Hashtable<String, String>();
  errorProp.put("101", "Invalid response");
  errorProp.put("102", "Connection Failure");
  errorProp.put("103", "Update Failed. Contact admin.");
  errorProp.put("104", "Invalid response from server.");
  errorProp.put("105", "Invalid Content-Type");
  errorProp.put("106", "Internal Error");
  errorProp.put("107", "Failed download");
  errorProp.put("108", "Failed to open Workbench Datastore.");
  errorProp.put("109", "DM server url is not set.");
  errorProp.put("110", "Connection Failure. Offline login is not allowed.");
  errorProp.put("111", "Invalid offline code.");
  errorProp.put("112", "Authentication failed. Please do online login.");
  errorProp.put("113", "OfflineLogin not allowed. Reason : Date Expired.");
  errorProp.put("114", "Token Validation Failure.");
  errorProp.put("115", "Protocol version not supported.");



  errorProp.put("117", "delete Component failed.");
  errorProp.put("118", "Application Uninstall failed.");
  errorProp.put("119", "Installation of Application/Component failed.");
  errorProp.put("120", "Another Update in progress.");
  errorProp.put("121", "Workbench Resource Not found.");
  errorProp.put("122", "Page Load Error.");
  errorProp.put("123", "Application Launch Failed : Application is marked for deletion.");
  errorProp.put("124", "Application Launch Failed : Maximum application launch limit exceeded.");
  errorProp.put("125", "Application Launch Failed : Application is an Online app.");
  errorProp.put("127", "Application Launch Failed");
  errorProp.put("128", "Unique ID generation failed.");
  errorProp.put("129", "Container Login Extension Error: Unhandled preLogin result data.");
  errorProp.put("130", "Failed to migrate MAC address change.");

  System.out.println("getErrorCodes. success ");

  return errorProp;
 }
 /**
  * No extension plugins are registered; the table is always empty.
  */
 public static java.util.Hashtable<String, String> getContainerPlugins(){
  java.util.Hashtable<String, String> extensionPlugins = new java.util.Hashtable<String, String>();

  return extensionPlugins;
 }
 
 public static SSLSocketFactory getSSLSocketFactoryWithSSLPinning(String host) {
  try {
   X509TrustManager cuemeTrustManager = TrustKit.getInstance().getTrustManager(host);
   // SSL_PROTOCOL selects a TLSv1.2 context. The trust manager from TrustKit is the only one
   // installed, so server certificates are checked against the pins configured for this host.
   SSLContext sslContext = SSLContext.getInstance(SSL_PROTOCOL);
   // A null key manager means no client certificate is offered. A null SecureRandom selects the
   // platform default.
   sslContext.init(null, new TrustManager[]{cuemeTrustManager}, null);
   return sslContext.getSocketFactory();
  } catch (NoSuchAlgorithmException |KeyManagementException e) {
   e.printStackTrace();
   // The checked exceptions are turned into an unchecked one, so callers do not handle them and a
   // failure ends the call.
   throw new IllegalStateException("Should not happen");
  }
 }

}
