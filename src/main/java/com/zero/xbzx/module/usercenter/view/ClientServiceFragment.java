/*
 * Inflates the contact page layout; setupTitle must be called after inflation to set the page
 * title.
 */
package com.zero.xbzx.module.usercenter.view;

import android.widget.TextView;

import com.zero.xbzx.R;
import com.zero.xbzx.common.mvp.base.BaseViewDelegate;

/**
 * 描述：联系我们页 view
 */

public class ClientServiceFragment extends BaseViewDelegate {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_client_service;
    }

    /**
     * Nothing else in the view is bound in code.
     */
    public  void setupTitle(){
        ((TextView) findViewById(R.id.tv_title)).setText("联系我们");
    }

}
