package com.zero.xbzx.app;

import com.zero.xbzx.common.mvp.BaseActivity;
import com.zero.xbzx.module.home.presenter.MainActivity;

/**
 * Answering (teacher) app configuration: the build whose isStudentApp() is true (teacher screens,
 * the "_t" login prefs). Same URLs and settings as the parent app; home is MainActivity.
 */
public class TeacherAppConfig extends ParentAppConfig {

  @Override
  public Class<? extends BaseActivity> getHomeActivityClass() {
    return MainActivity.class;
  }

  @Override
  public boolean isStudentApp() {
    return true;
  }

  @Override
  public boolean isParentApp() {
    return false;
  }
}
