package com.zero.xbzx.student;

import com.zero.xbzx.MainApp;
import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.app.StudentAppConfig;

public class MainApplication extends MainApp {
    static {
        // Set when the class loads, before onCreate, as the parent app does.
        AppConfig.setConfig(new StudentAppConfig());
    }
}
