/*
 * Concrete strategy behind BootstrapStrategy.impl. registerModules adds the home, chat and
 * certification modules to CallbackRegistry. initServices starts Stetho in debug builds, then
 * passes two config flags to TraceConfig.
 */
package com.zero.xbzx.app;

import android.content.Context;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.common.callback.CallbackRegistry;
import com.zero.xbzx.common.log.TraceConfig;
import com.zero.xbzx.common.util.ReflectUtil;
import com.zero.xbzx.module.certification.CertificationModule;
import com.zero.xbzx.module.chat.ChatModule;
import com.zero.xbzx.module.home.HomeEventBinder;

import java.lang.reflect.Method;

/***
 * 运行时策略
 */
class RuntimeBootstrap extends BootstrapStrategy {

    @Override
    void prepare() {
    }

    @Override
    public void registerModules() {
        CallbackRegistry register = CallbackRegistry.getInstance();
        register.register(new HomeEventBinder());
        register.register(new ChatModule());
        register.register(new CertificationModule());
    }

    @Override
    void initServices() {

        // stetho
        if (AppConfig.isDebugEnabled()) {
            try {
                // Stetho is looked up by reflection, so no compile-time dependency is needed. If
                // the class is absent, the exception is caught and startup continues.
                Class<?> stetho = Class.forName("com.facebook.stetho.Stetho");
                Method initializeMethod = ReflectUtil.getMethod(stetho, "initializeWithDefaults",
                        new Class<?>[]{Context.class});
                if (initializeMethod != null) {
                    // The receiver is null because the method is static; it needs AppInstance to
                    // be attached first, which AppBootstrap.start does.
                    ReflectUtil.invoke(initializeMethod, null, AppInstance.getInstance().getContext());
                }
            } catch (Exception e) {

            }
        }

        TraceConfig.setFlags(AppConfig.isForceUpdate(), AppConfig.isGuestEnabled());
    }
}
