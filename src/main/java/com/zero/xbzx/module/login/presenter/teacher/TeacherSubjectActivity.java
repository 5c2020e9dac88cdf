/*
 * Lets a teacher choose teaching subjects, either for the first time or to edit them, based on the
 * "is_edit" extra. The mode sets up TeacherSubjectView and picks the data source. Edit mode loads
 * the teacher's current subjects, and first-time mode loads the user labels. Both action buttons
 * send a UserLabel with academic fixed to "221" and the view's selected values as labels. The back
 * icon finishes the activity.
 */
package com.zero.xbzx.module.login.presenter.teacher;

import android.os.Bundle;
import android.view.View;

import com.zero.xbzx.R;
import com.zero.xbzx.common.mvp.BaseActivity;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.module.login.account.TeacherSubjectDataBinder;
import com.zero.xbzx.module.login.model.UserLabel;
import com.zero.xbzx.module.login.view.profile.TeacherSubjectView;

/**
 * @description: 教师授课科目
 */

public class TeacherSubjectActivity extends BaseActivity {

    @Override
    public DataBinder getDataBinder() {
        return createBinder();
    }

    @Override
    protected Class<TeacherSubjectView> getViewDelegateClass() {
        return TeacherSubjectView.class;
    }

    public TeacherSubjectDataBinder createBinder() {
        return new TeacherSubjectDataBinder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra falls back to false, the first-time mode.
        boolean isEdit = getIntent().getBooleanExtra("is_edit", false);
        ((TeacherSubjectView) mViewDelegate).setupViews(isEdit);
        // The same flag is given to the view first, so its layout matches whichever data is loaded
        // next.
        if (isEdit) {
            ((TeacherSubjectDataBinder) mBinder).loadMySubjects((TeacherSubjectView) mViewDelegate);
        } else {
            ((TeacherSubjectDataBinder) mBinder).loadUserLabels((TeacherSubjectView) mViewDelegate);
        }
    }

    @Override
    protected void bindEventListener() {
        ((TeacherSubjectView) mViewDelegate).setClickListeners(v -> onViewClick(v),
                new int[]{R.id.iv_navigate_icon, R.id.tv_auxiliary_tool, R.id.btn_setting_user_info_next});
    }

    private void onViewClick(View v){
        switch (v.getId()){
            case R.id.iv_navigate_icon:
                this.finish();
                break;
            case R.id.tv_auxiliary_tool:
                // Builds the same label shape as the next button; the two differ only in sending
                // it to modifyUserLabel instead of submitUserLabel.
                UserLabel userLabel1 = new UserLabel();
                userLabel1.setAcademic("221");
                userLabel1.setLabels(((TeacherSubjectView) mViewDelegate).getSelectedValues());
                ((TeacherSubjectDataBinder) mBinder).modifyUserLabel(userLabel1);
                break;
            case R.id.btn_setting_user_info_next:
                UserLabel userLabel = new UserLabel();
                userLabel.setAcademic("221");
                userLabel.setLabels(((TeacherSubjectView) mViewDelegate).getSelectedValues());
                ((TeacherSubjectDataBinder) mBinder).submitUserLabel(userLabel);
                break;
        }
    }
}
