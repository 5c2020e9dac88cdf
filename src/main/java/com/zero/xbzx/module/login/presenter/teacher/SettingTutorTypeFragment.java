/*
 * Shows the tutor types a teacher can choose from, then routes the next step by the type chosen.
 * onViewCreated sets up TutorTypeView and asks UserLabelPresenter to load the types into it. On
 * next, the selected TutorBean's value decides the path. For "221" this fragment is swapped in
 * place for a SettingTutorshipInfoFragment carrying the bean. Any other value opens
 * TeacherCertificatingActivity.
 */
package com.zero.xbzx.module.login.presenter.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.R;
import com.zero.xbzx.common.mvp.BaseFragment;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.module.login.account.UserLabelPresenter;
import com.zero.xbzx.module.login.model.TutorBean;
import com.zero.xbzx.module.login.view.profile.TutorTypeView;
import com.zero.xbzx.module.usercenter.certify.TeacherCertificatingActivity;

/**
 * @description: 导师类别
 */

public class SettingTutorTypeFragment extends BaseFragment {

    @Override
    public DataBinder createDataBinder() {
        return createBinder();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TutorTypeView) mViewDelegate).initView();
        ((UserLabelPresenter) mBinder).loadTutorTypes((TutorTypeView) mViewDelegate);
    }

    @Override
    protected Class<TutorTypeView> getViewDelegateClass() {
        return TutorTypeView.class;
    }

    public UserLabelPresenter createBinder() {
        return new UserLabelPresenter();
    }

    @Override
    protected void bindEventListener() {
        ((TutorTypeView) mViewDelegate).setClickListeners(v -> onViewClick(v), new int[]{R.id.btn_setting_tutor_type_next});
    }

    private void onViewClick(View v){
        switch (v.getId()){
            case R.id.btn_setting_tutor_type_next:

                // The selected bean is both the branch key and the payload handed to the next
                // fragment.
                TutorBean tutorBean = ((TutorTypeView) mViewDelegate).getSelectedTutor();
                // 这里只有221 的可以进下一步
                if ("221".equals(tutorBean.getValue())){
                    FragmentManager fragmentManager = getFragmentManager();
                    // getFragmentManager returns null when the fragment is not attached, and then
                    // the click does nothing.
                    if (null != fragmentManager) {
                        String tag = SettingTutorshipInfoFragment.class.getName();
                        Fragment newFragment = SettingTutorshipInfoFragment.newInstance(tutorBean);

                        if (newFragment == null) {
                            // This path builds the fragment by class name through the application
                            // context, so it gets no tutor bean arguments.
                            newFragment = Fragment.instantiate(AppInstance.getInstance().getContext(), tag);
                        }
                        // Replacing the shared content container and adding to the back stack lets
                        // the info fragment's back icon, which pops the stack, return to this
                        // list.
                        fragmentManager.beginTransaction()
                                .replace(R.id.edit_user_info_content, newFragment)
                                .addToBackStack(null)
                                .commit();
                    }
                }else {
                    startActivity(new Intent(getContext(), TeacherCertificatingActivity.class));
                }
                break;
        }
    }


}
