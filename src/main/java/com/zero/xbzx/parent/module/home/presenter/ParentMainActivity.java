/*
 * Hosts the parent home screen. It supplies the view delegate class and an empty data binder to
 * BaseActivity, clears two notifications on start and on each new intent, and then sets up the
 * pages.
 */
package com.zero.xbzx.parent.module.home.presenter;

import android.content.Intent;
import android.os.Bundle;

import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventBus;
import com.zero.xbzx.common.mvp.BaseActivity;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.module.login.prefs.LoginPrefs;
import com.zero.xbzx.parent.module.home.a.ParentHomeDataBinder;
import com.zero.xbzx.parent.module.home.b.ParentHomeViewDelegate;
import com.zero.xbzx.ui.notification.UINotification;

/**
 * 家长端-主界面
 */
public class ParentMainActivity extends BaseActivity {
    @Override
    public DataBinder getDataBinder() {
        // Returns a fresh binder on every call.
        return createDataBinder();
    }

    /**
     * BaseActivity uses this class to build mViewDelegate, which initAppState casts back to
     * ParentHomeViewDelegate.
     */
    @Override
    protected Class<ParentHomeViewDelegate> getViewDelegateClass() {
        return ParentHomeViewDelegate.class;
    }

    public ParentHomeDataBinder createDataBinder() {
        return new ParentHomeDataBinder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first, because initAppState casts mViewDelegate and calls
        // setupViews on it.
        super.onCreate(savedInstanceState);
        //清除通知
        UINotification.cancel(1);
        UINotification.cancel(256);
        initAppState();
    }

    /**
     * 初始化程序的运行状态
     */
    private void initAppState() {
        //运行APP 首次进入主页的时间
        if(LoginPrefs.getFirstTimeInMainview()== 0)
            LoginPrefs.setFirstTimeInMainview(System.currentTimeMillis());

        //初始化布局
        ((ParentHomeViewDelegate) mViewDelegate).setupViews(getSupportFragmentManager());
        //检查应用是否需要升级
        EventBus.getInstance().postDelayed(new Event("app_update_event"), 2000);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // When the activity receives a new intent instead of being recreated, the same two
        // notifications are cleared again.
        super.onNewIntent(intent);
        UINotification.cancel(1);
        UINotification.cancel(256);
    }
}
