/*
 * Reads the identity extra once in onCreate and reduces it to the college flag. That flag drives
 * both the text shown by the view and the form that the start button opens. Both buttons finish
 * this screen, so it does not stay on the back stack under the form.
 */
package com.zero.xbzx.module.usercenter.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zero.xbzx.R;
import com.zero.xbzx.common.mvp.BaseActivity;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.module.usercenter.certify.HStudentCertificatingActivity;
import com.zero.xbzx.module.usercenter.certify.TeacherCertificatingActivity;
import com.zero.xbzx.module.usercenter.view.ApplyForCertificatingView;

/**
 * Opened from JoinTeacherActivity with "teacher_identity_type" (大学生 or 专职老师). The start button
 * opens the matching certification form: HStudentCertificatingActivity for 大学生,
 * TeacherCertificatingActivity otherwise.
 */
public class ApplyForCertificatingActivity extends BaseActivity<ApplyForCertificatingView, DataBinder> {
    /**
     * Set once in onCreate and read by onClick to choose the form.
     */
    private boolean college;

    @Override
    protected Class<ApplyForCertificatingView> getViewDelegateClass() {
        return ApplyForCertificatingView.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String identity = getIntent().getStringExtra("teacher_identity_type");
        // An exact match only; any other value, including a missing extra (null, which equals()
        // handles without throwing), counts as not college and leads to
        // TeacherCertificatingActivity.
        college = "大学生".equals(identity);
        mViewDelegate.showIdentity(identity, college);
    }

    @Override
    protected void bindEventListener() {
        mViewDelegate.setClickListeners(this::onClick, R.id.iv_navigate_icon, R.id.btn_start_certificating);
    }

    private void onClick(View v) {
        if (v.getId() == R.id.btn_start_certificating) {
            // Opens HStudentCertificatingActivity when college is true, otherwise
            // TeacherCertificatingActivity.
            startActivity(new Intent(this, college ? HStudentCertificatingActivity.class : TeacherCertificatingActivity.class));
        }
        // Runs for both the back icon and the start button, so pressing back from the form does
        // not return to this screen.
        finish();
    }
}
