package com.zero.xbzx.common.mvp.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A ViewDelegate whose view is inflated from getLayoutId(). Subclasses need a public no-arg
 * constructor, and may look views up only after create has run.
 */
public abstract class BaseViewDelegate implements ViewDelegate {
    private View rootView;

    protected abstract int getLayoutId();

    @Override
    public void create(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public Context getContext() {
        return rootView.getContext();
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findViewById(int id) {
        return (V) rootView.findViewById(id);
    }

    public <V extends View> V getViewById(int id) {
        return findViewById(id);
    }

    public View findView(int id) {
        return findViewById(id);
    }

    /**
     * Gives every listed view the same listener. Ids missing from the layout are skipped.
     */
    public void setClickListeners(View.OnClickListener listener, int... ids) {
        if (ids == null) {
            return;
        }
        for (int id : ids) {
            View view = findViewById(id);
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
    }
}
