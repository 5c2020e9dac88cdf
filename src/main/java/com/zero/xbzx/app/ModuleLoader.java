package com.zero.xbzx.app;

import com.zero.xbzx.common.callback.CallbackRegistry;

/**
 * 回调管理类
 */
class ModuleLoader {

  public static void load() {
    // Registration comes first so notifyCallbacks sees the registered modules.
    BootstrapStrategy.impl.registerModules();
    CallbackRegistry.getInstance().notifyCallbacks();
  }
}
