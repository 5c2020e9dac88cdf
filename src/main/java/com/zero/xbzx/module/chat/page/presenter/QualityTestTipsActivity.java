/*
 * Lets a user apply to become a quality-check teacher. The back icon closes the page. The open
 * button reads LoginPrefs.getCheckState(): a value of 2 sends the request through the data binder,
 * and any other value shows a real-name dialog. That dialog's confirm button records an
 * identification time and opens a certification page chosen by teacher status and check state. The
 * dialog is built once and reused, and the binder is disposed in onDestroy.
 */
package com.zero.xbzx.module.chat.page.presenter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.zero.xbzx.R;
import com.zero.xbzx.common.mvp.BaseActivity;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.module.chat.page.binder.QualityTestTipsDataBinder;
import com.zero.xbzx.module.chat.page.question.QualityTipsActivity;
import com.zero.xbzx.module.login.prefs.LoginPrefs;
import com.zero.xbzx.module.usercenter.certify.CertificatingResultActivity;
import com.zero.xbzx.module.usercenter.certify.HStudentCertificatingActivity;
import com.zero.xbzx.module.usercenter.certify.TeacherCertificatingActivity;
import com.zero.xbzx.ui.MaterialDialog;

/**
 * 开通质检老师
 */
public class QualityTestTipsActivity extends BaseActivity {


    /**
     * Built lazily on the first click of the open button and kept for reuse, so it is built only
     * once.
     */
    private MaterialDialog dialog;// 认证弹窗


    @Override
    public DataBinder getDataBinder() {
        return createDataBinder();
    }

    @Override
    protected Class<QualityTipsActivity> getViewDelegateClass() {
        return QualityTipsActivity.class;
    }

    public QualityTestTipsDataBinder createDataBinder() {
        return new QualityTestTipsDataBinder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((QualityTipsActivity) mViewDelegate).initViews();

    }

    @Override
    protected void bindEventListener() {
        super.bindEventListener();
        ((QualityTipsActivity) mViewDelegate).setClickListeners(v -> handleClick(v)
                , R.id.iv_navigate_icon, R.id.bt_open_quality_test);
    }

    private void handleClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_navigate_icon) {//返回
            finish();
        } else if (id == R.id.bt_open_quality_test) {//开通质检老师
            // Only check state 2 counts as verified. For example, a state of 0 or 1 shows the
            // dialog instead of sending the request.
            if (LoginPrefs.getCheckState() != 2) {// 未实名认证
                showRealNameDialog();
            } else {// 已实名，成为质检老师
                ((QualityTestTipsDataBinder) mBinder).openQualityTest2();
            }
        }
    }

    /**
     * 显示认证对话框
     */
    private void showRealNameDialog() {
        // A dialog that already exists is just shown again, so titles, handlers and colours are
        // set only on the first call.
        if (dialog != null) {
            dialog.show();
            return;
        }
        dialog = new MaterialDialog(this);
        dialog.setTitle("请先实名认证");
        dialog.setMessage("必须先完成实名认证才可以开通“质检老师”资格");
        dialog.setPositiveButton("去实名", v -> onRealNameClick(v));
        dialog.setNegativeButton("算了", v -> onDismissClick(v));
        dialog.show();
        dialog.getNegativeButton().setTextColor(Color.parseColor("#9B9B9B"));
        dialog.getPositiveButton().setTextColor(Color.parseColor("#007AFF"));
    }

    /**
     * 点击去实名，跳转到认证页面
     */
    private void onRealNameClick(View v) {
        LoginPrefs.recordIdentificationTime();
        // A state above 0 always leads to CertificatingResultActivity, whatever the role. A state
        // of 0 or below opens a form: the student form for non-teachers and the teacher form for
        // teachers. For example, a teacher with state 0 gets TeacherCertificatingActivity.
        if (!LoginPrefs.isRealTeacher()) {// 认证老师还是高中生
            if (LoginPrefs.getCheckState() > 0) {
                startActivity(new Intent(this, CertificatingResultActivity.class));
            } else {
                startActivity(new Intent(this, HStudentCertificatingActivity.class));
            }
        } else {
            if (LoginPrefs.getCheckState() > 0) {
                startActivity(new Intent(this, CertificatingResultActivity.class));
            } else {
                startActivity(new Intent(this, TeacherCertificatingActivity.class));
            }
        }
        // The dialog is closed after the target page is started, so it is hidden on return.
        dialog.dismiss();
    }

    /**
     * 点击“算了”
     */
    private void onDismissClick(View v) {
        dialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        ((QualityTestTipsDataBinder) mBinder).dispose();
        super.onDestroy();
    }

}
