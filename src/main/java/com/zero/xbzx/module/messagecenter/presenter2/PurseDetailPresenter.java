/*
 * Loads the teacher wallet order list page by page from PayApi and hands each page to
 * TeacherPurseViewDelegate. loadPurseDetails runs one network request at a time, guarded by
 * disposable, on the io scheduler and delivers results on the main thread. The success and error
 * callbacks clear disposable so the next load can run, and cancelRequest disposes and clears it.
 * pageIndex holds the next page to request and advances only after a non-empty page.
 */
package com.zero.xbzx.module.messagecenter.presenter2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.zero.xbzx.api.chat.model.entities.PayOrder;
import com.zero.xbzx.api.pay.PayApi;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.okhttp.result.ResultResponse;
import com.zero.xbzx.common.okhttp.result.ResultUtils;
import com.zero.xbzx.module.messagecenter.view.TeacherPurseViewDelegate;

import java.util.ArrayList;

public class PurseDetailPresenter implements DataBinder {
	private Disposable disposable;
	private int pageIndex = 1;

	public void loadPurseDetails(final TeacherPurseViewDelegate viewDelegate, final boolean isRefresh) {
		// Any call while a request is in flight is dropped, a refresh included, so pageIndex is
		// not reset in that case.
		if (disposable != null)
			return;

		if (isRefresh) {
			pageIndex = 1;
		}
		disposable = RetrofitHelper.create(PayApi.class)
						.queryPurseDetail(pageIndex)
						.subscribeOn(Schedulers.io())
						.flatMap(ResultUtils::processorResult)
						.map(payOrderResultResponse -> extractResult(isRefresh, payOrderResultResponse))
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(
										payOrders -> onPurseDetailsLoaded(viewDelegate, payOrders),
										throwable -> onPurseDetailsError(viewDelegate, throwable)
						);
	}

	private static ArrayList<PayOrder> extractResult(boolean retry, ResultResponse<ArrayList<PayOrder>> response) throws Exception {
		ArrayList<PayOrder> payOrders;
		if (!retry) {
			payOrders = response.getResult();
		} else {
			payOrders = response.getResult();
		}
		return payOrders;
	}

	private void onPurseDetailsLoaded(TeacherPurseViewDelegate viewDelegate, ArrayList<PayOrder> payOrders) throws Exception {
		boolean empty = payOrders.isEmpty();
		if (viewDelegate != null) {
			// Page 1 replaces or resets the list, and later pages append. For example, a refresh
			// with items moves pageIndex to 2; an empty page 2 then ends loading more and
			// pageIndex stays 2, so the same page is asked for again next time.
			if (pageIndex == 1) {
				if (empty) {
					viewDelegate.resetPurseList();
				} else {
					viewDelegate.showPurseList(payOrders);
					pageIndex++;
				}
			} else {
				if (empty) {
					viewDelegate.finishLoadMoreNoData();
				} else {
					viewDelegate.appendPurseList(payOrders);
					pageIndex++;
				}
			}
		}
		disposable = null;
		Logger.debug("VerifyResult", "获取学霸钱包列表成功==");
	}

	private void onPurseDetailsError(TeacherPurseViewDelegate viewDelegate, Throwable throwable) throws Exception {
		if (viewDelegate != null) {
			// Errors follow the same split: on page 1 the list is reset, and on later pages
			// loading more ends. pageIndex does not move, so a retry requests the same page.
			if (pageIndex == 1) {
				viewDelegate.resetPurseList();
			} else {
				viewDelegate.finishLoadMoreNoData();
			}
		}
		disposable = null;
		Logger.debugObjects("VerifyResult", "获取学霸钱包列表失败==", throwable.getMessage());
	}

	public void cancelRequest() {
		if (disposable != null) {
			disposable.dispose();
			disposable = null;
		}
	}

}
