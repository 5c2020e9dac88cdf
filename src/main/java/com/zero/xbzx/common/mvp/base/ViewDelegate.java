package com.zero.xbzx.common.mvp.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The view half of a screen. BaseActivity and BaseFragment create it reflectively, call create
 * once, and show its root view.
 */
public interface ViewDelegate {

    void create(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    View getRootView();

    Context getContext();
}
