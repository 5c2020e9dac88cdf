/*
 * Abstract startup strategy whose single implementation, impl, is built when the class is first
 * initialized.
 */
package com.zero.xbzx.app;

/**
 * 策略实现
 */
abstract class BootstrapStrategy {

    /**
     * 获取对象
     */
    static final BootstrapStrategy impl = createImpl();

    private static BootstrapStrategy instance;

    /**
     * 创建实现
     */
    private static BootstrapStrategy createImpl() {

        // instance is declared after impl, so it is still null here and a RuntimeBootstrap is
        // always created.
        if (instance == null) {
            instance = new RuntimeBootstrap();
        }
        return instance;
    }

    /**
     * 准备环境
     */
    abstract void prepare();

    /**
     * 初始化组件
     */
    abstract void initServices();

    /**
     * 注册回调
     */
    abstract void registerModules();
}
