/*
 * Runs the parent "my" page. It pairs UserInfoViewDelegate with UserInfoDataBinder and reloads the
 * profile when the page resumes or becomes visible in the pager. It loads again when the event bus
 * reports a user info change. Taps on the list rows open the matching screens, and the profile row
 * opens only when the network is connected. Event registration follows the view's lifetime, while
 * any pending request is cancelled when the fragment is destroyed.
 */
package com.zero.xbzx.parent.module.mycenter.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventBus;
import com.zero.xbzx.common.eventbus.EventSubscriber;
import com.zero.xbzx.common.mvp.BaseFragment;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.common.util.NetworkUtil;
import com.zero.xbzx.module.usercenter.h5.WebViewActivity;
import com.zero.xbzx.module.usercenter.presenter.AboutUsActivity;
import com.zero.xbzx.module.usercenter.presenter.SettingActivity;
import com.zero.xbzx.module.usercenter.presenter.UserInfoActivity;
import com.zero.xbzx.parent.R;
import com.zero.xbzx.parent.module.familycard.presenter.FamilyCardActivity;
import com.zero.xbzx.parent.module.mycenter.a.UserInfoDataBinder;
import com.zero.xbzx.parent.module.mycenter.b.UserInfoViewDelegate;

/**
 * 我的界面
 */
public class ParentUserCenterFragment extends BaseFragment {
    /**
     * Created once per fragment, so the same instance is registered and unregistered.
     */
    private UserInfoChangedReceiver userInfoChangedReceiver = new UserInfoChangedReceiver();

    @Override
    public DataBinder createDataBinder() {
        return createUserInfoDataBinder();
    }

    @Override
    protected Class<UserInfoViewDelegate> getViewDelegateClass() {
        return UserInfoViewDelegate.class;
    }

    public UserInfoDataBinder createUserInfoDataBinder() {
        return new UserInfoDataBinder();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with unregister in onDestroyView, so events arrive only while the view exists.
        EventBus.getInstance().register(userInfoChangedReceiver);
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // FragmentPagerAdapter reports visibility through this hint when the page is swiped to.
        // Both this and onResume may request a load, and the binder ignores a second request while
        // the first is pending.
        if (isVisibleToUser) {
            ((UserInfoViewDelegate) mViewDelegate).bindViews();
            ((UserInfoDataBinder) dataBinder).loadUserInfo((UserInfoViewDelegate) mViewDelegate);
        }
    }

    /**
     * Rebinds the views and reloads on every resume, so changes made on screens opened from here
     * show on return.
     */
    public void onResume() {
        super.onResume();
        ((UserInfoViewDelegate) mViewDelegate).bindViews();
        ((UserInfoDataBinder) dataBinder).loadUserInfo((UserInfoViewDelegate) mViewDelegate);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getInstance().unregister(userInfoChangedReceiver);
    }

    @Override
    protected void bindEventListener() {
        ((UserInfoViewDelegate) mViewDelegate).setClickListeners(v -> onItemClicked(v),
                R.id.ll_user_info,
                R.id.ll_my_family_card,
                R.id.ll_my_refund_management,
                R.id.ll_settiing,
                R.id.ll_about_us,
                R.id.ll_help_and_feedback,
                R.id.rl_my_achievement);
    }

    private void onItemClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_user_info: {
                NetworkUtil.runWhenConnected(() -> openUserInfo());
            }
            break;
            case R.id.ll_my_family_card: {
                startActivity(new Intent(getContext(), FamilyCardActivity.class));
            }
            break;
            case R.id.ll_help_and_feedback: {
                Intent intent = new Intent(getContext(), WebViewActivity.class);;
                intent.putExtra("intent_key_for_web_view", "helpAndFeedback");
                startActivity(intent);
            }
            break;
            case R.id.ll_about_us: {
                startActivity(new Intent(getContext(), AboutUsActivity.class));
            }
            break;
            case R.id.ll_settiing: {
                startActivity(new Intent(getContext(), SettingActivity.class));
            }
            break;
        }
    }

    private void openUserInfo() {
        Intent intent = new Intent(getContext(), UserInfoActivity.class);
        // Passes the last loaded UserInfo, which is null if no load has succeeded yet.
        intent.putExtra("intent_key_user_info", ((UserInfoDataBinder) dataBinder).getUserInfo());
        startActivity(intent);
    }

    /**
     * Cancels any pending request before the base teardown, so its handlers do not update views
     * after the fragment goes away.
     */
    @Override
    public void onDestroy() {
        ((UserInfoDataBinder) dataBinder).cancelRequest();
        super.onDestroy();
    }

    class UserInfoChangedReceiver extends EventSubscriber {
        @Override
        public String getTag() {
            return "user_info_has_changed";
        }

        @Override
        public void onEvent(Event event) {
            // Reloads only for an event carrying exactly one argument that is Boolean true.
            if (event != null && event.getArgs().length == 1 && (boolean) event.getArgs()[0]) {
                ((UserInfoDataBinder) dataBinder).loadUserInfo((UserInfoViewDelegate) mViewDelegate);
            }
        }
    }
}
