/*
 * Builds a summary of teacher certification notices from the local greenDAO table and shows it
 * through CommonViewDelegate.showAuthorityTime. requestCertificationNotice runs
 * queryCertificationNotice on the io scheduler and delivers the result on the main thread.
 * disposable marks a query in flight, and both callbacks clear it, so calls made during a query
 * are ignored. The view receives a null summary when the table has no rows.
 */
package com.zero.xbzx.module.messagecenter.presenter2;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.zero.xbzx.api.user.model.AoTeacherCertification;
import com.zero.xbzx.common.db.GreenDaoManager;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.greendao.gen.AoTeacherCertificationDao;
import com.zero.xbzx.module.answer.model.SystemMessageInfo;
import com.zero.xbzx.module.messagecenter.view.CommonViewDelegate;

import java.util.List;

public class CertificationNoticePresenter implements DataBinder {
	private AoTeacherCertificationDao certificationDao = GreenDaoManager.getInstance().getDaoSession().getAoTeacherCertificationDao();
	private Disposable disposable;

	public void requestCertificationNotice(final CommonViewDelegate viewDelegate) {
		// A second call while a query is still running returns at once and starts nothing.
		if (disposable != null) return;
		disposable = Observable.<SystemMessageInfo>create(emitter -> queryCertificationNotice(emitter))
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(
										systemMessageInfo -> onCertificationLoaded(viewDelegate, systemMessageInfo),
										throwable -> onCertificationError(viewDelegate, throwable)
						);
	}

	private void queryCertificationNotice(ObservableEmitter<SystemMessageInfo> emitter) throws Exception {
		// Unread rows come back newest first by UpdateTime. The first row gives the text and time,
		// and the list size gives the count, so 3 unread rows yield a count of 3 with the newest
		// row's description.
		List<AoTeacherCertification> unread = certificationDao.queryBuilder().where(AoTeacherCertificationDao.Properties.Unread.eq(true)).orderDesc(AoTeacherCertificationDao.Properties.UpdateTime).build().list();
		if (unread != null && !unread.isEmpty()) {
			SystemMessageInfo message = new SystemMessageInfo();
			message.setLatestMessageInfo(unread.get(0).getDescription());
			message.setNewMessageCount(unread.size());
			message.setLatestMessageTime(unread.get(0).getUpdateTime());
			emitter.onNext(message);
			return;
		}
		// With nothing unread, the single most recent row is reported with a count of 0.
		List<AoTeacherCertification> latest = certificationDao.queryBuilder().orderDesc(AoTeacherCertificationDao.Properties.UpdateTime).limit(1).build().list();
		if (latest != null && !latest.isEmpty()) {
			SystemMessageInfo message = new SystemMessageInfo();
			message.setLatestMessageInfo(latest.get(0).getDescription());
			message.setNewMessageCount(0);
			message.setLatestMessageTime(latest.get(0).getUpdateTime());
			emitter.onNext(message);
			return;
		}
		// This is reached only when the table is empty; the error reaches onCertificationError,
		// which passes a null summary to the view.
		if (!emitter.isDisposed()) {
			emitter.onError(new Throwable("没有最新认证通知记录！"));
		}
	}

	private void onCertificationLoaded(CommonViewDelegate viewDelegate, SystemMessageInfo message) throws Exception {
		// Cleared before the view call, so a later request is unblocked even if the view call
		// throws.
		disposable = null;
		if (viewDelegate != null) {
			viewDelegate.showAuthorityTime(message);
		}
	}

	private void onCertificationError(CommonViewDelegate viewDelegate, Throwable throwable) throws Exception {
		disposable = null;
		if (viewDelegate != null) {
			viewDelegate.showAuthorityTime((SystemMessageInfo) null);
		}
	}
}
