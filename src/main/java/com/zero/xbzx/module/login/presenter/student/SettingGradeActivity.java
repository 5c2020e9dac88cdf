/*
 * Lets a student pick a grade and saves it as a user label. onCreate reads the "gradeInfo" extra
 * and passes it to GradeSubjectView to set itself up. It then asks UserLabelPresenter to load the
 * label tree into that view. The next button builds a UserLabel and submits it on first setup, or
 * edits the existing label when a grade was passed in.
 */
package com.zero.xbzx.module.login.presenter.student;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zero.xbzx.R;
import com.zero.xbzx.common.mvp.BaseActivity;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.common.prefs.SharedPrefsHelper;
import com.zero.xbzx.module.login.account.UserLabelPresenter;
import com.zero.xbzx.module.login.model.UserLabel;
import com.zero.xbzx.module.login.view.gradesubject.GradeSubjectView;

/**
 * @description: 学生设置年级
 */

public class SettingGradeActivity extends BaseActivity {

    /**
     * Grade passed in by the caller; an empty or null value means the student has no grade yet.
     */
    public String gradeInfo = "";

    @Override
    public DataBinder getDataBinder() {
        return createBinder();
    }

    @Override
    protected Class<GradeSubjectView> getViewDelegateClass() {
        return GradeSubjectView.class;
    }

    public UserLabelPresenter createBinder() {
        return new UserLabelPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Becomes null when the extra is absent, which TextUtils.isEmpty in the click handler
        // treats the same as an empty string.
        gradeInfo = getIntent().getStringExtra("gradeInfo");
        ((GradeSubjectView) mViewDelegate).initView(gradeInfo);
        ((UserLabelPresenter) mBinder).loadLabelTree((GradeSubjectView) mViewDelegate);
    }

    @Override
    protected void bindEventListener() {
        ((GradeSubjectView) mViewDelegate).setClickListeners(v -> onViewClick(v),
                new int[]{R.id.btn_setting_user_info_next, R.id.iv_navigate_icon});
    }

    private void onViewClick(View v){
        switch (v.getId()){
            case R.id.iv_navigate_icon:
                this.finish();
                break;
            case R.id.btn_setting_user_info_next:
                UserLabel userLabel = new UserLabel();
                // Tutors are cleared and grades holds exactly one element, the value currently
                // chosen in the view.
                userLabel.setTutors(null);
                userLabel.setGrades(new String[]{((GradeSubjectView) mViewDelegate).getLabelValue()});
                // The first-time path marks the user as new in the "Settings" prefs before
                // submitting; a passed-in grade goes through editUserLabel2 instead.
                if (TextUtils.isEmpty(gradeInfo)){
                    SharedPrefsHelper.getInstance("Settings").putBoolean("user_is_new", true);
                    ((UserLabelPresenter) mBinder).submitUserLabel2(userLabel);
                } else {
                    ((UserLabelPresenter) mBinder).editUserLabel2(userLabel);
                }
                break;
        }
    }
}
