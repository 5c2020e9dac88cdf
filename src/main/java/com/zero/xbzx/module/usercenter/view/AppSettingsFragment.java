/*
 * Inflates the app settings layout and, once setupView is called, sets the title and shows the
 * stored user name from LoginPrefs, passed through DateUtils.formatPhone.
 */
package com.zero.xbzx.module.usercenter.view;

import android.widget.TextView;

import com.zero.xbzx.R;
import com.zero.xbzx.common.mvp.base.BaseViewDelegate;
import com.zero.xbzx.common.util.DateUtils;
import com.zero.xbzx.module.login.prefs.LoginPrefs;

public class AppSettingsFragment extends BaseViewDelegate {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_layout_setting;
    }


    public void setupView() {
        ((TextView) findViewById(R.id.tv_title)).setText("应用设置");
        TextView phoneView = findViewById(R.id.tv_phone_number);
        // The stored user name is what gets formatted and shown in the phone number field.
        String strPhone = LoginPrefs.getUserName();
        phoneView.setText(DateUtils.formatPhone(strPhone));
    }

}
