package com.zero.xbzx.common.mvp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zero.xbzx.common.mvp.base.ViewDelegate;
import com.zero.xbzx.common.mvp.databind.DataBinder;

/**
 * Base page. The view delegate and the binder are created in onCreate (so they exist before the
 * view does), the delegate's view is inflated in onCreateView, and bindEventListener() runs from
 * onViewCreated. Subclasses reach the delegate as viewDelegate or mViewDelegate and the binder as
 * dataBinder or mBinder: each pair always holds the same object.
 */
public class BaseFragment<T extends ViewDelegate, D extends DataBinder> extends Fragment {
    protected T viewDelegate;
    protected T mViewDelegate;
    protected D dataBinder;
    protected D mBinder;

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Class<T> delegateClass = getViewDelegateClass();
        if (delegateClass != null) {
            try {
                viewDelegate = mViewDelegate = delegateClass.newInstance();
            } catch (java.lang.InstantiationException | IllegalAccessException e) {
                throw new IllegalStateException("cannot create " + delegateClass.getName(), e);
            }
        }
        dataBinder = mBinder = (D) getDataBinder();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (viewDelegate == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        viewDelegate.create(inflater, container, savedInstanceState);
        return viewDelegate.getRootView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindEventListener();
    }

    protected Class<T> getViewDelegateClass() {
        return null;
    }

    public DataBinder getDataBinder() {
        return createDataBinder();
    }

    public DataBinder createDataBinder() {
        return null;
    }

    protected void bindEventListener() {
    }
}
