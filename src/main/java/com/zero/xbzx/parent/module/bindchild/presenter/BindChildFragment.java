/*
 * Hosts the screen shown while no child is bound, pairing the BindChildView layout with a
 * BindChildDialog data binder. Creating the fragment asks BindChildCache for the bound children.
 * Resuming hides the host activity's bind button. Tapping iv_bind_view shows the dialog, and
 * destroying the fragment cancels the dialog's pending requests.
 */
package com.zero.xbzx.parent.module.bindchild.presenter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.zero.xbzx.common.mvp.BaseFragment;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.parent.R;
import com.zero.xbzx.parent.module.bindchild.BindChildCache;
import com.zero.xbzx.parent.module.bindchild.view.BindChildView;
import com.zero.xbzx.parent.module.bindchild.dialog.BindChildDialog;

public class BindChildFragment extends BaseFragment{

    @Override
    public DataBinder createDataBinder() {
        return createModel();
    }

    public BindChildDialog createModel() {
        return new BindChildDialog();
    }

    @Override
    protected Class<BindChildView> getViewDelegateClass() {
        return BindChildView.class;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BindChildCache.requestBoundChildren(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The bind button belongs to the host activity, so the lookup is skipped when the fragment
        // is detached and getActivity() returns null.
        if (getActivity() == null)
            return;

        View bindViewBtn = getActivity().findViewById(R.id.btn_bind);
        if (bindViewBtn != null)
            bindViewBtn.setVisibility(View.GONE);
    }

    @Override
    protected void bindEventListener() {
        super.bindEventListener();
        ((BindChildView) viewDelegate).setClickListeners(v -> onBindClick(v), R.id.iv_bind_view);
    }

    private void onBindClick(View v) {
        ((BindChildDialog) dataBinder).show();
    }

    @Override
    public void onDestroy() {
        BindChildDialog dialog = (BindChildDialog) dataBinder;
        // Requests are cancelled before super.onDestroy(), while dataBinder is still the live
        // dialog instance.
        dialog.cancelRequests();
        super.onDestroy();
    }
}
