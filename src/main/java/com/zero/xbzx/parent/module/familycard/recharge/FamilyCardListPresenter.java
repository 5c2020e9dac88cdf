/*
 * Fetches the parent's family-card details, one request at a time, and hands them to a
 * FamilyCardView split by whether each card is opened. The disposable doubles as an in-flight
 * guard: requestFamilyCards does nothing while it is set, and the success and error handlers clear
 * it so a later call can fetch again.
 */
package com.zero.xbzx.parent.module.familycard.recharge;

import com.zero.xbzx.api.familycard.FamilyCardsApi;
import com.zero.xbzx.api.familycard.model.FamilyChildDetail;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.okhttp.result.ResultResponse;
import com.zero.xbzx.common.okhttp.result.ResultUtils;
import com.zero.xbzx.parent.module.familycard.view.FamilyCardView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class FamilyCardListPresenter implements DataBinder {
    private Disposable disposable;

    public void requestFamilyCards(final FamilyCardView familyCardView) {
        if (disposable == null) {
            disposable = RetrofitHelper.create(FamilyCardsApi.class).familyCards()
                    .subscribeOn(Schedulers.io()).flatMap(ResultUtils::processorResult).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(resultResponse -> onFamilyCardsLoaded(familyCardView, resultResponse), this::onLoadError);
        }
    }

    private void onFamilyCardsLoaded(final FamilyCardView familyCardView, final ResultResponse<List<FamilyChildDetail>> resultResponse) throws Exception {
        // Cleared first so that a request made from within showFamilyCards is not ignored.
        disposable = null;
        final List<FamilyChildDetail> dredged = new ArrayList<>();
        final List<FamilyChildDetail> undredged = new ArrayList<>();
        // A null or empty result still reaches the view, as two empty lists.
        if (resultResponse.getResult() != null && resultResponse.getResult().size() > 0) {
            dredged.clear();//已开通
            undredged.clear();//没开通
            for (final FamilyChildDetail familyChildDetail : resultResponse.getResult()) {
                // Dredge 0 goes to the undredged list and every other value counts as opened, so 1
                // and 2 both land in dredged.
                if (familyChildDetail.getFamilyAccount().getDredge() == 0) {
                    undredged.add(familyChildDetail);
                } else {
                    dredged.add(familyChildDetail);
                }
            }
        }
        familyCardView.showFamilyCards(dredged,undredged);
    }

    private void onLoadError(final Throwable throwable) throws Exception {
        // A failure only resets the guard; the view is not told.
        disposable = null;
    }

    public void cancelRequest() {
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }
}
