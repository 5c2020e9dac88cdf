/*
 * Loads every stored SubjectAbility row on the IO scheduler and hands the list to a
 * TeacherTestResultView on the main thread. The disposable field is an in-flight guard:
 * loadSubjects does nothing while it is set, the delivery and error paths clear it, and cancelLoad
 * disposes and clears it.
 */
package com.zero.xbzx.module.answer.delete;

import com.zero.xbzx.api.user.model.SubjectAbility;
import com.zero.xbzx.common.db.GreenDaoManager;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.module.answer.view.TeacherTestResultView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class AnswerSubjectPresenter implements DataBinder {
  private Disposable disposable;

  public void loadSubjects(final TeacherTestResultView view){
    // A call made while a load is pending is ignored.
    if (disposable == null){
      Observable<List<SubjectAbility>> ob = Observable.create(new ObservableOnSubscribe<List<SubjectAbility>>() {
        @Override
        public void subscribe(ObservableEmitter<List<SubjectAbility>> e) throws Exception {
          querySubjects(e);
        }
      }).subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread());
      disposable = ob.subscribe(new Consumer<List<SubjectAbility>>() {
        @Override
        public void accept(List<SubjectAbility> subjectAbilities) throws Exception {
          deliverSubjects(view, subjectAbilities);
        }
      }, new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) throws Exception {
          // Loading is ended on the view before the guard is reset in onSubjectsError.
          view.finishLoading();
          onSubjectsError(throwable);
        }
      });
    }
  }

  private static void querySubjects(ObservableEmitter<List<SubjectAbility>> e) throws Exception {
    // The whole table is read with no filter or ordering, and it is emitted as a single list.
    e.onNext(GreenDaoManager.getInstance().getDaoSession().getSubjectAbilityDao().queryBuilder().list());
  }

  private void deliverSubjects(TeacherTestResultView view, List<SubjectAbility> subjectAbilities) throws Exception {
    // An empty table only ends loading. showList, followed by stopLoadMore, is called only when
    // there is at least one row.
    if (subjectAbilities.isEmpty()){
      view.finishLoading();
    }else{
      view.showList(subjectAbilities);
      view.stopLoadMore();
    }
    disposable = null;
  }

  /**
   * Failure ends loading with no list; here only the guard is reset, so the next call can retry.
   */
  private void onSubjectsError(Throwable throwable) throws Exception {
    disposable = null;
  }

  public void cancelLoad() {
    if (disposable != null){
      disposable.dispose();
      disposable = null;
    }
  }
}
