/*
 * Links a phone number to a third-party login. The Intent supplies the open ID and login type. The
 * user requests an SMS code for a valid phone, then submits phone, code, open ID and type through
 * RegisterPresenter. The back icon finishes the activity.
 */
package com.zero.xbzx.module.login.presenter;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zero.xbzx.R;
import com.zero.xbzx.common.mvp.BaseActivity;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.common.util.PhoneUtils;
import com.zero.xbzx.common.util.ToastUtil;
import com.zero.xbzx.module.login.account.RegisterPresenter;
import com.zero.xbzx.module.login.handler.CountdownHandler;
import com.zero.xbzx.module.login.view.BindPhoneView;

/**
 * 绑定手机号
 */
public class LoginBindPhoneActivity extends BaseActivity{

    private int loginType;
    private String openId;
    @Override
    public DataBinder getDataBinder() {
        return createBinder();
    }
    public RegisterPresenter createBinder() {
        return new RegisterPresenter();
    }

    @Override
    protected Class<BindPhoneView> getViewDelegateClass() {
        return BindPhoneView.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openId=getIntent().getStringExtra("openId");
        // Defaults to 0 when the extra is missing.
        loginType=getIntent().getIntExtra("loginType",0);
        ((BindPhoneView) mViewDelegate).initViews();
    }

    @Override
    protected void bindEventListener() {
        super.bindEventListener();
        ((BindPhoneView) mViewDelegate).setClickListeners(v -> onClick(v),
                R.id.btn_success, R.id.iv_navigate_icon,R.id.btn_get_verify_code);
    }

    private void onClick(View v) {
        // Submit does no local check of phone or code; both are read from the view at click time
        // and sent with the stored open ID and type.
        int id = v.getId();
        if(id==R.id.iv_navigate_icon){
            finish();
        }else if(id==R.id.btn_success){
            ((RegisterPresenter) mBinder).thirdRegister2(((BindPhoneView) mViewDelegate).getPhone(),(BindPhoneView) mViewDelegate,((BindPhoneView) mViewDelegate).getCode(),openId,loginType);
        }else if(id==R.id.btn_get_verify_code){
            // The phone is checked before any request: on success the get-code button itself
            // becomes the countdown display, otherwise a toast reports a wrong number and nothing
            // is sent.
            if(PhoneUtils.isValidPhone(((BindPhoneView) mViewDelegate).getPhone()))
            {
                TextView tv = (TextView) ((BindPhoneView) mViewDelegate).findView(R.id.btn_get_verify_code);
                CountdownHandler handler = new CountdownHandler(tv);

                ((RegisterPresenter) mBinder).sendSmsCode2(((BindPhoneView) mViewDelegate).getPhone(), handler);
            }else{
                ToastUtil.showLongToast("手机号不正确");
            }

        }
    }

}
