package com.zero.xbzx.teacher;

import com.zero.xbzx.MainApp;
import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.app.TeacherAppConfig;

public class MainApplication extends MainApp {
    static {
        // Set when the class loads, before onCreate, as the parent app does.
        AppConfig.setConfig(new TeacherAppConfig());
    }
}
