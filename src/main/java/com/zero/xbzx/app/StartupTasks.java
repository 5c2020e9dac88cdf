/*
 * Runs the strategy's prepare step on the calling thread, then submits initServices as a
 * PriorityTask to the default TaskManager.
 */
package com.zero.xbzx.app;

import com.zero.xbzx.common.task.PriorityTask;
import com.zero.xbzx.common.task.TaskManager;

/**
 * 启动任务管理
 */
class StartupTasks {

  /**
   * 执行
   */
  public static void runStartup() {

    BootstrapStrategy.impl.prepare();

    // 交由任务管理器执行
    TaskManager.getDefault().execute(new PriorityTask() {
      @Override
      protected Object compute() throws Exception {
        BootstrapStrategy.impl.initServices();
        return null;
      }
    });
  }
}
