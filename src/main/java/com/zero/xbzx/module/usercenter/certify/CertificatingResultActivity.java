/*
 * Shows the outcome of an identity certification and lets the user leave or certify again. The
 * "from_teacher_certifi" intent extra is read in onCreate and again in onNewIntent, and it decides
 * whether leaving also posts the "certification_finish" event. The back key and the navigation
 * icon both take that same exit path.
 */
package com.zero.xbzx.module.usercenter.certify;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zero.xbzx.R;
import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventBus;
import com.zero.xbzx.common.mvp.BaseActivity;
import com.zero.xbzx.module.login.prefs.LoginPrefs;
import com.zero.xbzx.module.usercenter.databind.CertificateBinder;
import com.zero.xbzx.module.usercenter.view.CertificatingResultView;

/**
 * 认证结果界面
 */
public class CertificatingResultActivity extends BaseActivity<CertificatingResultView, CertificateBinder> {

    //标识是否是从教师身份流程跳转过来
    public boolean fromTeacher;

    @Override
    public CertificateBinder getDataBinder() {
        return createBinder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewDelegate.showCertifyResult();
        fromTeacher = getIntent().getBooleanExtra("from_teacher_certifi", false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the new extras. fromTeacher is read again
        // from the new intent.
        setIntent(intent);
        fromTeacher = intent.getBooleanExtra("from_teacher_certifi", false);
        if (mViewDelegate != null) {
            mViewDelegate.showCertifyResult();
        }
    }

    @Override
    protected Class<CertificatingResultView> getViewDelegateClass() {
        return CertificatingResultView.class;
    }

    @Override
    public void onBackPressed() {
        exitPage();
    }

    /**
     * A new binder is created on each call to getDataBinder.
     */
    public CertificateBinder createBinder() {
        return new CertificateBinder();
    }

    @Override
    protected void bindEventListener() {
        mViewDelegate.setClickListeners(v -> onViewClick(v),
            new int[]{R.id.iv_navigate_icon,
            R.id.btn_certify_again});
    }

    private void onViewClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_navigate_icon) {
            exitPage();
        } else if (id == R.id.btn_certify_again) {
            // Certifying again opens the teacher form when LoginPrefs reports a real teacher, and
            // the student form otherwise.
            if (!LoginPrefs.isRealTeacher()) {
                Intent intent = new Intent(this, HStudentCertificatingActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, TeacherCertificatingActivity.class);
                startActivity(intent);
            }
        }
    }

    private void exitPage() {
        // Both branches finish the screen. Only a screen opened from the teacher flow posts
        // "certification_finish" first. The flag defaults to false when the extra is missing, so a
        // plain launch just closes.
        if (fromTeacher) {
            EventBus.getInstance().post(new Event("certification_finish"));
            finish();
        } else {
            finish();
        }
    }
}
