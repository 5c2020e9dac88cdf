/*
 * Shows the user-center screen and turns taps on its rows into navigation to other screens. A
 * MyInfoView delegate draws the rows, and a UserInfoDataBinder fetches the user's info into that
 * view. The info is reloaded each time the page becomes visible, on every resume, and whenever a
 * "user_info_has_changed" event carries true. The event listener is registered in onViewCreated
 * and unregistered in onDestroyView. The binder is disposed in onDestroy.
 */
package com.zero.xbzx.module.usercenter.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zero.xbzx.R;
import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventBus;
import com.zero.xbzx.common.eventbus.EventSubscriber;
import com.zero.xbzx.common.mvp.BaseFragment;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.common.util.NetworkUtil;
import com.zero.xbzx.module.login.prefs.LoginPrefs;
import com.zero.xbzx.module.money.presenter.MyPurseActivity;
import com.zero.xbzx.module.money.presenter.StudentPurseActivity;
import com.zero.xbzx.module.refund.presenter.RefundManagerActivity;
import com.zero.xbzx.module.usercenter.databind.UserInfoDataBinder;
import com.zero.xbzx.module.usercenter.certify.CertificatingResultActivity;
import com.zero.xbzx.module.usercenter.certify.HStudentCertificatingActivity;
import com.zero.xbzx.module.usercenter.certify.TeacherCertificatingActivity;
import com.zero.xbzx.module.usercenter.h5.WebViewActivity;
import com.zero.xbzx.module.usercenter.view.MyInfoView;

public class UserCenterFragment extends BaseFragment {

    /**
     * One instance is kept so that the same object is passed to register and to unregister.
     */
    private UserInfoChangeListener userInfoListener = new UserInfoChangeListener();

    @Override
    @SuppressWarnings("unchecked")
    public DataBinder createDataBinder() {
        // The casts to UserInfoDataBinder throughout this class rely on this returning that type.
        return createBinder();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Class<MyInfoView> getViewDelegateClass() {
        return MyInfoView.class;
    }

    public UserInfoDataBinder createBinder() {
        return new UserInfoDataBinder();
    }

    @SuppressWarnings({"unchecked", "unused"})
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pairs with the unregister in onDestroyView, so each view lifetime holds exactly one
        // registration.
        EventBus.getInstance().register(userInfoListener);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Refreshes when the page turns visible without a resume, for example when it is selected
        // in a pager; onResume repeats the same load, so both may run.
        if (isVisibleToUser) {
            ((MyInfoView) viewDelegate).loadViews();
            ((UserInfoDataBinder) dataBinder).loadUserInfo((MyInfoView) viewDelegate);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MyInfoView) viewDelegate).loadViews();
        ((UserInfoDataBinder) dataBinder).loadUserInfo((MyInfoView) viewDelegate);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getInstance().unregister(userInfoListener);
    }

    /**
     * Only the ids in this array reach onItemClick, so a new row needs both an id here and a
     * branch there.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void bindEventListener() {
        ((MyInfoView) viewDelegate).setClickListeners(this::onItemClick, new int[]{R.id.ll_user_info, R.id.ll_my_purse, R.id.ll_my_refund_management,
                R.id.ll_qualify_teacher, R.id.ll_certificate_teacher, R.id.ll_settiing, R.id.ll_about_us, R.id.ll_help_and_feedback,
                R.id.rl_my_achievement});
    }

    private void onItemClick(View view) {
        int id = view.getId();
        if (id == R.id.ll_user_info) {
            // openUserInfo is invoked only through NetworkUtil.runWhenConnected.
            NetworkUtil.runWhenConnected(this::openUserInfo);
        } else if (id == R.id.rl_my_achievement) {
            Intent intent = new Intent(getContext(), ShareMyAchievementActivity.class);
            // Sends a null avatar when the binder has no user info loaded yet.
            intent.putExtra("key_user_avatar", ((UserInfoDataBinder) dataBinder).getUserInfo() != null
                    ? ((UserInfoDataBinder) dataBinder).getUserInfo().getAvatar() : null);
            startActivity(intent);
        } else if (id == R.id.ll_my_purse) {
            // The student app opens MyPurseActivity and any other build opens
            // StudentPurseActivity.
            if (AppConfig.isStudentApp()) {
                startActivity(new Intent(getContext(), MyPurseActivity.class));
            } else {
                startActivity(new Intent(getContext(), StudentPurseActivity.class));
            }
        } else if (id == R.id.ll_my_refund_management) {
            startActivity(new Intent(getContext(), RefundManagerActivity.class));
        } else if (id == R.id.ll_qualify_teacher) {
            startActivity(new Intent(getContext(), TeacherSubjectManagerActivity.class));
        } else if (id == R.id.ll_certificate_teacher) {
            // The identification time is recorded on every tap, before the target screen is
            // chosen.
            LoginPrefs.recordIdentificationTime();
            if (!LoginPrefs.isRealTeacher()) {
                // A check state above zero always leads to the result screen. Otherwise the
                // isRealTeacher flag picks the form: HStudentCertificatingActivity when it is
                // false, TeacherCertificatingActivity when it is true.
                if (LoginPrefs.getCheckState() > 0) {
                    startActivity(new Intent(getContext(), CertificatingResultActivity.class));
                } else {
                    startActivity(new Intent(getContext(), HStudentCertificatingActivity.class));
                }
            } else {
                if (LoginPrefs.getCheckState() > 0) {
                    startActivity(new Intent(getContext(), CertificatingResultActivity.class));
                } else {
                    startActivity(new Intent(getContext(), TeacherCertificatingActivity.class));
                }
            }
        } else if (id == R.id.ll_help_and_feedback) {
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            intent.putExtra("intent_key_for_web_view", "helpAndFeedback");
            startActivity(intent);
        } else if (id == R.id.ll_about_us) {
            startActivity(new Intent(getContext(), AboutUsActivity.class));
        } else if (id == R.id.ll_settiing) {
            startActivity(new Intent(getContext(), com.zero.xbzx.module.usercenter.presenter.SettingActivity.class));
        }
    }

    private void openUserInfo() {
        Intent intent = new Intent(getContext(), com.zero.xbzx.module.usercenter.presenter.UserInfoActivity.class);
        // The binder's current info, possibly null, is handed over; UserInfoActivity substitutes
        // an empty UserInfo for null.
        intent.putExtra(com.zero.xbzx.module.usercenter.presenter.UserInfoActivity.INTENT_KEY_USER_INFO, ((com.zero.xbzx.module.usercenter.databind.UserInfoDataBinder) dataBinder).getUserInfo());
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        ((UserInfoDataBinder) dataBinder).dispose();
        super.onDestroy();
    }

    class UserInfoChangeListener extends EventSubscriber {

        @Override
        public String getTag() {
            return "user_info_has_changed";
        }

        @Override
        public void onEvent(Event event) {
            // Only events with exactly one argument are handled, and that argument is cast to
            // boolean. False or any other argument count leaves the screen unchanged.
            if (event != null && event.getArgs().length == 1) {
                boolean changed = (boolean) event.getArgs()[0];
                if (changed) {
                    ((UserInfoDataBinder) dataBinder).loadUserInfo((MyInfoView) viewDelegate);
                }
            }
        }
    }

}
