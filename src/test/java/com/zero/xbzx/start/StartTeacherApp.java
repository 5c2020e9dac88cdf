package com.zero.xbzx.start;

import org.robolectric.annotation.Config;

/** The README's start command for the answering app: StartApp with its Application. */
@Config(application = com.zero.xbzx.teacher.MainApplication.class)
public class StartTeacherApp extends StartApp {
}
