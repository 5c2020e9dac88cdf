/*
 * Static facade over one AppConfigSource: setConfig stores the source and most getters forward to
 * it, so setConfig must run before any getter or a NullPointerException follows. getAppType
 * derives a number from isStudentApp, and the two directory getters build paths under external
 * storage without touching the source.
 */
package com.zero.xbzx.app;

import android.os.Environment;

import com.zero.xbzx.common.mvp.BaseActivity;

import java.io.File;

public class AppConfig {

  /**
   * All getters share this field, so a later setConfig call changes every answer after it.
   */
  private static AppConfigSource config;

  public static void setConfig(AppConfigSource appConfig) {
    config = appConfig;
  }

  public static boolean isDebugEnabled() {
    return config.isDebugEnabled();
  }

  public static boolean isLogEnabled() {
    return config.isLogEnabled();
  }

  public static boolean isMockEnabled() {
    return config.isMockEnabled();
  }

  public static boolean isGuestEnabled() {
    return config.isGuestEnabled();
  }

  public static String getBuglyAppId() {
    return config.getBuglyAppId();
  }

  public static boolean isStudentApp() {
    return config.isStudentApp();
  }

  public static boolean isParentApp() {
    return config.isParentApp();
  }

  public static int getVersionCode() {
    return config.getVersionCode();
  }

  public static String getVersionName() {
    return config.getVersionName();
  }

  public static boolean isForceUpdate() {
    return config.isForceUpdate();
  }

  public static String getBaseUrl() {
    return config.getBaseUrl();
  }

  public static String getGatewayUrl() {
    return config.getGatewayUrl();
  }

  public static String getStatementUrl() {
    return config.getStatementUrl();
  }

  public static String getH5Url() {
    return config.getH5Url();
  }

  public static int getAppType() {
    // Student builds map to 1 and all others to 2; with ParentAppConfig, isStudentApp returns
    // false, so the result is 2.
    return isStudentApp() ? 1 : 2;
  }

  public static String getSocketUrl() {
    return config.getSocketUrl();
  }

  public static String getWxAppId() {
    return config.getWxAppId();
  }

  public static String getQqAppId() {
    return config.getQqAppId();
  }

  public static int getLauncherIconRes() {
    return config.getLauncherIconRes();
  }

  public static int getSplashRes() {
    return config.getSplashRes();
  }

  public static int getLoginBgRes() {
    return config.getLoginBgRes();
  }

  public static Class<? extends BaseActivity> getHomeActivityClass() {
    return config.getHomeActivityClass();
  }

  public static String getImageDir() {
    // Joins the external storage root, a separator, XBZX, a separator and images, giving for
    // example /storage/emulated/0/XBZX/images; the directory is not created here.
    return String.format("%s%s%s%s%s", Environment.getExternalStorageDirectory().getAbsolutePath(), File.separator, "XBZX", File.separator,
        "images");
  }

  public static String getMediaDir() {
    return String.format("%s%s%s%s%s", Environment.getExternalStorageDirectory().getAbsolutePath(), File.separator, "XBZX", File.separator,
        "media");
  }
}
