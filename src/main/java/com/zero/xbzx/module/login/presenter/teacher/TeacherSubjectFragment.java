/*
 * Fragment form of the teaching-subject picker, marked deprecated. It always sets up
 * TeacherSubjectView in non-edit mode and loads the label tree through
 * UserLabelPresenter.loadLabelTreeForSubView2. On next it submits a UserLabel with academic "221"
 * and the selected values through submitUserLabel2. The back icon finishes the host activity
 * rather than popping the back stack.
 */
package com.zero.xbzx.module.login.presenter.teacher;

import android.os.Bundle;
import android.view.View;

import com.zero.xbzx.R;
import com.zero.xbzx.common.mvp.BaseFragment;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.module.login.account.UserLabelPresenter;
import com.zero.xbzx.module.login.model.UserLabel;
import com.zero.xbzx.module.login.view.profile.TeacherSubjectView;

/**
 * @description: 教师授课科目
 */
@Deprecated
public class TeacherSubjectFragment extends BaseFragment {

    @Override
    public DataBinder createDataBinder() {
        return createBinder();
    }

    @Override
    protected Class<TeacherSubjectView> getViewDelegateClass() {
        return TeacherSubjectView.class;
    }

    public UserLabelPresenter createBinder() {
        return new UserLabelPresenter();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TeacherSubjectView) mViewDelegate).setupViews(false);
        ((UserLabelPresenter) mBinder).loadLabelTreeForSubView2((TeacherSubjectView) mViewDelegate);
    }

    @Override
    protected void bindEventListener() {
        ((TeacherSubjectView) mViewDelegate).setClickListeners(v -> onViewClick(v),
                new int[]{R.id.iv_navigate_icon, R.id.btn_setting_user_info_next});
    }

    private void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.iv_navigate_icon:

                // getActivity returns null once the fragment is detached, so the finish call is
                // guarded.
                if (null != getActivity()) {
                    getActivity().finish();
                }
                break;
            case R.id.btn_setting_user_info_next:
                // Same label shape as TeacherSubjectActivity's next button, but sent through
                // UserLabelPresenter.submitUserLabel2.
                UserLabel userLabel = new UserLabel();
                userLabel.setAcademic("221");
                userLabel.setLabels(((TeacherSubjectView) mViewDelegate).getSelectedValues());
                ((UserLabelPresenter) mBinder).submitUserLabel2(userLabel);

                break;

        }
    }
}
