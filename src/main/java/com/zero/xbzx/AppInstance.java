/*
 * Keeps the process-wide application instance and a soft reference to the application context,
 * both set by attach, plus a Handler bound to the main looper so that posted work runs on the UI
 * thread.
 */
package com.zero.xbzx;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zero.xbzx.common.activity.ActivityStack;

import java.lang.ref.SoftReference;

/**
 * 启动管理
 */
public class AppInstance {

  private static AppInstance instance;
  private static SoftReference<Context> contextRef;

  private Handler handler = new Handler(Looper.getMainLooper());

  public Context getContext() {
    // Returns null until attach has run, or once the soft reference has been cleared.
    return contextRef != null ? contextRef.get() : null;
  }

  public Handler getHandler() {
    return handler;
  }

  public void init() {

  }

  protected static void attach(AppInstance instance, Application application) {
    AppInstance.instance = instance;
    contextRef = new SoftReference<Context>(application.getApplicationContext());
    ActivityStack.getInstance().register(application);
  }

  public static AppInstance getInstance() {
    return instance;
  }
}
