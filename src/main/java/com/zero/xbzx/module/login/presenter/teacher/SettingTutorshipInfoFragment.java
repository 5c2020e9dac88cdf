/*
 * Collects subject and degree choices for the tutor type picked in the previous step, then submits
 * them together. newInstance stores the TutorBean as a Serializable argument. onViewCreated sets
 * up GradeSubjectView, starts loading the label tree through UserLabelPresenter and reads the bean
 * back from the arguments. On next, a UserLabel combining the bean's value with the selected
 * degrees and subjects goes to submitUserLabel2.
 */
package com.zero.xbzx.module.login.presenter.teacher;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.zero.xbzx.R;
import com.zero.xbzx.common.mvp.BaseFragment;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.module.login.account.UserLabelPresenter;
import com.zero.xbzx.module.login.model.TutorBean;
import com.zero.xbzx.module.login.model.UserLabel;
import com.zero.xbzx.module.login.view.profile.GradeSubjectView;

/**
 * @description: 导师科目年级信息
 */

public class SettingTutorshipInfoFragment extends BaseFragment {

    /**
     * Read from the arguments in onViewCreated; it stays null when the fragment was created
     * without arguments.
     */
    private TutorBean tutorBean;

    @Override
    public DataBinder createDataBinder() {
        return createBinder();
    }

    /**
     * Arguments are used rather than a field, so the framework can hand the bean back when it
     * re-creates the fragment.
     */
    public static SettingTutorshipInfoFragment newInstance(TutorBean tutorBean){
        SettingTutorshipInfoFragment fragment = new SettingTutorshipInfoFragment();
        Bundle bundle = new Bundle();
        // The key must match the one read in onViewCreated.
        bundle.putSerializable("key_tutor_label_obj", tutorBean);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected Class<GradeSubjectView> getViewDelegateClass() {
        return GradeSubjectView.class;
    }

    public UserLabelPresenter createBinder() {
        return new UserLabelPresenter();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((GradeSubjectView) mViewDelegate).initView();
        ((UserLabelPresenter) mBinder).loadLabelTreeForSubView((GradeSubjectView) mViewDelegate);

        // Only the next-button handler reads the bean, so reading it after the load has started is
        // enough.
        Bundle bundle = getArguments();
        if (null != bundle) {
            tutorBean = (TutorBean) bundle.getSerializable("key_tutor_label_obj");
        }
    }

    @Override
    protected void bindEventListener() {
        ((GradeSubjectView) mViewDelegate).setClickListeners(v -> onViewClick(v),
                new int[]{R.id.iv_navigate_icon, R.id.btn_setting_user_info_next});
    }

    private void onViewClick(View v){
        switch (v.getId()){
            case R.id.iv_navigate_icon:
                FragmentManager fragmentManager = getFragmentManager();
                if (null != fragmentManager) {
                    // Undoes the transaction the tutor type screen added, returning to the type
                    // list.
                    fragmentManager.popBackStack();
                }
                break;
            case R.id.btn_setting_user_info_next:
                //  科目，年级信息
                UserLabel userLabel = new UserLabel();
                // The academic field comes from the chosen tutor type, the tutors field from the
                // selected degrees, and the labels field from the selected subjects.
                userLabel.setAcademic(tutorBean.getValue());
                userLabel.setTutors(((GradeSubjectView) mViewDelegate).getSelectedDegreeValues());
                userLabel.setLabels(((GradeSubjectView) mViewDelegate).getSelectedSubjectValues());
                ((UserLabelPresenter) mBinder).submitUserLabel2(userLabel);

                break;

        }
    }
}
