/*
 * Android entry point: attachBaseContext installs MultiDex, then onCreate runs the app bootstrap
 * and afterwards starts the share, speech, statistics and crash-reporting SDKs.
 */
package com.zero.xbzx;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.baidu.mobstat.StatService;
import com.iflytek.cloud.SpeechUtility;
import com.tencent.bugly.crashreport.CrashReport;
import com.zero.xbzx.app.AppBootstrap;
import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.common.mob.MobSdkInitializer;

/**
 * App启动
 */
public class MainApp extends Application {

  @Override
  public void onCreate() {
    super.onCreate();

    // 启动初始化
    AppBootstrap.start(this);

    // AppBootstrap.start has already attached the shared AppInstance before any SDK below starts.
    MobSdkInitializer.init(this);

    // 科大讯飞
    SpeechUtility.createUtility(this, "appid=YOUR_IFLYTEK_APP_ID");

    // 百度移动统计
    StatService.start(this);

    // 崩溃异常统计
    CrashReport.initCrashReport(getApplicationContext(), AppConfig.getBuglyAppId(), AppConfig.isGuestEnabled());
  
  }

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    // attachBaseContext runs before onCreate, so installing MultiDex here makes classes in
    // secondary dex files loadable before any startup code uses them.
    MultiDex.install(this);
  }
}
