/*
 * Shows a list of family cards: the FamilyCardView delegate draws it and FamilyCardListPresenter
 * fetches it. The fetch starts from onResume rather than onCreate, so the list is requested again
 * each time the screen returns to the foreground, and the request is cancelled in onDestroy.
 */
package com.zero.xbzx.parent.module.familycard.presenter;

import android.os.Bundle;
import android.view.View;

import com.zero.xbzx.common.mvp.BaseActivity;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.parent.R;
import com.zero.xbzx.parent.module.familycard.recharge.FamilyCardListPresenter;
import com.zero.xbzx.parent.module.familycard.view.FamilyCardView;

public class FamilyCardActivity extends BaseActivity {
    @Override
    public DataBinder getDataBinder() {
        return createDataBinder();
    }

    public FamilyCardListPresenter createDataBinder() {
        return new FamilyCardListPresenter();
    }

    @Override
    protected Class<FamilyCardView> getViewDelegateClass() {
        return FamilyCardView.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((FamilyCardView) this.mViewDelegate).initView();
    }

    @Override
    protected void bindEventListener() {
        ((FamilyCardView) this.mViewDelegate).setClickListeners(v -> onViewClick(v), new int[]{R.id.iv_navigate_icon});
    }

    private void onViewClick(View v) {
        if (v.getId() == R.id.iv_navigate_icon) {
            finish();
        }
    }

    /**
     * Runs on every resume, not just the first, so data changed while this screen was hidden is
     * shown on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((FamilyCardListPresenter) this.mBinder).requestFamilyCards((FamilyCardView) this.mViewDelegate);
    }

    @Override
    protected void onDestroy() {
        ((FamilyCardListPresenter) this.mBinder).cancelRequest();
        super.onDestroy();
    }
}
