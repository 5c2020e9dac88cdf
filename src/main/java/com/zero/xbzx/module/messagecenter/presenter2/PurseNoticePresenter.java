/*
 * Builds two independent summaries for the system center view from local greenDAO tables: PayOrder
 * rows feed the wallet notice, and AoStudentAppeal rows feed the refund notice. Each loader runs
 * its query on the io scheduler, delivers on the main thread and keeps its own Disposable. A pay
 * query and a refund query can therefore run together, while a repeat call to the same loader
 * during its query is ignored. Both queries follow the same order: unread rows first, then the
 * newest row with a count of zero, and otherwise an error that shows as a null notice.
 */
package com.zero.xbzx.module.messagecenter.presenter2;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.zero.xbzx.api.chat.model.entities.PayOrder;
import com.zero.xbzx.api.refunk.AoStudentAppeal;
import com.zero.xbzx.common.db.GreenDaoManager;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.greendao.gen.AoStudentAppealDao;
import com.zero.xbzx.greendao.gen.PayOrderDao;
import com.zero.xbzx.module.answer.model.SystemMessageInfo;
import com.zero.xbzx.module.messagecenter.view.SystemCenterViewDelegate;

import java.util.List;

public class PurseNoticePresenter implements DataBinder {
	private PayOrderDao payOrderDao = GreenDaoManager.getInstance().getDaoSession().getPayOrderDao();
	private AoStudentAppealDao refundDao = GreenDaoManager.getInstance().getDaoSession().getAoStudentAppealDao();
	/**
	 * Each is non-null while its query runs, and its own success or error callback sets it back to
	 * null.
	 */
	private Disposable payDisposable, refundDisposable;

	public void loadPayNotice(final SystemCenterViewDelegate viewDelegate) {
		if (payDisposable != null) return;
		payDisposable = Observable.<SystemMessageInfo>create(emitter -> queryPayNotice(emitter))
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(
										systemMessageInfo -> onPayNoticeLoaded(viewDelegate, systemMessageInfo),
										throwable -> onPayNoticeError(viewDelegate, throwable)
						);
	}

	private void queryPayNotice(ObservableEmitter<SystemMessageInfo> emitter) throws Exception {
		// Unread orders are sorted by CreateTime descending, so index 0 is the newest. Its type
		// message and time are shown, and the count is the number of unread orders, so 2 unread
		// orders give a count of 2.
		List<PayOrder> unread = payOrderDao.queryBuilder().where(PayOrderDao.Properties.Unread.eq(true)).orderDesc(PayOrderDao.Properties.CreateTime).build().list();
		if (unread != null && !unread.isEmpty()) {
			SystemMessageInfo message = new SystemMessageInfo();
			message.setLatestMessageInfo(unread.get(0).getTypeMessage());
			message.setNewMessageCount(unread.size());
			message.setLatestMessageTime(unread.get(0).getCreateTime());
			emitter.onNext(message);
			return;
		}
		// With no unread orders, the newest order is shown with a count of 0.
		List<PayOrder> latest = payOrderDao.queryBuilder().orderDesc(PayOrderDao.Properties.CreateTime).limit(1).build().list();
		if (latest != null && !latest.isEmpty()) {
			SystemMessageInfo message = new SystemMessageInfo();
			message.setLatestMessageInfo(latest.get(0).getTypeMessage());
			message.setNewMessageCount(0);
			message.setLatestMessageTime(latest.get(0).getCreateTime());
			emitter.onNext(message);
			return;
		}
		// This is reached only when the table is empty; onPayNoticeError turns the error into a
		// null wallet notice.
		if (!emitter.isDisposed()) {
			emitter.onError(new Exception("没有支付记录！"));
		}
	}

	private void onPayNoticeLoaded(SystemCenterViewDelegate viewDelegate, SystemMessageInfo message) throws Exception {
		// Cleared before the view call, so a later loadPayNotice is unblocked even if the view
		// call throws.
		payDisposable = null;
		if (viewDelegate != null) {
			viewDelegate.showPurseNotice(message);
		}
	}

	private void onPayNoticeError(SystemCenterViewDelegate viewDelegate, Throwable throwable) throws Exception {
		payDisposable = null;
		if (viewDelegate != null) {
			viewDelegate.showPurseNotice((SystemMessageInfo) null);
		}
	}

	public void loadRefundNotice(final SystemCenterViewDelegate viewDelegate) {
		if (refundDisposable != null) return;
		refundDisposable = Observable.<SystemMessageInfo>create(emitter -> queryRefundNotice(emitter))
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(
										systemMessageInfo -> onRefundNoticeLoaded(viewDelegate, systemMessageInfo),
										throwable -> onRefundNoticeError(viewDelegate, throwable)
						);
	}

	private void queryRefundNotice(ObservableEmitter<SystemMessageInfo> emitter) throws Exception {
		// Same query shape as the pay notice, run on appeals, with the appeal reason as the text.
		List<AoStudentAppeal> unread = refundDao.queryBuilder().where(AoStudentAppealDao.Properties.Unread.eq(true)).orderDesc(AoStudentAppealDao.Properties.CreateTime).build().list();
		if (unread != null && !unread.isEmpty()) {
			SystemMessageInfo message = new SystemMessageInfo();
			message.setLatestMessageInfo(unread.get(0).getReason());
			message.setNewMessageCount(unread.size());
			message.setLatestMessageTime(unread.get(0).getCreateTime());
			emitter.onNext(message);
			return;
		}
		// With nothing unread, only the newest appeal is read, and it is reported with a count of
		// 0.
		List<AoStudentAppeal> latest = refundDao.queryBuilder().orderDesc(AoStudentAppealDao.Properties.CreateTime).limit(1).build().list();
		if (latest != null && !latest.isEmpty()) {
			SystemMessageInfo message = new SystemMessageInfo();
			message.setLatestMessageInfo(latest.get(0).getReason());
			message.setNewMessageCount(0);
			message.setLatestMessageTime(latest.get(0).getCreateTime());
			emitter.onNext(message);
			return;
		}
		// An empty appeal table ends here; onRefundNoticeError then passes null to
		// showRefundNotice.
		if (!emitter.isDisposed()) {
			emitter.onError(new Exception("没有退款记录！"));
		}
	}

	private void onRefundNoticeLoaded(SystemCenterViewDelegate viewDelegate, SystemMessageInfo message) throws Exception {
		// Cleared first, so the next loadRefundNotice call is no longer blocked by the finished
		// query.
		refundDisposable = null;
		if (viewDelegate != null) {
			viewDelegate.showRefundNotice(message);
		}
	}

	private void onRefundNoticeError(SystemCenterViewDelegate viewDelegate, Throwable throwable) throws Exception {
		refundDisposable = null;
		if (viewDelegate != null) {
			viewDelegate.showRefundNotice(null);
		}
	}
}
