/*
 * Declares every setting a build flavour supplies: home screen class, feature switches, version
 * data, service URLs, third-party app IDs and resource IDs for icon, splash and login background.
 */
package com.zero.xbzx.app;

import com.zero.xbzx.common.mvp.BaseActivity;

/**
 * One app flavour's configuration, installed with AppConfig.setConfig and read through AppConfig.
 */
public interface AppConfigSource {

  Class<? extends BaseActivity> getHomeActivityClass();

  boolean isDebugEnabled();

  boolean isLogEnabled();

  boolean isMockEnabled();

  boolean isGuestEnabled();

  boolean isStudentApp();

  boolean isParentApp();

  int getVersionCode();

  String getVersionName();

  boolean isForceUpdate();

  String getBaseUrl();

  String getStatementUrl();

  String getH5Url();

  String getSocketUrl();

  String getGatewayUrl();

  String getWxAppId();

  String getQqAppId();

  String getBuglyAppId();

  /**
   * Returns Android resource IDs, not drawables; callers resolve them through Resources.
   */
  int getLauncherIconRes();

  int getSplashRes();

  int getLoginBgRes();
}
