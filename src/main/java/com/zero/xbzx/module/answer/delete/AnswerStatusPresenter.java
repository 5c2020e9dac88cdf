/*
 * Drives a teacher's status screen. It switches the answering state and loads answer statistics
 * over the network, and it builds notice summaries from several local database tables for a
 * TeacherStatisticView. Each request is held in its own Disposable field, which also acts as an
 * in-flight guard: a load starts only while its field is null, and its success and error callbacks
 * set it back to null. The local notice loads run as a chain (system notices, then pay orders,
 * then student appeals, then subject ability), where each step's result or error handler starts
 * the next one while the view is non-null. Teacher-certification and authentication notices each
 * trigger a network certification check whose result is written to LoginPrefs, and detachView
 * disposes whatever is still pending.
 */
package com.zero.xbzx.module.answer.delete;

import android.content.Context;

import com.google.gson.JsonObject;
import com.zero.xbzx.api.chat.model.entities.PayOrder;
import com.zero.xbzx.api.question.TeacherAnswerApi;
import com.zero.xbzx.api.question.TeacherAnswerInoStatistics;
import com.zero.xbzx.api.refunk.AoStudentAppeal;
import com.zero.xbzx.api.user.CertificateApi;
import com.zero.xbzx.api.user.model.AoAuthentication;
import com.zero.xbzx.api.user.model.AoTeacherCertification;
import com.zero.xbzx.api.user.model.CertificatingParams;
import com.zero.xbzx.api.user.model.SubjectAbility;
import com.zero.xbzx.api.user.model.SystemNotify;
import com.zero.xbzx.common.analytics.EventLogger;
import com.zero.xbzx.common.db.GreenDaoManager;
import com.zero.xbzx.common.db.ThreadSchedulers;
import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventBus;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.okhttp.result.ResultResponse;
import com.zero.xbzx.common.okhttp.result.ResultUtils;
import com.zero.xbzx.greendao.gen.AoAuthenticationDao;
import com.zero.xbzx.greendao.gen.AoStudentAppealDao;
import com.zero.xbzx.greendao.gen.AoTeacherCertificationDao;
import com.zero.xbzx.greendao.gen.PayOrderDao;
import com.zero.xbzx.greendao.gen.SubjectAbilityDao;
import com.zero.xbzx.greendao.gen.SystemNotifyDao;
import com.zero.xbzx.module.answer.model.SystemMessageInfo;
import com.zero.xbzx.module.answer.view.TeacherStatisticView;
import com.zero.xbzx.module.login.prefs.LoginPrefs;
import com.zero.xbzx.ui.UIToast;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class AnswerStatusPresenter implements DataBinder {
  /**
   * There is one Disposable per request, and a non-null value means that request is still running,
   * so the matching load method returns without doing anything. The callbacks reset their own
   * field, and detachView disposes and clears all eleven.
   */
  private Disposable disposable, statisticsDisposable, systemNotifyDisposable, payOrderDisposable,
      studentAppealDisposable, restDisposable, subjectAbilityDisposable, teacherCertificationDisposable, authenticationDisposable,
      collegeCertificationDisposable, careerCertificationDisposable;

  /**
   * The DAOs are fetched from the shared GreenDaoManager session when the presenter is
   * constructed. The query methods below read through them on a background scheduler.
   */
  private SystemNotifyDao systemNotifyDao = GreenDaoManager.getInstance().getDaoSession().getSystemNotifyDao();
  private PayOrderDao payOrderDao = GreenDaoManager.getInstance().getDaoSession().getPayOrderDao();
  private AoStudentAppealDao studentAppealDao = GreenDaoManager.getInstance().getDaoSession().getAoStudentAppealDao();
  private AoTeacherCertificationDao teacherCertificationDao = GreenDaoManager.getInstance().getDaoSession().getAoTeacherCertificationDao();
  private SubjectAbilityDao subjectAbilityDao = GreenDaoManager.getInstance().getDaoSession().getSubjectAbilityDao();
  private AoAuthenticationDao authenticationDao = GreenDaoManager.getInstance().getDaoSession().getAoAuthenticationDao();


  //切换老师的工作状态
  public void switchAnswerState(final TeacherStatisticView view, boolean isWorking, final Context context) {
    // The requested status is sent as 0 when isWorking is true and as 1 when it is false. The view
    // is later updated from the status the server returns, not from this value.
    int status = isWorking ? 0 : 1;
    // The analytics event is recorded before the guard check, so it is logged even when a switch
    // request is already pending and this call sends nothing.
    if (!isWorking) {
      EventLogger.recordEvent("restevent");
    } else {
      EventLogger.recordEvent("workingevent");
    }
    // A second call while a switch request is in flight is dropped, not queued, so rapid toggling
    // never has two takeRest requests running at once.
    if (restDisposable == null) {
      Observable<? extends ResultResponse> ob = RetrofitHelper.create(TeacherAnswerApi.class)
          .takeRest(status)
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread());
      restDisposable = ob.subscribe(new Consumer<ResultResponse>() {
        @Override
        public void accept(ResultResponse response) throws Exception {
          // Only code 200 updates the accepting flag. Code -1 and every other code leave the
          // view's state as it was.
          int code = response.getCode().code();
          if (code == 200) {
            if (response.getResult() != null) {
              JsonObject result = (JsonObject) response.getResult();
              // The result is cast to a Gson JsonObject and its status field is read as an int. If
              // either step throws, RxJava routes the exception to the error consumer below, which
              // still clears restDisposable.
              int status = result.get("status").getAsInt();
              // For example, a server reply of status 0 makes isRest true, so setAccepting(true)
              // is called and the event carries true. Any other status gives false in both places.
              boolean isRest = status == 0;
              view.setAccepting(isRest);
              // Subscribers to event_answer_state receive the same boolean that was just passed to
              // setAccepting. loadStatistics posts this event with the same meaning.
              EventBus.getInstance().post(new Event("event_answer_state", isRest));
              Logger.debugObjects("Constraints", "切换答题状态成功== isRest==", isRest);
            }
          } else if (code == -1) {
            view.showDialog(context, "很抱歉由于您的答题资格尚未审核完成，您现在无法开始答题");
          } else {
            UIToast.show("切换答题状态失败，请稍后再试!");
          }
          // The guard is cleared on every path of this consumer, including a 200 response with a
          // null result, so the next toggle can go through.
          restDisposable = null;
        }
      }, new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) throws Exception {
          // A network or parse failure shows nothing to the user; it only clears the guard.
          restDisposable = null;
        }
      });
    }
  }


  public void loadStatistics(final TeacherStatisticView view) {
    // This uses the same in-flight guard as the switch: repeated calls during a pending request
    // are ignored.
    if (statisticsDisposable == null) {
      // The response passes through ResultUtils.processorResult on the IO scheduler before it is
      // delivered on the main thread.
      Observable<ResultResponse<TeacherAnswerInoStatistics>> ob = RetrofitHelper.create(TeacherAnswerApi.class)
          .queryTeacherDataStatisticsNew()
          .subscribeOn(Schedulers.io())
          .flatMap(ResultUtils::processorResult)
          .observeOn(AndroidSchedulers.mainThread());
      statisticsDisposable = ob.subscribe(new Consumer<ResultResponse>() {
        @Override
        public void accept(ResultResponse response) throws Exception {
          // The result is cast to TeacherAnswerInoStatistics, and the whole object is handed to
          // the view before the status is extracted.
          TeacherAnswerInoStatistics teacherAnswerInoStatistic = (TeacherAnswerInoStatistics) response.getResult();
          if (view != null) {
            view.showStatistics(teacherAnswerInoStatistic);
            // Status 0 maps to true here just as in switchAnswerState, so both methods keep the
            // view flag and the event bus in agreement.
            boolean isRest = teacherAnswerInoStatistic.getStatistics().getStatus() == 0;
            view.setAccepting(isRest);
            EventBus.getInstance().post(new Event("event_answer_state", isRest));
          }
          // The guard is cleared even when view is null, so a later call with a live view can
          // still load.
          statisticsDisposable = null;
        }
      }, new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) throws Exception {
          statisticsDisposable = null;
        }
      });
    }
  }


  public void loadSystemNotify(final TeacherStatisticView view) {
    // This is the entry point of the notice chain. If a system-notice query is already pending,
    // this call starts nothing, not even the later steps.
    if (systemNotifyDisposable == null) {
      // The query runs inside Observable.create, so an exception thrown by a DAO call reaches the
      // error consumer the same way the empty-table error does.
      Observable<SystemMessageInfo> ob = Observable.create(new ObservableOnSubscribe<SystemMessageInfo>() {
        @Override
        public void subscribe(ObservableEmitter<SystemMessageInfo> e) throws Exception {
          querySystemNotify(e);
        }
      })
          .subscribeOn(ThreadSchedulers.getScheduler())
          .observeOn(AndroidSchedulers.mainThread());

      // Both outcomes continue the chain, so a missing system notice does not stop the pay, refund
      // and subject notices from loading.
      systemNotifyDisposable = ob.subscribe(new Consumer<SystemMessageInfo>() {
        @Override
        public void accept(SystemMessageInfo systemNotify) throws Exception {
          deliverSystemNotify(view, systemNotify);
        }
      }, new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) throws Exception {
          deliverSystemNotifyError(view, throwable);
        }
      });
    }
  }


  /**
   * Each subscription signals exactly one onNext or one onError, never both, so the delivery
   * handler starts the next chain step only once.
   */
  private void querySystemNotify(ObservableEmitter<SystemMessageInfo> e) throws Exception {
    // This collects every unread notice, newest first by createTime. Element 0 is therefore the
    // most recent unread notice, and the list size is the unread count.
    List<SystemNotify> systemNotifies = systemNotifyDao.queryBuilder()
        .where(SystemNotifyDao.Properties.isNewMessage.eq(true))
        .orderDesc(SystemNotifyDao.Properties.createTime)
        .build()
        .list();

    // For example, three unread notices give a count of 3, with the message and createTime of the
    // newest one. Notices already read are not counted.
    if (systemNotifies != null && !systemNotifies.isEmpty()) {  //数据库里有新消息时
      SystemMessageInfo info = new SystemMessageInfo();
      info.setLatestMessageInfo(systemNotifies.get(0).getMessage());
      info.setNewMessageCount(systemNotifies.size());
      info.setLatestMessageTime(systemNotifies.get(0).getCreateTime());
      e.onNext(info);
    } else {
      //没有新消息时取最近的一条
      List<SystemNotify> oldNotifies = systemNotifyDao.queryBuilder()
          .orderDesc(SystemNotifyDao.Properties.createTime)
          .limit(1)
          .build()
          .list();

      // When nothing is unread, the single most recent notice of any state is used with a count of
      // 0, so the view still gets the last message.
      if (oldNotifies != null && !oldNotifies.isEmpty()) {
        SystemMessageInfo info = new SystemMessageInfo();
        info.setLatestMessageInfo(oldNotifies.get(0).getMessage());
        info.setNewMessageCount(0);
        info.setLatestMessageTime(oldNotifies.get(0).getCreateTime());
        e.onNext(info);
      } else {
        // An empty table is reported as an error rather than as an empty item. The isDisposed
        // check avoids signalling a disposed emitter, which RxJava would pass to its global error
        // handler.
        if (!e.isDisposed()) {
          e.onError(new Throwable("没有最新官方通知记录！"));
        }
      }
    }

  }


  /**
   * The guard is cleared first so this query can be started again. Then the notice is shown and
   * the pay-order step starts; with a null view the chain stops here.
   */
  private void deliverSystemNotify(TeacherStatisticView view, SystemMessageInfo info) throws Exception {
    systemNotifyDisposable = null;
    if (view != null) {
      view.showGuanfangNotice(info);
      loadPayOrder(view);
    }
  }

  /**
   * On error, showGuanfangNotice receives null in place of a summary, and the chain still moves on
   * to pay orders.
   */
  private void deliverSystemNotifyError(TeacherStatisticView view, Throwable throwable) throws Exception {
    systemNotifyDisposable = null;
    if (view != null) {
      view.showGuanfangNotice(null);
      loadPayOrder(view);
    }
  }

  /**
   * This is the second step of the chain. Because it is public, calling it directly runs only the
   * remaining steps: pay orders, student appeals and subject ability.
   */
  public void loadPayOrder(final TeacherStatisticView view) {
    if (payOrderDisposable == null) {
      Observable<SystemMessageInfo> ob = Observable.create(new ObservableOnSubscribe<SystemMessageInfo>() {
        @Override
        public void subscribe(ObservableEmitter<SystemMessageInfo> e) throws Exception {
          queryPayOrder(e);
        }
      })
          .subscribeOn(ThreadSchedulers.getScheduler())
          .observeOn(AndroidSchedulers.mainThread());

      payOrderDisposable = ob.subscribe(new Consumer<SystemMessageInfo>() {
        @Override
        public void accept(SystemMessageInfo payOrder) throws Exception {
          deliverPayOrder(view, payOrder);
        }
      }, new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) throws Exception {
          deliverPayOrderError(view, throwable);
        }
      });
    }
  }

  private void queryPayOrder(ObservableEmitter<SystemMessageInfo> e) throws Exception {
    // This uses the same two-stage lookup as querySystemNotify, keyed on createTime, with the
    // summary text taken from getTypeMessage.
    List<PayOrder> payOrders = payOrderDao.queryBuilder()
        .where(PayOrderDao.Properties.isNewMessage.eq(true))
        .orderDesc(PayOrderDao.Properties.createTime)
        .build()
        .list();

    if (payOrders != null && !payOrders.isEmpty()) {
      SystemMessageInfo info = new SystemMessageInfo();
      info.setLatestMessageInfo(payOrders.get(0).getTypeMessage());
      info.setNewMessageCount(payOrders.size());
      info.setLatestMessageTime(payOrders.get(0).getCreateTime());
      e.onNext(info);
    } else {
      // The fallback takes the single newest pay order regardless of its isNewMessage flag and
      // reports a count of 0.
      List<PayOrder> oldPayOrders = payOrderDao.queryBuilder()
          .orderDesc(PayOrderDao.Properties.createTime)
          .limit(1)
          .build()
          .list();

      if (oldPayOrders != null && !oldPayOrders.isEmpty()) {
        SystemMessageInfo info = new SystemMessageInfo();
        info.setLatestMessageInfo(oldPayOrders.get(0).getTypeMessage());
        info.setNewMessageCount(0);
        info.setLatestMessageTime(oldPayOrders.get(0).getCreateTime());
        e.onNext(info);
      } else {
        // This query signals an Exception rather than a plain Throwable. The error consumer
        // handles both the same way.
        if (!e.isDisposed()) {
          e.onError(new Exception("没有支付记录！"));
        }
      }
    }

  }


  /**
   * Clears its guard, then shows the purse notice and starts the student-appeal step only while
   * the view is non-null.
   */
  private void deliverPayOrder(TeacherStatisticView view, SystemMessageInfo info) throws Exception {
    payOrderDisposable = null;
    if (view != null) {
      view.showPurseNotice(info);
      loadStudentAppeal(view);
    }
  }


  /**
   * The error path passes null to showPurseNotice and still continues to student appeals.
   */
  private void deliverPayOrderError(TeacherStatisticView view, Throwable throwable) throws Exception {
    payOrderDisposable = null;
    if (view != null) {
      view.showPurseNotice(null);
      loadStudentAppeal(view);
    }
  }


  /**
   * This is the last step of the local notice chain. Its delivery handlers show the result and
   * clear the guard but start nothing further.
   */
  public void loadSubjectAbility(final TeacherStatisticView view) {
    if (subjectAbilityDisposable == null) {
      Observable<SystemMessageInfo> ob = Observable.create(new ObservableOnSubscribe<SystemMessageInfo>() {
        @Override
        public void subscribe(ObservableEmitter<SystemMessageInfo> e) throws Exception {
          querySubjectAbility(e);
        }
      })
          .subscribeOn(ThreadSchedulers.getScheduler())
          .observeOn(AndroidSchedulers.mainThread());

      subjectAbilityDisposable = ob.subscribe(new Consumer<SystemMessageInfo>() {
        @Override
        public void accept(SystemMessageInfo subjectAbility) throws Exception {
          deliverSubjectAbility(view, subjectAbility);
        }
      }, new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) throws Exception {
          deliverSubjectAbilityError(view, throwable);
        }
      });
    }
  }

  private void querySubjectAbility(ObservableEmitter<SystemMessageInfo> e) throws Exception {
    // Unread subject-ability rows are ordered by updateTime rather than createTime, and the
    // summary uses getDescription.
    List<SubjectAbility> subjectAbilityList = subjectAbilityDao.queryBuilder()
        .where(SubjectAbilityDao.Properties.isNewMessage.eq(true))
        .orderDesc(SubjectAbilityDao.Properties.updateTime)
        .build()
        .list();

    if (subjectAbilityList != null && !subjectAbilityList.isEmpty()) {
      SystemMessageInfo info = new SystemMessageInfo();
      info.setLatestMessageInfo(subjectAbilityList.get(0).getDescription());
      info.setNewMessageCount(subjectAbilityList.size());
      info.setLatestMessageTime(subjectAbilityList.get(0).getUpdateTime());
      e.onNext(info);
    } else {
      List<SubjectAbility> subjectAbilities = subjectAbilityDao.queryBuilder()
          .orderDesc(SubjectAbilityDao.Properties.updateTime)
          .limit(1)
          .build()
          .list();

      if (subjectAbilities != null && !subjectAbilities.isEmpty()) {
        SystemMessageInfo info = new SystemMessageInfo();
        info.setLatestMessageInfo(subjectAbilities.get(0).getDescription());
        info.setNewMessageCount(0);
        info.setLatestMessageTime(subjectAbilities.get(0).getUpdateTime());
        e.onNext(info);
      } else {
        if (!e.isDisposed()) {
          e.onError(new Throwable("没有学科测试记录！"));
        }
      }
    }

  }

  /**
   * Unlike the earlier steps, this handler clears the guard after updating the view and does not
   * call another loader.
   */
  private void deliverSubjectAbility(TeacherStatisticView view, SystemMessageInfo info) throws Exception {
    if (view != null) {
      view.showTestNotice(info);
    }
    subjectAbilityDisposable = null;
  }

  private void deliverSubjectAbilityError(TeacherStatisticView view, Throwable throwable) throws Exception {
    if (view != null) {
      view.showTestNotice(null);
    }
    subjectAbilityDisposable = null;
  }


  /**
   * 查询老师认证通知信息
   */
  public void loadTeacherCertification(final TeacherStatisticView view) {
    // This runs independently of the notice chain. Its result or error leads to the career-teacher
    // certification check.
    if (teacherCertificationDisposable == null) {
      Observable<SystemMessageInfo> ob = Observable.create(new ObservableOnSubscribe<SystemMessageInfo>() {
        @Override
        public void subscribe(ObservableEmitter<SystemMessageInfo> e) throws Exception {
          queryTeacherCertification(e);
        }
      })
          .subscribeOn(ThreadSchedulers.getScheduler())
          .observeOn(AndroidSchedulers.mainThread());

      teacherCertificationDisposable = ob.subscribe(new Consumer<SystemMessageInfo>() {
        @Override
        public void accept(SystemMessageInfo teacherCertification) throws Exception {
          deliverTeacherCertification(view, teacherCertification);
        }
      }, new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) throws Exception {
          deliverTeacherCertificationError(view, throwable);
        }
      });
    }
  }


  /**
   * This is a two-stage lookup on the teacher-certification table by updateTime, with the newest
   * row's description as the summary.
   */
  private void queryTeacherCertification(ObservableEmitter<SystemMessageInfo> e) throws Exception {
    List<AoTeacherCertification> teacherCertificationList = teacherCertificationDao.queryBuilder()
        .where(AoTeacherCertificationDao.Properties.isNewMessage.eq(true))
        .orderDesc(AoTeacherCertificationDao.Properties.updateTime)
        .build()
        .list();

    if (teacherCertificationList != null && !teacherCertificationList.isEmpty()) {
      SystemMessageInfo info = new SystemMessageInfo();
      info.setLatestMessageInfo(teacherCertificationList.get(0).getDescription());
      info.setNewMessageCount(teacherCertificationList.size());
      info.setLatestMessageTime(teacherCertificationList.get(0).getUpdateTime());
      e.onNext(info);
    } else {
      List<AoTeacherCertification> teacherCertifications = teacherCertificationDao.queryBuilder()
          .orderDesc(AoTeacherCertificationDao.Properties.updateTime)
          .limit(1)
          .build()
          .list();

      if (teacherCertifications != null && !teacherCertifications.isEmpty()) {
        SystemMessageInfo info = new SystemMessageInfo();
        info.setLatestMessageInfo(teacherCertifications.get(0).getDescription());
        info.setNewMessageCount(0);
        info.setLatestMessageTime(teacherCertifications.get(0).getUpdateTime());
        e.onNext(info);
      } else {
        if (!e.isDisposed()) {
          e.onError(new Throwable("没有最新认证通知记录！"));
        }
      }
    }

  }


  /**
   * loadCareerCertification is called whether or not the view is null, because it only updates
   * LoginPrefs and never touches the view.
   */
  private void deliverTeacherCertification(TeacherStatisticView view, SystemMessageInfo teacherMessage) throws Exception {
    teacherCertificationDisposable = null;
    if (view != null) {
      view.showTeacherAuthNotice(teacherMessage);
    }
    loadCareerCertification();
  }


  private void deliverTeacherCertificationError(TeacherStatisticView view, Throwable throwable) throws Exception {
    teacherCertificationDisposable = null;
    if (view != null) {
      view.showTeacherAuthNotice(null);
    }
    loadCareerCertification();
  }


  /**
   * 查询认证通知信息
   */
  public void loadAuthentication(final TeacherStatisticView view) {
    // This mirrors loadTeacherCertification for the authentication table but ends in the
    // college-student check instead.
    if (authenticationDisposable == null) {
      Observable<SystemMessageInfo> ob = Observable.create(new ObservableOnSubscribe<SystemMessageInfo>() {
        @Override
        public void subscribe(ObservableEmitter<SystemMessageInfo> e) throws Exception {
          queryAuthentication(e);
        }
      })
          .subscribeOn(ThreadSchedulers.getScheduler())
          .observeOn(AndroidSchedulers.mainThread());

      authenticationDisposable = ob.subscribe(new Consumer<SystemMessageInfo>() {
        @Override
        public void accept(SystemMessageInfo authentication) throws Exception {
          deliverAuthentication(view, authentication);
        }
      }, new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) throws Exception {
          deliverAuthenticationError(view, throwable);
        }
      });
    }
  }


  /**
   * This uses the same unread-then-latest lookup by updateTime. Its empty-table error text matches
   * the teacher-certification one.
   */
  private void queryAuthentication(ObservableEmitter<SystemMessageInfo> e) throws Exception {
    List<AoAuthentication> aoAuthenticationList = authenticationDao.queryBuilder()
        .where(AoAuthenticationDao.Properties.isNewMessage.eq(true))
        .orderDesc(AoAuthenticationDao.Properties.updateTime)
        .build()
        .list();

    if (aoAuthenticationList != null && !aoAuthenticationList.isEmpty()) {
      SystemMessageInfo info = new SystemMessageInfo();
      info.setLatestMessageInfo(aoAuthenticationList.get(0).getDescription());
      info.setNewMessageCount(aoAuthenticationList.size());
      info.setLatestMessageTime(aoAuthenticationList.get(0).getUpdateTime());
      e.onNext(info);
    } else {
      List<AoAuthentication> authentications = authenticationDao.queryBuilder()
          .orderDesc(AoAuthenticationDao.Properties.updateTime)
          .limit(1)
          .build()
          .list();

      if (authentications != null && !authentications.isEmpty()) {
        SystemMessageInfo info = new SystemMessageInfo();
        info.setLatestMessageInfo(authentications.get(0).getDescription());
        info.setNewMessageCount(0);
        info.setLatestMessageTime(authentications.get(0).getUpdateTime());
        e.onNext(info);
      } else {
        if (!e.isDisposed()) {
          e.onError(new Throwable("没有最新认证通知记录！"));
        }
      }
    }

  }

  /**
   * As on the teacher path, the college check runs even with a null view, and the guard is cleared
   * before anything else.
   */
  private void deliverAuthentication(TeacherStatisticView view, SystemMessageInfo authentication) throws Exception {
    authenticationDisposable = null;
    if (view != null) {
      view.showStudentAuthNotice(authentication);
    }
    loadCollegeCertification();
  }


  private void deliverAuthenticationError(TeacherStatisticView view, Throwable throwable) throws Exception {
    authenticationDisposable = null;
    if (view != null) {
      view.showStudentAuthNotice(null);
    }
    loadCollegeCertification();
  }


  /**
   * This is the third step of the chain. Calling it directly runs student appeals and then subject
   * ability.
   */
  public void loadStudentAppeal(final TeacherStatisticView view) {
    if (studentAppealDisposable == null) {
      Observable<SystemMessageInfo> ob = Observable.create(new ObservableOnSubscribe<SystemMessageInfo>() {
        @Override
        public void subscribe(ObservableEmitter<SystemMessageInfo> e) throws Exception {
          queryStudentAppeal(e);
        }
      })
          .subscribeOn(ThreadSchedulers.getScheduler())
          .observeOn(AndroidSchedulers.mainThread());

      studentAppealDisposable = ob.subscribe(new Consumer<SystemMessageInfo>() {
        @Override
        public void accept(SystemMessageInfo studentAppeal) throws Exception {
          deliverStudentAppeal(view, studentAppeal);
        }
      }, new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) throws Exception {
          deliverStudentAppealError(view, throwable);
        }
      });
    }
  }


  /**
   * Appeal rows are ordered by updateTime and summarised by their reason field.
   */
  private void queryStudentAppeal(ObservableEmitter<SystemMessageInfo> e) throws Exception {
    List<AoStudentAppeal> aoStudentAppealList = studentAppealDao.queryBuilder()
        .where(AoStudentAppealDao.Properties.isNewMessage.eq(true))
        .orderDesc(AoStudentAppealDao.Properties.updateTime)
        .build()
        .list();

    if (aoStudentAppealList != null && !aoStudentAppealList.isEmpty()) {
      SystemMessageInfo info = new SystemMessageInfo();
      info.setLatestMessageInfo(aoStudentAppealList.get(0).getReason());
      info.setNewMessageCount(aoStudentAppealList.size());
      info.setLatestMessageTime(aoStudentAppealList.get(0).getUpdateTime());
      e.onNext(info);
    } else {
      List<AoStudentAppeal> aoStudentAppeals = studentAppealDao.queryBuilder()
          .orderDesc(AoStudentAppealDao.Properties.updateTime)
          .limit(1)
          .build()
          .list();

      if (aoStudentAppeals != null && !aoStudentAppeals.isEmpty()) {
        SystemMessageInfo info = new SystemMessageInfo();
        info.setLatestMessageInfo(aoStudentAppeals.get(0).getReason());
        info.setNewMessageCount(0);
        info.setLatestMessageTime(aoStudentAppeals.get(0).getUpdateTime());
        e.onNext(info);
      } else {
        if (!e.isDisposed()) {
          e.onError(new Throwable("没有退款记录！"));
        }
      }
    }
  }


  /**
   * Moves on to the subject-ability step only while the view is non-null.
   */
  private void deliverStudentAppeal(TeacherStatisticView view, SystemMessageInfo info) throws Exception {
    studentAppealDisposable = null;
    if (view != null) {
      view.showRefundNotice(info);
      loadSubjectAbility(view);
    }
  }

  /**
   * The error path passes null to showRefundNotice and still continues to subject ability.
   */
  private void deliverStudentAppealError(TeacherStatisticView view, Throwable throwable) throws Exception {
    studentAppealDisposable = null;
    if (view != null) {
      view.showRefundNotice(null);
      loadSubjectAbility(view);
    }
  }


  /**
   * 查询职业老师认证信息
   */
  public void loadCareerCertification() {
    // This network check affects only LoginPrefs. The response goes through processorResult before
    // it reaches the consumer.
    if (careerCertificationDisposable == null) {
      Observable<ResultResponse<CertificatingParams>> ob = RetrofitHelper.create(CertificateApi.class)
          .checkCareerTeacherCertification()
          .subscribeOn(Schedulers.io())
          .flatMap(ResultUtils::processorResult)
          .observeOn(AndroidSchedulers.mainThread());

      careerCertificationDisposable = ob.subscribe(new Consumer<ResultResponse>() {
        @Override
        public void accept(ResultResponse resultResponse) throws Exception {
          if (resultResponse.getResult() != null) {
            // Writes the status and ID number to LoginPrefs. loadCollegeCertification writes the
            // same two values, so when both run, the response that arrives last decides what is
            // stored.
            LoginPrefs.setCheckState(((CertificatingParams) resultResponse.getResult()).getStatus());
            LoginPrefs.setIcNumber(((CertificatingParams) resultResponse.getResult()).getIdNumber());
          }
          // A response with a null result leaves LoginPrefs unchanged but still clears the guard.
          careerCertificationDisposable = null;
        }
      }, new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) throws Exception {
          careerCertificationDisposable = null;
        }
      });
    }
  }


  /**
   * 查询大学生认证信息
   */
  public void loadCollegeCertification() {
    // Same flow as loadCareerCertification, but it calls the college-student endpoint and has its
    // own guard.
    if (collegeCertificationDisposable == null) {
      Observable<ResultResponse<CertificatingParams>> ob = RetrofitHelper.create(CertificateApi.class)
          .checkCollegeStudentCertification()
          .subscribeOn(Schedulers.io())
          .flatMap(ResultUtils::processorResult)
          .observeOn(AndroidSchedulers.mainThread());


      collegeCertificationDisposable = ob.subscribe(new Consumer<ResultResponse>() {
        @Override
        public void accept(ResultResponse resultResponse) throws Exception {
          if (resultResponse.getResult() != null) {
            LoginPrefs.setCheckState(((CertificatingParams) resultResponse.getResult()).getStatus());
            LoginPrefs.setIcNumber(((CertificatingParams) resultResponse.getResult()).getIdNumber());
          }
          collegeCertificationDisposable = null;
        }
      }, new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) throws Exception {
          collegeCertificationDisposable = null;
        }
      });
    }
  }


  /**
   * 取消请求
   */
  public void detachView() {
    // Disposing a pending subscription stops its callbacks. Any chained step it would have started
    // (the next notice query, or a certification check) therefore never starts. Nulling each field
    // lets the load methods run again later.
    if (disposable != null) {
      disposable.dispose();
      disposable = null;
    }
    if (statisticsDisposable != null) {
      statisticsDisposable.dispose();
      statisticsDisposable = null;
    }
    if (payOrderDisposable != null) {
      payOrderDisposable.dispose();
      payOrderDisposable = null;
    }

    if (studentAppealDisposable != null) {
      studentAppealDisposable.dispose();
      studentAppealDisposable = null;
    }
    if (restDisposable != null) {
      restDisposable.dispose();
      restDisposable = null;
    }
    if (teacherCertificationDisposable != null) {
      teacherCertificationDisposable.dispose();
      teacherCertificationDisposable = null;
    }
    if (subjectAbilityDisposable != null) {
      subjectAbilityDisposable.dispose();
      subjectAbilityDisposable = null;
    }
    if (systemNotifyDisposable != null) {
      systemNotifyDisposable.dispose();
      systemNotifyDisposable = null;
    }
    if (authenticationDisposable != null) {
      authenticationDisposable.dispose();
      authenticationDisposable = null;
    }
    if (collegeCertificationDisposable != null) {
      collegeCertificationDisposable.dispose();
      collegeCertificationDisposable = null;
    }
    if (careerCertificationDisposable != null) {
      careerCertificationDisposable.dispose();
      careerCertificationDisposable = null;
    }
  }
}
