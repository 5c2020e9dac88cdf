/*
 * start attaches a new bootstrap to AppInstance and installs the crash handler. It then calls
 * init, which starts analytics, loads modules, starts push and runs the startup tasks.
 */
package com.zero.xbzx.app;

import android.app.Application;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.common.crash.CrashHandler;
import com.zero.xbzx.common.analytics.MtaInitializer;
import com.zero.xbzx.common.push.PushInitializer;

/**
 * 启动入口
 */
public class AppBootstrap extends AppInstance {

	private boolean initialized;

	@Override
	public void init() {

		// The flag belongs to the instance, and start creates a new instance on each call.
		if(initialized) return;

		initialized = true;

		MtaInitializer.start();

		// 回调
		ModuleLoader.load();
		
		// 推送
		PushInitializer.start();

		// 启动任务
		StartupTasks.runStartup();
	}

	/**
	 * 初始化
	 *
	 * @param application
	 */
	public static void start(Application application) {
		AppBootstrap instance = new AppBootstrap();
		// Attach comes first, so the steps in init can reach the instance and context through
		// AppInstance.
		AppInstance.attach(instance, application);
		CrashHandler.install(application);
		// 初始化
		instance.init();
	}
}
