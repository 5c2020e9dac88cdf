/*
 * View side of CommonActivity: showCertifyState switches between the certification block and the
 * official-notice tip and sets the titles by role, and showAuthorityTime fills the certification
 * time label.
 */
package com.zero.xbzx.module.messagecenter.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zero.xbzx.R;
import com.zero.xbzx.common.mvp.base.BaseViewDelegate;
import com.zero.xbzx.common.util.DateUtils2;
import com.zero.xbzx.module.answer.model.SystemMessageInfo;
import com.zero.xbzx.module.login.prefs.LoginPrefs;

public class CommonViewDelegate extends BaseViewDelegate {
    /**
     * Looked up only in the true branch of showCertifyState, and showAuthorityTime depends on that
     * lookup having been done.
     */
    private TextView tv_authority_time;

    @Override
    protected int getLayoutId() {
        return  R.layout.activity_common_view;
    }

    public void showCertifyState(boolean isRealName){
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        LinearLayout ll_real_name = (LinearLayout) findViewById(R.id.ll_real_name);
        LinearLayout ll_guanwang_tip = (LinearLayout) findViewById(R.id.ll_guanwang_tip);
        if (isRealName){
            ll_real_name.setVisibility(View.VISIBLE);
            ll_guanwang_tip.setVisibility(View.GONE);
            tv_authority_time = (TextView) findViewById(R.id.tv_authority_time);
            TextView tv_real_name_title = (TextView) findViewById(R.id.tv_real_name_title);
            TextView tv_real_name_detail = (TextView) findViewById(R.id.tv_real_name_detail);
            // The role is read from LoginPrefs at call time, the same source CommonActivity uses
            // to choose its status request.
            if (LoginPrefs.isRealTeacher()) {
                tv_title.setText("教师认证");
                tv_real_name_title.setText("教师认证");
                tv_real_name_detail.setText("教师认证");
            }else {
                tv_title.setText("实名认证");
                tv_real_name_title.setText("实名认证");
                tv_real_name_detail.setText("实名认证");
            }
        }else {
            tv_title.setText("学霸官方通知");
            ll_real_name.setVisibility(View.GONE);
            ll_guanwang_tip.setVisibility(View.VISIBLE);
        }
    }

    public void showAuthorityTime(SystemMessageInfo systemMessageInfo){
        // A null message info falls back to the time from LoginPrefs.getFirstTimeInMainview; both
        // cases are formatted with DateUtils2.formatTime.
        if (systemMessageInfo!=null){
            tv_authority_time.setText(DateUtils2.formatTime(systemMessageInfo.getLatestMessageTime()));
        }else {
            tv_authority_time.setText(DateUtils2.formatTime(LoginPrefs.getFirstTimeInMainview()));
        }
    }
}
