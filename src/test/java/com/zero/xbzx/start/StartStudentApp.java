package com.zero.xbzx.start;

import org.robolectric.annotation.Config;

/** The README's start command for the asking app: StartApp with its Application. */
@Config(application = com.zero.xbzx.student.MainApplication.class)
public class StartStudentApp extends StartApp {
}
