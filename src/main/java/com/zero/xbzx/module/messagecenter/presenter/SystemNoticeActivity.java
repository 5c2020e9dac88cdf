/*
 * Shows the official notice list: onCreate has the view delegate fill it from the local database,
 * and the only click handled is the navigation icon, which closes the screen. NoticePresenter is
 * created as the binder, but none of its methods are called here.
 */
package com.zero.xbzx.module.messagecenter.presenter;

import android.os.Bundle;
import android.view.View;

import com.zero.xbzx.R;
import com.zero.xbzx.common.mvp.BaseActivity;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.module.messagecenter.presenter2.NoticePresenter;
import com.zero.xbzx.module.messagecenter.view.SystemNoticeViewDelegate;

public class SystemNoticeActivity extends BaseActivity<SystemNoticeViewDelegate, NoticePresenter> {
    @Override
    public DataBinder getDataBinder() {
        return createBinder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is filled once here; returning to the screen does not refill it.
        mViewDelegate.initView();
    }

    public NoticePresenter createBinder() {
        return new NoticePresenter();
    }

    @Override
    protected Class<SystemNoticeViewDelegate> getViewDelegateClass() {
        return SystemNoticeViewDelegate.class;
    }

    @Override
    protected void bindEventListener() {
        mViewDelegate.setClickListeners(view -> handleClick(view),new int[]{R.id.iv_navigate_icon});
    }

    private void handleClick(View view) {
        if (view.getId() == R.id.iv_navigate_icon){
            finish();
        }
    }

}
