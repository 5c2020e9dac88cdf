/*
 * Presenter for the open-family-card view whose bindView does no work; cancelRequest disposes and
 * clears the held subscription when one is set.
 */
package com.zero.xbzx.parent.module.familycard.recharge;

import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.parent.module.familycard.view.OpenFamilyCardView;

import io.reactivex.disposables.Disposable;

public class FamilyCardStubPresenter implements DataBinder{
    private Disposable disposable;

    public void bindView(OpenFamilyCardView openFamilyCardView) {
    }

    public void cancelRequest() {
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }
}
