/*
 * Fills a ChildrenView for one bound child with study statistics and family-card state, loads the
 * parent's bound-children list, and updates a child's remark. Each of these runs a Retrofit call
 * on the io scheduler and observes it on the Android main thread. Cached values from
 * BindChildCache are drawn first so the view fills at once. Each network result is then written
 * back to that cache and drawn again. Each request keeps its Disposable in a field, callbacks null
 * that field when they finish, and cancelRequests disposes and clears all four fields.
 */
package com.zero.xbzx.parent.module.bindchild.dialog;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zero.xbzx.api.familycard.FamilyCardsApi;
import com.zero.xbzx.api.familycard.model.FamilyChildDetail;
import com.zero.xbzx.api.home.BindingChild;
import com.zero.xbzx.api.home.HomeServiceApi;
import com.zero.xbzx.api.user.model.StudentStatistical;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.okhttp.result.ResultResponse;
import com.zero.xbzx.common.util.DateUtils;
import com.zero.xbzx.common.util.PhoneUtils;
import com.zero.xbzx.module.login.prefs.LoginPrefs;
import com.zero.xbzx.parent.R;
import com.zero.xbzx.parent.module.bindchild.BindChildCache;
import com.zero.xbzx.parent.module.bindchild.view.ChildrenView;
import com.zero.xbzx.parent.module.familycard.presenter.OpenFamilyCardActivity;
import com.zero.xbzx.parent.module.familycard.presenter.RechargeFamilyCardActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ChildDataBinder extends BindChildDialog{

    /**
     * Holds the pending study-record request. bindChild3 disposes it before starting another, so
     * only the latest child's record reaches the view.
     */
    private Disposable studyRecordSub;

    /**
     * Shows cached study statistics and family-card state at once, then refreshes both from the
     * server. An earlier request of either kind is disposed first, so a late reply for a
     * previously shown child cannot overwrite this one.
     */
    public void bindChild3(BindingChild child, ChildrenView view) {
        if (studyRecordSub != null && !studyRecordSub.isDisposed()) {
            studyRecordSub.dispose();
        }
        StudentStatistical studyRecord = BindChildCache.getStudyRecord(child.getChildname());
        if (studyRecord != null) {
            showStudyStatistics(studyRecord, view);
        }

        studyRecordSub = RetrofitHelper.create(HomeServiceApi.class)
                .studyRecord(child.getChildname())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> onStudyRecordLoaded(child, view, result),
                        throwable -> onStudyRecordError(throwable));

        // Drawn before the request so the button and balance reflect the last known cards.
        // Whatever the cache returns, including null, goes straight to showFamilyCardState.
        List<FamilyChildDetail> children = BindChildCache.getFamilyCards();
        showFamilyCardState(children, child, view);
        if (familyCardsSub != null && !familyCardsSub.isDisposed()) {
            familyCardsSub.dispose();
        }

        familyCardsSub = RetrofitHelper.create(FamilyCardsApi.class).familyCards()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> onFamilyCardsLoaded(child, view, model),
                        this::onFamilyCardsError);
    }

    /**
     * Only a non-null result is cached and shown. A null result leaves the cached statistics on
     * screen.
     */
    private void onStudyRecordLoaded(BindingChild child, ChildrenView view, ResultResponse<StudentStatistical> record) throws Exception {
        studyRecordSub = null;
        if (record.getResult() != null) {
            BindChildCache.saveStudyRecord(child.getChildname(), record.getResult());
            showStudyStatistics(record.getResult(), view);
        }
    }

    /**
     * Errors are only logged, so the view keeps whatever cached statistics were already drawn.
     */
    private void onStudyRecordError(Throwable throwable) throws Exception {
        studyRecordSub = null;
        Logger.debug("ChildrenDataBinder", throwable.getMessage());
    }

    /**
     * The list is cached as returned, before it is drawn, so the next bindChild3 call for any
     * child starts from it.
     */
    private void onFamilyCardsLoaded(BindingChild childResult, ChildrenView view, ResultResponse<List<FamilyChildDetail>> model) throws Exception {
        familyCardsSub = null;
        List<FamilyChildDetail> children = model.getResult();
        BindChildCache.saveFamilyCards(children);
        showFamilyCardState(children, childResult, view);
    }

    private void onFamilyCardsError(Throwable throwable) throws Exception {
        familyCardsSub = null;
        Logger.debug("ChildrenDataBinder", throwable.getMessage());
    }

    /**
     * Chooses between the open-card state and the recharge state. An empty list shows the tip and
     * the open button. Otherwise the first entry whose child name matches decides: a non-zero
     * dredge flag shows the balance and the recharge button, and zero shows the open button. If no
     * entry matches, the views keep their previous state.
     */
    private void showFamilyCardState(List<FamilyChildDetail> children, BindingChild child, ChildrenView view) {
        Button button = (Button) view.findViewById(R.id.btn_action);
        if (PhoneUtils.isEmpty(children)) {
            view.findViewById(R.id.tv_tips).setVisibility(View.VISIBLE);
            view.findViewById(R.id.ll_money).setVisibility(View.GONE);
            button.setText("立即开通");
            button.setOnClickListener(v -> openFamilyCardAction(view, child, v));
        } else if (!PhoneUtils.isEmpty(children)) {
            for (FamilyChildDetail detail : children) {
                if (TextUtils.equals(detail.getChildInfo().getChildname(), child.getChildname())) {
                    if (detail.getFamilyAccount().getDredge() != 0) {
                        // Recharge state. The balance text is kamount / 100 using integer
                        // division, so 12345 shows as 123.
                        view.findViewById(R.id.ll_money).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.tv_tips).setVisibility(View.GONE);
                        button.setText("充值余额");
                        button.setOnClickListener(v -> rechargeFamilyCardAction(view, detail, v));
                        ((TextView) view.findViewById(R.id.iv_total_money))
                                .setText(String.format(Locale.getDefault(), "%d学豆",
                                detail.getFamilyAccount().getKamount() / 100));
                        // Stops at the first matching entry, so later entries for the same child
                        // name are ignored.
                        break;
                    } else {
                        view.findViewById(R.id.tv_tips).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.ll_money).setVisibility(View.GONE);
                        button.setText("立即开通");
                        button.setOnClickListener(v -> openFamilyCardForChildAction(view, child, v));
                        break;
                    }
                }
            }
        }
    }

    /**
     * Starts OpenFamilyCardActivity with the bound child under the "childInfo" extra. The clicked
     * view v is not used.
     */
    private static void openFamilyCardAction(ChildrenView view, BindingChild child, View v) {
        Intent intent = new Intent(view.getContext(), OpenFamilyCardActivity.class);
        intent.putExtra("childInfo", child);
        view.getContext().startActivity(intent);
    }

    /**
     * Passes the matched entry's family account to RechargeFamilyCardActivity under the
     * "familyAccount" extra.
     */
    private static void rechargeFamilyCardAction(ChildrenView view, FamilyChildDetail detail, View v) {
        Intent intent = new Intent(view.getContext(), RechargeFamilyCardActivity.class);
        intent.putExtra("familyAccount", detail.getFamilyAccount());
        view.getContext().startActivity(intent);
    }

    /**
     * Used when the child has a card entry whose dredge flag is zero. It sends the same
     * "childInfo" extra as openFamilyCardAction.
     */
    private static void openFamilyCardForChildAction(ChildrenView view, BindingChild child, View v) {
        Intent intent = new Intent(view.getContext(), OpenFamilyCardActivity.class);
        intent.putExtra("childInfo", child);
        view.getContext().startActivity(intent);
    }

    /**
     * Non-null while the bound-children request is pending. loadBoundChildren uses it as a guard
     * against duplicate requests.
     */
    private Disposable boundChildrenSub;
    /**
     * Pending family-card request, replaced on each bindChild3 call.
     */
    private Disposable familyCardsSub;
    /**
     * Does nothing while a previous load is still pending, instead of cancelling it as bindChild3
     * does.
     */
    public void loadBoundChildren(ChildrenView view) {
        if (boundChildrenSub != null) {
            return;
        }

        boundChildrenSub = RetrofitHelper.create(HomeServiceApi.class).getBoundChildren()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> onBoundChildrenLoaded(view, model),
                        this::onBoundChildrenError);
    }

    /**
     * Clears the guard first so a new load can start. A result that PhoneUtils.isEmpty reports as
     * empty is ignored, leaving the shown list, the cache and the bind flag unchanged.
     */
    private void onBoundChildrenLoaded(ChildrenView view, ResultResponse<List<BindingChild>> model) throws Exception {
        boundChildrenSub = null;
        List<BindingChild> result = model.getResult();
        if (!PhoneUtils.isEmpty(result)) {
            BindChildCache.saveBindChildren(result);
            view.showChildren(result);
            // Reached only with a non-empty list, so the flag is set only when at least one bound
            // child came back.
            LoginPrefs.setBindChild(true);
        }
    }

    /**
     * Hides loading and clears the guard so the load can be retried. The error itself is dropped
     * without logging.
     */
    private void onBoundChildrenError(Throwable throwable) throws Exception {
        DateUtils.hideLoading();
        boundChildrenSub = null;
    }

    /**
     * Writes six counters straight into their TextViews. Durations arrive in milliseconds and are
     * shown in whole minutes, truncated: 5400000 becomes 90 and 119999 becomes 1.
     */
    private void showStudyStatistics(StudentStatistical record, ChildrenView view) {
        Context context = view.getContext();
        ((TextView) view.findViewById(R.id.tv_resolve)).setText(String.valueOf(record.getResolve()));
        ((TextView) view.findViewById(R.id.tv_duration)).setText(String.valueOf(TimeUnit.MILLISECONDS.toMinutes(record.getDuration())));
        ((TextView) view.findViewById(R.id.tv_today_resolve)).setText(String.valueOf(record.getTodayresolve()));
        ((TextView) view.findViewById(R.id.tv_today_duration)).setText(String.valueOf(TimeUnit.MILLISECONDS.toMinutes(record.getTodayduration())));
        ((TextView) view.findViewById(R.id.tv_persist_day)).setText(String.valueOf(record.getPersistday()));
        ((TextView) view.findViewById(R.id.tv_today_score)).setText(String.valueOf(record.getTodayscore()));

        // Up to four comments each get a button, in list order, and any further comments are not
        // shown. For three comments, buttons 1 to 3 and the row ll_comments_2 are visible and
        // button 4 is hidden.
        List<StudentStatistical.Comment> comments = record.getComments();
        View homeComment = view.findViewById(R.id.home_comment);
        if (PhoneUtils.isEmpty(comments)) {
            homeComment.setVisibility(View.GONE);
        } else {
            // The header count shown next comes from getTeachers, not from the number of comments.
            homeComment.setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.tv_comment_count)).setText(context.getString(R.string.home_comment_count,
                    record.getTeachers()));
            int count = comments.size();
            if (count > 0) {
                view.findViewById(R.id.btn_common_1).setVisibility(View.VISIBLE);
                bindCommentButton(context, comments.get(0), (Button) view.findViewById(R.id.btn_common_1));
            } else {
                view.findViewById(R.id.btn_common_1).setVisibility(View.GONE);
            }
            if (count > 1) {
                view.findViewById(R.id.btn_common_2).setVisibility(View.VISIBLE);
                bindCommentButton(context, comments.get(1), (Button) view.findViewById(R.id.btn_common_2));
            } else {
                view.findViewById(R.id.btn_common_2).setVisibility(View.GONE);
            }
            // The third comment needs the second row, so ll_comments_2 is toggled together with
            // button 3.
            if (count > 2) {
                view.findViewById(R.id.ll_comments_2).setVisibility(View.VISIBLE);
                view.findViewById(R.id.btn_common_3).setVisibility(View.VISIBLE);
                bindCommentButton(context, comments.get(2), (Button) view.findViewById(R.id.btn_common_3));
            } else {
                view.findViewById(R.id.ll_comments_2).setVisibility(View.GONE);
                view.findViewById(R.id.btn_common_3).setVisibility(View.GONE);
            }
            if (count > 3) {
                view.findViewById(R.id.btn_common_4).setVisibility(View.VISIBLE);
                bindCommentButton(context, comments.get(3), (Button) view.findViewById(R.id.btn_common_4));
            } else {
                view.findViewById(R.id.btn_common_4).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Non-null while a remark update is pending. onRemarkUpdated and onBindError clear it.
     */
    private Disposable remarkSub;
    /**
     * Ignored while an earlier update is pending, so rapid repeats send one request.
     */
    public void updateRemark(BindingChild bindingChild, String remark, ChildrenView view) {
        if (remarkSub != null) {
            return;
        }
        remarkSub = RetrofitHelper.create(HomeServiceApi.class).update(bindingChild.getChildname(),
                remark)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> onRemarkUpdated(bindingChild, view, model),
                        this::onBindError);
    }

    /**
     * Loading is hidden even when the result is null. On success the new remark is copied into the
     * matching cached child and the whole list is saved back. The passed bindingChild and its
     * label are updated too, and an empty remark shows the 设置备注 placeholder.
     */
    private void onRemarkUpdated(BindingChild bindingChild, ChildrenView view, ResultResponse<BindingChild> model) throws Exception {
        remarkSub = null;
        DateUtils.hideLoading();
        BindingChild result = model.getResult();
        if (result != null){
            List<BindingChild> children = BindChildCache.getBindChildren();
            for (BindingChild child : children) {
                if (TextUtils.equals(child.getChildname(), result.getChildname())) {
                    child.setRemark(result.getRemark());
                    break;
                }
            }
            BindChildCache.saveBindChildren(children);

            bindingChild.setRemark(result.getRemark());
            TextView remarkView = (TextView)view.findViewById(R.id.child_remark);
            if (TextUtils.isEmpty(result.getRemark())){
                remarkView.setText("设置备注");
            }else {
                remarkView.setText(result.getRemark());
            }
        }
    }

    /**
     * Error path of the remark request. It clears the guard so updateRemark can be retried.
     */
    private void onBindError(Throwable throwable) throws Exception {
        DateUtils.hideLoading();
        remarkSub = null;
    }

    /**
     * Fills the home_comment_label format string with the comment's label and value.
     */
    private void bindCommentButton(Context context, StudentStatistical.Comment comment, Button button) {
        button.setText(context.getString(R.string.home_comment_label,
                comment.getLabel(),
                comment.getValue()));
    }

    /**
     * Disposed requests never run their callbacks, so the fields are nulled here as well.
     * Otherwise the null guards in loadBoundChildren and updateRemark would block every later
     * call.
     */
    @Override
    public void cancelRequests() {
        super.cancelRequests();
        if (studyRecordSub != null && !studyRecordSub.isDisposed()) {
            studyRecordSub.dispose();
        }
        studyRecordSub = null;

        if (boundChildrenSub != null && !boundChildrenSub.isDisposed()) {
            boundChildrenSub.dispose();
        }
        boundChildrenSub = null;

        if (familyCardsSub != null && !familyCardsSub.isDisposed()) {
            familyCardsSub.dispose();
        }
        familyCardsSub = null;

        if (remarkSub != null && !remarkSub.isDisposed()) {
            remarkSub.dispose();
        }
        remarkSub = null;
    }
}
