/*
 * Renders the certification result page from values stored in LoginPrefs. showCertifyResult picks
 * the title by whether the user is a teacher, maps the stored check state to a result text and
 * icon, then fills in the avatar, nickname and phone line. It reads the preferences on each call,
 * so calling it again after the stored state changes redraws the page with the new values.
 */
package com.zero.xbzx.module.usercenter.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zero.xbzx.R;
import com.zero.xbzx.common.mvp.base.BaseViewDelegate;
import com.zero.xbzx.common.util.DateUtils;
import com.zero.xbzx.module.login.prefs.LoginPrefs;

/**
 * 实名认证结果
 **/
public class CertificatingResultView extends BaseViewDelegate {

    public void showCertifyResult() {
        // Only states 1, 2 and 3 change the result text and icon; any other value leaves whatever
        // the layout shows by default.
        int result = LoginPrefs.getCheckState();
        TextView titleText = (TextView) findViewById(R.id.tv_title);
        // A teacher gets the 教师认证 title and wording; everyone else gets 实名认证.
        boolean isTutor = LoginPrefs.isRealTeacher();
        TextView tvCertifyResult = (TextView) findViewById(R.id.tv_certify_result);
        ImageView imgCertifyResult = (ImageView) findViewById(R.id.iv_certify_result_img);
        // The failure tips are hidden first so that only state 3 shows them, in both the student
        // and the teacher branch.
        findViewById(R.id.ll_certify_fail_tips).setVisibility(View.GONE);
        if (!isTutor) {
            titleText.setText("实名认证");
            if (result == 1) {
                tvCertifyResult.setText("已受理");
                imgCertifyResult.setImageResource(R.drawable.icon_certify_waiting);
            } else if (result == 2) {
                tvCertifyResult.setText("实名认证成功");
                imgCertifyResult.setImageResource(R.drawable.icon_certify_success);
            } else if (result == 3) {
                tvCertifyResult.setText("实名认证失败");
                imgCertifyResult.setImageResource(R.drawable.icon_certify_fail);
                findViewById(R.id.ll_certify_fail_tips).setVisibility(View.VISIBLE);
            }
        } else {
            titleText.setText("教师认证");
            if (result == 1) {
                tvCertifyResult.setText("已受理");
                imgCertifyResult.setImageResource(R.drawable.icon_certify_waiting);
            } else if (result == 2) {
                tvCertifyResult.setText("教师认证成功");
                imgCertifyResult.setImageResource(R.drawable.icon_certify_success);
            } else if (result == 3) {
                tvCertifyResult.setText("教师认证失败");
                imgCertifyResult.setImageResource(R.drawable.icon_certify_fail);
                findViewById(R.id.ll_certify_fail_tips).setVisibility(View.VISIBLE);
            }
        }

        ImageView avatarImage = (ImageView) findViewById(R.id.iv_user_avatar);
        Glide.with(getContext()).load(LoginPrefs.getUserAvatar()).into(avatarImage);

        TextView nameText = (TextView) findViewById(R.id.tv_user_name);
        nameText.setText(LoginPrefs.getUserNickname());

        TextView phoneText = (TextView) findViewById(R.id.tv_user_phone);
        // The phone line shows the login user name after DateUtils.maskPhone, not a separate phone
        // field.
        phoneText.setText(DateUtils.maskPhone(LoginPrefs.getUserName()));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_certificating_result_layout;
    }
}
