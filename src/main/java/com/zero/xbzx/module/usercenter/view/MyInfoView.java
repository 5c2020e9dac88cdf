/*
 * Fills the "my info" screen and adjusts it by app flavor and by the verification state cached in
 * LoginPrefs. loadViews must run first, because it looks up the text views that every other method
 * writes to. In the student app it also applies the cached check state through findCachedView.
 * showRealNameDialog may prompt for verification, and its confirm button reuses the certification
 * row's own click handling. showUserInfo and setCertifyType then fill in profile data.
 */
package com.zero.xbzx.module.usercenter.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zero.xbzx.R;
import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.common.glide.GlideApp;
import com.zero.xbzx.common.mvp.base.BaseViewDelegate;
import com.zero.xbzx.common.util.PhoneUtils;
import com.zero.xbzx.module.login.model.UserInfo;
import com.zero.xbzx.module.login.prefs.LoginPrefs;
import com.zero.xbzx.ui.MaterialDialog;

import java.util.concurrent.TimeUnit;

public class MyInfoView extends BaseViewDelegate {

    /**
     * Public so the owner of this delegate can reach the avatar image directly, for example to
     * attach a click listener or set a new picture.
     */
    public ImageView avatarView;
    private TextView teacherTipText;
    private TextView nameText;
    private TextView sloganText;
    private TextView certifyTypeText;
    private TextView qualificationStatusText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_info;
    }

    public void loadViews() {
        // These two views are looked up before the flavor branch because findCachedView, called
        // inside it, writes to both of them.
        teacherTipText = (TextView) findViewById(R.id.tv_teacher_tip);
        qualificationStatusText = (TextView) findViewById(R.id.tv_qualification_status);

        if (AppConfig.isStudentApp()) {
            teacherTipText.setVisibility(View.VISIBLE);
            findViewById(R.id.ll_my_refund_management).setVisibility(View.GONE);
            // A filled profile swaps the tip label for the teacher item group. The check-state
            // call below can then change the tip's visibility again.
            if (LoginPrefs.isUserInfoFilled()) {
                teacherTipText.setVisibility(View.GONE);
                findViewById(R.id.ll_items_for_teacher).setVisibility(View.VISIBLE);
            } else {
                teacherTipText.setVisibility(View.VISIBLE);
                findViewById(R.id.ll_items_for_teacher).setVisibility(View.GONE);
            }
            findCachedView(LoginPrefs.getCheckState());
        } else {
            teacherTipText.setVisibility(View.GONE);
            findViewById(R.id.ll_items_for_teacher).setVisibility(View.GONE);
        }

        avatarView = (ImageView) findViewById(R.id.user_profile_avatar);
        nameText = (TextView) findViewById(R.id.tv_user_name);
        sloganText = (TextView) findViewById(R.id.tv_user_slogan);
        certifyTypeText = (TextView) findViewById(R.id.tv_certify_type);
    }

    /**
     * Returns without showing anything unless the context is an Activity. It also stays silent
     * when the state is not 0 or 3, when reminders are muted, or when the last identification time
     * falls on the current day.
     */
    public void showRealNameDialog(Context context) {

        if (!(context instanceof Activity)) {
            return;
        }

        int state = LoginPrefs.getCheckState();

        if (state != 0 && state != 3) {
            return;
        }

        if (LoginPrefs.isIdentificationMuted()) {
            return;
        }

        long identificationTime = LoginPrefs.getLastIdentificationTime();

        // toDays counts whole days since the epoch in UTC, so "same day" means the same UTC day.
        // For example, 90,000,000 ms and 100,000,000 ms both give day 1.
        long identificationDay = TimeUnit.MILLISECONDS.toDays(identificationTime);

        long nowDay = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis());

        if (identificationDay == nowDay) {
            return;
        }

        // Construction and show are wrapped so that a failure is only logged and never reaches the
        // caller.
        try {
            MaterialDialog dialog = new MaterialDialog(context);
            dialog.setTitle("立即实名认证");
            dialog.setMessage("上传真实身份信息和学生证明，立即享受星级老师待遇，获得更多题目推送。");
            dialog.setPositiveButton("立即认证", view -> {
                onCertifyClick(dialog, view);
            });

            dialog.setNegativeButton("晚点再说", view -> {
                // 静默晚点提醒
                onLaterClick(dialog, view);
            });

            // With both cancel paths off, the dialog can only close through one of its two
            // buttons.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onCertifyClick(MaterialDialog dialog, View v) {
        // Simulating a tap runs whatever click listener the certification row already has, so
        // confirming follows the same path as tapping the row.
        findViewById(R.id.ll_certificate_teacher).performClick();
        dialog.dismiss();
    }

    private static void onLaterClick(MaterialDialog dialog, View v) {
        // 静默晚点提醒
        LoginPrefs.muteIdentificationNotification();
        dialog.dismiss();
    }

    /**
     * Only teacherTipText and qualificationStatusText are touched. States 1 and 3 hide the tip
     * without changing its text or colors. Any value outside 0–3 leaves both views unchanged.
     */
    public void findCachedView(int checkState) {
        // 0//未审核 1//审核中 2//已审核 3//已失败
        switch (checkState) {
            case 0:
                teacherTipText.setText("未认证");
                qualificationStatusText.setText("未认证");
                teacherTipText.setTextColor(Color.parseColor("#999999"));
                teacherTipText.setBackgroundResource(R.drawable.shape_gray_bg);
                break;
            case 1:
                teacherTipText.setVisibility(View.GONE);
                qualificationStatusText.setText("审核中");
                break;
            case 2:
                teacherTipText.setVisibility(View.VISIBLE);
                teacherTipText.setText("星级老师");
                qualificationStatusText.setText("已认证");
                teacherTipText.setTextColor(Color.parseColor("#ffffff"));
                teacherTipText.setBackgroundResource(R.drawable.shape_blue_bg);
                break;
            case 3:
                teacherTipText.setVisibility(View.GONE);
                qualificationStatusText.setText("认证失败");
                break;
            default:
                break;
        }
    }

    public void showUserInfo(UserInfo info) {
        // An empty avatar skips loading, so the image view keeps whatever it showed before.
        if (!PhoneUtils.isEmpty((CharSequence) info.getAvatar())) {
            GlideApp.with(getContext()).load(info.getAvatar()).placeholder(R.drawable.user_photo).into(avatarView);
        }
        nameText.setText(info.getNickname());
        // The student app shows the signature in the slogan line, and other flavors show the
        // grade. An empty value leaves the previous slogan text in place.
        if (AppConfig.isStudentApp() && !PhoneUtils.isEmpty((CharSequence) info.getSignature())) {
            sloganText.setText(info.getSignature());
        }
        if (!AppConfig.isStudentApp() && !PhoneUtils.isEmpty((CharSequence) info.getGrade())) {
            sloganText.setText(info.getGrade());
        }
    }

    public void setCertifyType(String grade) {
        // Only the exact value "大学生" selects the real-name label. Any other value, including null,
        // falls through to the teacher label.
        if ("大学生".equals(grade)) {
            certifyTypeText.setText("实名认证");
        } else {
            certifyTypeText.setText("教师认证");
        }
    }

}
