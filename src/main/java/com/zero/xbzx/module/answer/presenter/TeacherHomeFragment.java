/*
 * Hosts the teacher home page and fills its content area with one of two child fragments. When the
 * view is created it shows TeacherStatisticFragment if LoginPrefs reports the user info as filled,
 * and TeacherUnAuthFragment otherwise. A "certification_finish" event makes it choose again, but
 * only when AppConfig.isStudentApp() is true. The listener is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.zero.xbzx.module.answer.presenter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zero.xbzx.R;
import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventBus;
import com.zero.xbzx.common.eventbus.EventSubscriber;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.mvp.BaseFragment;
import com.zero.xbzx.module.login.prefs.LoginPrefs;

public class TeacherHomeFragment extends BaseFragment {



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 监听认证变化
        EventBus.getInstance().register(certificationListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.teacher_home_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The child is picked only after the layout holding R.id.layout_content has been inflated.
        showStatusFragment();
    }

    private void showStatusFragment() {
        // 根据登录信息选择显示的页面
        Class fragmentClass = LoginPrefs.isUserInfoFilled() ? TeacherStatisticFragment.class : TeacherUnAuthFragment.class;
        // Uses replace with a new instance, so each call swaps the current child instead of
        // stacking another; commitAllowingStateLoss lets it run even after the state has been
        // saved.
        getChildFragmentManager().beginTransaction().replace(R.id.layout_content, Fragment.instantiate(getContext(), fragmentClass.getName())).commitAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 解除认证变化
        EventBus.getInstance().unregister(certificationListener);
    }

    /**
     * Set up at construction, so onCreate can register it right away.
     */
    private EventSubscriber certificationListener = new EventSubscriber() {
        @Override
        public String getTag() {
            return "certification_finish";
        }

        @Override
        public void onEvent(Event event) {
            Logger.debug("alder", "update main certification state");
            // In the non-student app the event is only logged and the child fragment stays as it
            // is.
            if (AppConfig.isStudentApp()) {
                showStatusFragment();
            }
        }
    };

}
