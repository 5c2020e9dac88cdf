package com.zero.xbzx.app;

import com.zero.xbzx.common.mvp.BaseActivity;
import com.zero.xbzx.module.home.presenter.MainActivity;

/**
 * Asking (student) app configuration: neither the answering app nor the parent app. Same URLs and
 * settings as the parent app; home is MainActivity.
 */
public class StudentAppConfig extends ParentAppConfig {

  @Override
  public Class<? extends BaseActivity> getHomeActivityClass() {
    return MainActivity.class;
  }

  @Override
  public boolean isParentApp() {
    return false;
  }
}
