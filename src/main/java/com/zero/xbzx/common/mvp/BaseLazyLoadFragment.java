package com.zero.xbzx.common.mvp;

import android.os.Bundle;
import android.view.View;

import com.zero.xbzx.common.mvp.base.ViewDelegate;
import com.zero.xbzx.common.mvp.databind.DataBinder;

/**
 * A page that loads only while the user can see it (pages of a ViewPager get visibility hints).
 * onViewInitialized() runs once per created view; onLazyLoad() runs whenever the page is visible
 * with its view in place, and onInvisible() whenever it is hidden again.
 */
public class BaseLazyLoadFragment<T extends ViewDelegate, D extends DataBinder> extends BaseFragment<T, D> {
    private boolean viewReady;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewReady = true;
        onViewInitialized();
        if (getUserVisibleHint()) {
            onLazyLoad();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!viewReady) {
            return;
        }
        if (isVisibleToUser) {
            onLazyLoad();
        } else {
            onInvisible();
        }
    }

    @Override
    public void onDestroyView() {
        viewReady = false;
        super.onDestroyView();
    }

    protected void onViewInitialized() {
    }

    protected void onLazyLoad() {
    }

    protected void onInvisible() {
    }
}
