/*
 * Parent-app entry point: a static block installs the parent configuration before any instance
 * exists, and onCreate registers the bind-child initializer before the base setup runs, then
 * refreshes bound children when a login is already saved.
 */
package com.zero.xbzx.parent;

import com.zero.xbzx.MainApp;
import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.app.ParentAppConfig;
import com.zero.xbzx.common.callback.CallbackRegistry;
import com.zero.xbzx.module.login.prefs.LoginPrefs;
import com.zero.xbzx.parent.module.bindchild.BindChildCache;
import com.zero.xbzx.parent.module.bindchild.BindChildInitializer;

public class MainApplication extends MainApp {
    static {
        AppConfig.setConfig(new ParentAppConfig());
    }

    @Override
    public void onCreate() {
        CallbackRegistry.getInstance().register(new BindChildInitializer());
        super.onCreate();
        if (LoginPrefs.isLoggedIn()) {
            BindChildCache.requestBoundChildren(false);
        }
    }
}
