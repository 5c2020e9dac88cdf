/*
 * Activity that uses ClientServiceFragment as its view delegate class to show the contact page,
 * and closes when the back icon is tapped.
 */
package com.zero.xbzx.module.usercenter.presenter;

import android.os.Bundle;

import com.zero.xbzx.R;
import com.zero.xbzx.common.mvp.BaseActivity;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.module.usercenter.view.ClientServiceFragment;

/**
 * 联系我们 page. The back icon closes it.
 */
public class ClientServiceActivity extends BaseActivity<ClientServiceFragment, DataBinder> {

    @Override
    protected Class<ClientServiceFragment> getViewDelegateClass() {
        return ClientServiceFragment.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the title on every creation, including when the activity is recreated.
        mViewDelegate.setupTitle();
    }

    @Override
    protected void bindEventListener() {
        // iv_navigate_icon is the title bar's back icon.
        mViewDelegate.setClickListeners(v -> finish(), R.id.iv_navigate_icon);
    }
}
