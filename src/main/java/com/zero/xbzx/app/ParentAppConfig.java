/*
 * Configuration source for the parent build. It reports a parent app with debug, mock, guest and
 * forced update all off, version 1 / 1.0.1, parent splash and login images, and ParentMainActivity
 * as the home screen. Server URLs come from JVM system properties and fall back to built-in
 * defaults.
 */
package com.zero.xbzx.app;

import com.zero.xbzx.R;
import com.zero.xbzx.common.mvp.BaseActivity;
import com.zero.xbzx.parent.module.home.presenter.ParentMainActivity;

public class ParentAppConfig implements AppConfigSource {

  @Override
  public Class<? extends BaseActivity> getHomeActivityClass() {
    return ParentMainActivity.class;
  }

  @Override
  public boolean isDebugEnabled() {
    // With debug off, RuntimeBootstrap.initServices skips the Stetho setup.
    return false;
  }

  @Override
  public boolean isLogEnabled() {
    return true;
  }

  @Override
  public boolean isMockEnabled() {
    return false;
  }

  @Override
  public boolean isGuestEnabled() {
    return false;
  }

  @Override
  public boolean isStudentApp() {
    // AppConfig.getAppType turns this false into 2.
    return false;
  }

  @Override
  public boolean isParentApp() {
    return true;
  }

  @Override
  public int getVersionCode() {
    return 1;
  }

  @Override
  public String getVersionName() {
    return "1.0.1";
  }

  @Override
  public boolean isForceUpdate() {
    return false;
  }

  @Override
  public String getBaseUrl() {
    // The property is read on every call, so an xbzx property set later changes the next result;
    // if the property is absent, the default is returned.
    return System.getProperty("xbzx.baseUrl", "https://api.gateway.learnhub.example/");
  }

  @Override
  public String getStatementUrl() {
    return System.getProperty("xbzx.statementUrl", "https://api.gateway.learnhub.example/h5/statement/");
  }

  @Override
  public String getH5Url() {
    return System.getProperty("xbzx.h5Url", "https://api.gateway.learnhub.example/h5/");
  }

  @Override
  public String getSocketUrl() {
    return System.getProperty("xbzx.socketUrl", "http://socket.learnhub.example");
  }

  @Override
  public String getGatewayUrl() {
    return System.getProperty("xbzx.gatewayUrl", "https://api.gateway.learnhub.example");
  }

  @Override
  public String getWxAppId() {
    return "YOUR_WECHAT_APP_ID";
  }

  @Override
  public String getQqAppId() {
    return "YOUR_QQ_APP_ID";
  }

  @Override
  public String getBuglyAppId() {
    return "YOUR_BUGLY_APP_ID";
  }

  @Override
  public int getLauncherIconRes() {
    return R.mipmap.ic_launcher;
  }

  @Override
  public int getSplashRes() {
    return R.drawable.splash_bg_parent;
  }

  @Override
  public int getLoginBgRes() {
    return R.drawable.login_bg_parent;
  }
}
