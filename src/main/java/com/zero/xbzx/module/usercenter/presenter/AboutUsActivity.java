/*
 * Activity that shows the about information through its view delegate and closes when the back
 * icon is tapped.
 */
package com.zero.xbzx.module.usercenter.presenter;

import android.os.Bundle;

import com.zero.xbzx.R;
import com.zero.xbzx.common.mvp.BaseActivity;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.module.usercenter.view.AboutUsView;

/**
 * 关于我们：app logo and version. The back icon closes it.
 */
public class AboutUsActivity extends BaseActivity<AboutUsView, DataBinder> {

    @Override
    protected Class<AboutUsView> getViewDelegateClass() {
        return AboutUsView.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every creation, so the information is shown again when the activity is
        // recreated.
        mViewDelegate.showAboutInfo();
    }

    @Override
    protected void bindEventListener() {
        // iv_navigate_icon is the title bar's back icon.
        mViewDelegate.setClickListeners(v -> finish(), R.id.iv_navigate_icon);
    }
}
