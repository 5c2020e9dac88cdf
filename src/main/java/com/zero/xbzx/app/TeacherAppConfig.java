package com.zero.xbzx.app;

/**
 * Answering (teacher) app configuration: the build whose isStudentApp() is true (teacher screens,
 * the "_t" login prefs). Otherwise as the asking app: same URLs and settings as the parent app,
 * home is MainActivity.
 */
public class TeacherAppConfig extends StudentAppConfig {

  @Override
  public boolean isStudentApp() {
    return true;
  }
}
