/*
 * Hosts the parent's home page and swaps its content area between ChildrenFragment and
 * BindChildFragment. The choice depends on whether LoginPrefs reports a bound child. The swap runs
 * once when the view is created, and again on every "child_bind_finish" event, for which it
 * registers from onCreate to onDestroy.
 */
package com.zero.xbzx.parent.module.bindchild.presenter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventBus;
import com.zero.xbzx.common.eventbus.EventSubscriber;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.mvp.BaseFragment;
import com.zero.xbzx.module.login.prefs.LoginPrefs;
import com.zero.xbzx.parent.R;

public class ParentHomeFragment extends BaseFragment {



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate means an event can arrive before onViewCreated.
        // loadChildFragment may then run before layout_content has been inflated.
        EventBus.getInstance().register(bindStateListener);
    }

    private EventSubscriber bindStateListener = new EventSubscriber() {
        @Override
        public void onEvent(Event event) {
            Logger.debug("nemo", "update main bind state");
            loadChildFragment();
        }

        @Override
        public String getTag() {
            return "child_bind_finish";
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_parent_home, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadChildFragment();
    }

    /**
     * Each call builds a fresh fragment instance, even when the same class is already shown.
     * commitAllowingStateLoss lets a swap triggered by an event after the state has been saved go
     * through instead of throwing.
     */
    private void loadChildFragment() {
        boolean isBindChild = LoginPrefs.isBindChild();
        Class<?> cls = isBindChild ? ChildrenFragment.class : BindChildFragment.class;
        getChildFragmentManager().beginTransaction().replace(R.id.layout_content, Fragment.instantiate(getContext(), cls.getName())).commitAllowingStateLoss();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(bindStateListener);
    }
}
