/*
 * Runs the student chat screen's network requests with RxJava and hands their results to the
 * presenter, view or activity the caller passes in. Each public method starts one Retrofit request
 * on the io scheduler and delivers its outcome on the Android main thread to a private success or
 * error handler. Those handlers update the UI, the local message database or the shared group
 * cache. One Disposable field per request kind doubles as an in-flight guard: it stays non-null
 * from subscribe until its handler or dispose() clears it, so a repeat call in that window is
 * ignored.
 */
package com.zero.xbzx.module.chat.page.binder;

import io.reactivex.Observable;

import android.app.Activity;
import android.text.TextUtils;

import com.zero.xbzx.api.chat.UserChatApi;
import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.api.evaluation.EvaluationApi;
import com.zero.xbzx.api.pay.PayApi;
import com.zero.xbzx.api.question.StudentAnswerApi;
import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.common.exception.ApiException;
import com.zero.xbzx.common.db.GreenDaoManager;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.okhttp.result.ResultResponse;
import com.zero.xbzx.common.okhttp.result.ResultUtils;
import com.zero.xbzx.greendao.gen.AoMessageDao;
import com.zero.xbzx.module.chat.listener.ChatMessageManager;
import com.zero.xbzx.module.chat.listener.GroupEvaluationHelper;
import com.zero.xbzx.module.chat.page.dialog.TeacherEvaluationDialog;
import com.zero.xbzx.module.chat.page.presenter.StudentChatActivity;
import com.zero.xbzx.module.chat.page.presenter.StudentChatPresenter;
import com.zero.xbzx.module.chat.page.question.StudentChatView;
import com.zero.xbzx.module.chat.socket.SocketManager;
import com.zero.xbzx.ui.UIToast;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * @desciption : 问题组数据存取类
 */
public class StudentChatDataBinder implements DataBinder {

    /**
     * Built lazily on the first confirmed solve and then reused, so later shows keep the activity
     * and group from that first call.
     */
    private TeacherEvaluationDialog resultDialog;

    /**
     * Each Disposable below belongs to one request kind: null means idle, and non-null means that
     * request is pending and new calls of that kind are dropped.
     */
    private Disposable recordListDisposable;
    private Disposable solvedDisposable;
    private Disposable priceListDisposable;
    private Disposable groupInfoDisposable;
    private Disposable cancelAskDisposable;
    private Disposable askDisposable;
    private Disposable bonusDisposable;
    private Disposable shareUrlDisposable;

    /**
     * Latest group seen by this binder, written by group-info success or failure, by a successful
     * bonus increase and by setGroup.
     */
    private AoGroup currentGroup;
    /**
     * Set once the local message load for a group whose status is not 1 has run, so later calls
     * skip that load for the life of this binder, whatever group they pass.
     */
    private boolean groupAgainEventSent = false;

    /**
     * 刷新分组信息
     */
    public void refreshGroupInfo(AoGroup group, StudentChatPresenter presenter, boolean isRefresh) {

        if (groupInfoDisposable == null) {

            // processorResult is flat-mapped onto the response before the switch to the main
            // thread, so both handlers below run there.
            groupInfoDisposable = RetrofitHelper.create(UserChatApi.class).getStudentGroupInfo(group.getGroupId())
                    .subscribeOn(Schedulers.io())
                    .flatMap(ResultUtils::processorResult)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            groupInfoResponse -> {
                                onGroupInfoLoaded(presenter, group, isRefresh, groupInfoResponse);
                            },
                            throwable -> {
                                onGroupInfoError(presenter, group, isRefresh, throwable);
                            }
                    );
        }
    }

    private void onGroupInfoLoaded(StudentChatPresenter presenter, AoGroup group, boolean isRefresh,
                                   ResultResponse<AoGroup> groupInfoResponse) throws Exception {

        // With a null presenter or a null result nothing is cached or bound, and currentGroup keeps
        // its old value; only the guard is cleared.
        if (groupInfoResponse.getResult() != null && presenter != null) {
            currentGroup = groupInfoResponse.getResult();

            // Stores the server copy in the shared group cache before the presenter is bound.
            ChatMessageManager.getInstance().getGroupCache().updateGroup(currentGroup, false);

            // The evaluation notice gets the group the caller passed, while the presenter below
            // gets the freshly loaded copy.
            GroupEvaluationHelper.getInstance().notifyEvaluation(group);
            presenter.bindGroup(currentGroup, isRefresh);

            // Only outside the student app. A group created more than
            // TimeUnit.MINUTES.toMillis(15) = 900000 ms ago with status 0 or 1 triggers a socket
            // event. Example: created 20 minutes ago gives 1200000 ms, which is above the limit,
            // so status 1 sends the event; at 10 minutes nothing is sent.
            if (!AppConfig.isStudentApp() && groupInfoResponse.getResult() != null) {
                int status = groupInfoResponse.getResult().getStatus();
                long createTime = groupInfoResponse.getResult().getCreateTime();
                long intervalTime = System.currentTimeMillis() - createTime;

                // 超过15分钟，并且状态为0或1，发送问题重发事件
                if ((status == 0 || status == 1) && intervalTime > TimeUnit.MINUTES.toMillis(15)) {
                    // The event payload is a JSON object that holds the group id, sent as a
                    // string.
                    JSONObject json = new JSONObject();
                    json.putOpt("groupId", groupInfoResponse.getResult().getGroupId());
                    SocketManager.getInstance().sendMessage("groupagainevent", json.toString());
                }
            }
        }

        Logger.debug("StudentChatDataBinder", "刷新学生分组信息成功==");
        // Cleared on every success path, including the null-result one, so refreshGroupInfo can
        // run again.
        groupInfoDisposable = null;
    }

    /**
     * On failure the caller's own group is bound and kept as currentGroup, so the screen still
     * shows the data it was opened with.
     */
    private void onGroupInfoError(StudentChatPresenter presenter, AoGroup group, boolean isRefresh, Throwable throwable) throws Exception {
        if (presenter != null) {
            presenter.bindGroup(group, isRefresh);
        }
        this.currentGroup = group;
        Logger.debugObjects("StudentChatDataBinder", "刷新学生分组信息失败==", throwable.getMessage());
        groupInfoDisposable = null;
    }

    /**
     * 学生确认问题已解决
     */
    public void confirmQuestionSolved(Activity activity, StudentChatView view, AoGroup group) {

        if (solvedDisposable == null) {
            // This request is not passed through processorResult; the success handler checks the
            // response code itself.
            solvedDisposable = RetrofitHelper.create(UserChatApi.class).questionSolved(group.getGroupId())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            questionSolvedResponse -> {
                                onQuestionSolved(view, activity, group, questionSolvedResponse);
                            },
                            throwable -> {
                                onQuestionSolvedError(throwable);
                            }
                    );
        }
    }

    private void onQuestionSolved(StudentChatView view, Activity activity, AoGroup group, ResultResponse<Object> questionSolvedResponse) throws Exception {
        // Only code 200 with a live view counts as solved; any other code, or a null view, shows
        // the same failure toast as a network error.
        if (view != null && questionSolvedResponse.getCode().code() == 200) {
            solvedDisposable = null;

            if (resultDialog == null) {
                resultDialog = new TeacherEvaluationDialog(activity, group);
            }
            resultDialog.show();

            // After the evaluation dialog opens, the keyboard is reset and the static
            // StudentChatPresenter.isInteractionClosed flag is raised, a flag shared by every
            // presenter instance.
            view.keyboard.reset();
            StudentChatPresenter.isInteractionClosed = true;
        } else {
            solvedDisposable = null;
            UIToast.show("提交失败！");
        }
    }

    private void onQuestionSolvedError(Throwable throwable) throws Exception {
        UIToast.show("提交失败！");
        solvedDisposable = null;
    }

    /**
     * 获取消息记录
     */
    public void loadMessageRecords(AoGroup group, StudentChatView view) {

        // Any status other than 1 loads messages from ChatMessageManager's message store with 1001
        // and returns without a network call; the flag limits that load to the first such call.
        if (group.getStatus() != 1) {
            if (!groupAgainEventSent) {
                ChatMessageManager.getInstance().getMessageStore().loadGroupMessages(group, 1001);
                groupAgainEventSent = true;
            }
            return;
        }

        if (recordListDisposable == null) {
            recordListDisposable = RetrofitHelper.create(UserChatApi.class).getChatMessageRecordList(group.getGroupId(), 1)
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe(d -> {
                        // On subscribe, the view first receives the messages already stored
                        // locally for this group, ordered by createTime ascending, before the
                        // network result arrives.
                        if (view != null) {
                            view.addMessages(
                                    GreenDaoManager.getInstance().getDaoSession().getAoMessageDao()
                                            .queryBuilder()
                                            .where(AoMessageDao.Properties.groupId.eq(group.getGroupId()))
                                            .orderAsc(AoMessageDao.Properties.createTime).build().list());
                        }
                    })
                    .flatMap(ResultUtils::processorResult)
                    .map(resultResponse -> {
                        // Server records are written with insertOrReplaceInTx in one transaction
                        // ahead of observeOn, so the database is updated before the main-thread
                        // handler sees them.
                        if (resultResponse.getResult() != null) {
                            GreenDaoManager.getInstance().getDaoSession().getAoMessageDao()
                                    .insertOrReplaceInTx(resultResponse.getResult());
                        }
                        return resultResponse;
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            recordListResponse -> {
                                onMessageRecordsLoaded(view, group, recordListResponse);
                            },
                            throwable -> {
                                onMessageRecordsError(throwable);
                            }
                    );
        }
    }

    private void onMessageRecordsLoaded(StudentChatView view, AoGroup group, ResultResponse recordListResponse) throws Exception {
        // The server list is added on top of the locally stored messages shown at subscribe time.
        if (view != null && recordListResponse.getResult() != null) {

            view.addMessages((List) recordListResponse.getResult());
        }
        // The bid list is requested only for status 1, which loadMessageRecords already required
        // before fetching; it passes group.getId().
        if (group.getStatus() == 1) {
            loadPriceList(view, group.getId());
        }
        recordListDisposable = null;
        Logger.debug("StudentChatDataBinder", "获取分组信息成功==");
    }

    private void onMessageRecordsError(Throwable throwable) throws Exception {
        // Errors only log and clear the guard; the locally stored messages shown at subscribe time
        // stay on screen.
        recordListDisposable = null;
        Logger.debugObjects("StudentChatDataBinder", "获取分组信息失败==", throwable.getMessage());
    }

    /**
     * 获取竞价列表
     */
    private void loadPriceList(StudentChatView view, String groupId) {

        if (priceListDisposable == null) {
            priceListDisposable = RetrofitHelper.create(EvaluationApi.class).getPriceList(groupId)
                    .subscribeOn(Schedulers.io())
                    .flatMap(ResultUtils::processorResult)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            priceListResponse -> {
                                onPriceListLoaded(view, priceListResponse);
                            },
                            throwable -> {
                                onPriceListError(throwable);
                            }
                    );
        }
    }

    private void onPriceListLoaded(StudentChatView view, ResultResponse priceListResponse) throws Exception {

        // The guard is cleared before the view is touched, so later bid requests stay possible
        // whatever the view call does.
        priceListDisposable = null;
        if (priceListResponse.getResult() != null) {
            view.showInvitations((List) priceListResponse.getResult());
        }
    }

    private void onPriceListError(Throwable throwable) throws Exception {
        Logger.debugObjects("StudentChatDataBinder", "获取竞价失败==", throwable.getMessage());
        priceListDisposable = null;
    }

    /**
     * Withdraws the question for groupId; taps made while a request is pending do nothing.
     */
    public void cancelQuestion(StudentChatView view, String groupId) {

        if (cancelAskDisposable == null) {
            cancelAskDisposable = RetrofitHelper.create(StudentAnswerApi.class).cancelAsk(groupId)
                    .subscribeOn(Schedulers.io())
                    .flatMap(ResultUtils::processorResult)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            questionResponse -> {
                                onCancelQuestionSuccess(view, questionResponse);
                            },
                            throwable -> {
                                onCancelQuestionError(throwable);
                            }
                    );
        }
    }

    private void onCancelQuestionSuccess(StudentChatView view, ResultResponse<Object> resultResponse) throws Exception {
        // Success shows the toast first, then updates the view if one is present, and clears the
        // guard last.
        UIToast.show("撤消问题成功");
        if (view != null) {
            view.showQuestionCancelled();
        }
        cancelAskDisposable = null;
    }

    private void onCancelQuestionError(Throwable throwable) throws Exception {
        cancelAskDisposable = null;
        // An ApiException message is shown as it is; any other failure gets a generic retry toast.
        if (throwable instanceof ApiException) {
            UIToast.show(throwable.getMessage());
        } else {
            UIToast.show("撤销问题失败，请稍后再试！");
        }
    }

    /**
     * isAddPrice picks the endpoint: true calls addPriceAskQuestion and false calls reAskQuestion.
     * Both share one guard and one pair of handlers.
     */
    public void submitQuestion(StudentChatView view, String groupId, boolean isAddPrice) {

        if (askDisposable == null) {

            Observable<ResultResponse<AoGroup>> questionAsk;

            if (isAddPrice) {
                questionAsk = RetrofitHelper.create(StudentAnswerApi.class).addPriceAskQuestion(groupId);
            } else {
                questionAsk = RetrofitHelper.create(StudentAnswerApi.class).reAskQuestion(groupId);
            }

            askDisposable = questionAsk
                    .subscribeOn(Schedulers.io())
                    .flatMap(ResultUtils::processorResult)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            responseGroup -> {
                                onSubmitQuestionSuccess(isAddPrice, view, responseGroup);
                            },
                            throwable -> {
                                onSubmitQuestionError(isAddPrice, throwable);
                            }
                    );
        }
    }

    /**
     * The returned group, when present with a live view, opens the order dialog; a null result
     * only logs.
     */
    private void onSubmitQuestionSuccess(boolean isAddPrice, StudentChatView view, ResultResponse<AoGroup> responseGroup) throws Exception {
        askDisposable = null;
        Logger.debug("StudentChatDataBinder", !isAddPrice? "重新提问成功===": "加价提问成功===");
        if (view != null && responseGroup.getResult()!=null){
            view.showOrderDialog(responseGroup.getResult());
        }
    }

    private void onSubmitQuestionError(boolean isAddPrice, Throwable throwable) throws Exception {
        askDisposable = null;
        // Only ApiException messages reach the user; other failures are only logged.
        if (throwable instanceof ApiException){
            UIToast.show(throwable.getMessage());
        }
        Logger.debugObjects("StudentChatDataBinder", !isAddPrice? "重新提问失败===": "加价提问失败===", throwable.getMessage());
    }

    /**
     * Sends the bonus request for the group's id; on success the returned group replaces
     * currentGroup.
     */
    public void addQuestionBonus(StudentChatView view, AoGroup group) {

        if (bonusDisposable == null) {
            bonusDisposable = RetrofitHelper.create(StudentAnswerApi.class).addQuestionMoney(group.getGroupId())
                    .subscribeOn(Schedulers.io())
                    .flatMap(ResultUtils::processorResult)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            responseGroup -> {
                                onQuestionBonusAdded(view, responseGroup);
                            },
                            throwable -> {
                                onQuestionBonusError(throwable);
                            }
                    );
        }
    }

    private void onQuestionBonusAdded(StudentChatView view, ResultResponse<AoGroup> responseGroup) throws Exception {

        AoGroup newGroup = responseGroup.getResult();
        // A null result leaves currentGroup unchanged and shows no dialog.
        if (newGroup != null) {
            currentGroup = newGroup;
            view.showAddMoneyDialog(newGroup);
        }
        bonusDisposable = null;
        Logger.debug("StudentChatDataBinder", "增加赏金成功！");
    }

    private void onQuestionBonusError(Throwable throwable) throws Exception {
        bonusDisposable = null;
        Logger.debugObjects("StudentChatDataBinder", "增加赏金失败===", throwable.getMessage());
    }

    /**
     * 获取红包分享链接，成功后显示分享对话框
     */
    public void shareBonus(StudentChatActivity activity, String groupId) {

        // An empty or null groupId returns before any request, so no guard is set.
        if (TextUtils.isEmpty(groupId)) {
            return;
        }

        if (shareUrlDisposable == null) {
            // zip waits for both calls and merges them into one URL string; if either call fails,
            // the whole zip fails and the error handler runs. The combiner returns an empty string
            // when the bonus flag is false or null, or when the URL is null. Example: a flag of
            // true with a null URL gives an empty string, so no share dialog appears.
            shareUrlDisposable = Observable.zip(
                    RetrofitHelper.create(PayApi.class).isBonusOpen().flatMap(ResultUtils::processorResult),
                    RetrofitHelper.create(PayApi.class).getBonusShareUrl(groupId).flatMap(ResultUtils::processorResult),
                    (isBounsOpenResult, urlResult) -> {
                        if (isBounsOpenResult.getResult() == null || !isBounsOpenResult.getResult()) {
                            return "";
                        } else {
                            if (urlResult.getResult() != null) {
                                return urlResult.getResult();
                            } else {
                                return "";
                            }
                        }
                    }
            )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            result -> {
                                onBonusShareUrlLoaded(activity, result);
                            },
                            throwable -> {
                                onBonusShareUrlError(throwable);
                            }
                    );
        }
    }

    private void onBonusShareUrlLoaded(StudentChatActivity activity, String result) throws Exception {
        Logger.debugObjects("StudentChatDataBinder", "获取红包分享链接成功==", result);

        shareUrlDisposable = null;
        // An empty result means sharing is unavailable, so nothing is shown; a null activity is
        // also skipped.
        if (!TextUtils.isEmpty(result) && activity != null) {
            activity.showShareDialog(result);
        }
    }

    private void onBonusShareUrlError(Throwable throwable) throws Exception {
        // Failure only clears the guard and logs; the user sees nothing.
        shareUrlDisposable = null;
        Logger.debug("StudentChatDataBinder", "获取红包分享链接失败==");
    }

    /**
     * 释放Rxjava资源
     */
    public void dispose() {
        // Each pending request is disposed so its handlers never run after teardown, and its field
        // is reset so the matching method works again if called later.
        if (recordListDisposable != null) {
            recordListDisposable.dispose();
            recordListDisposable = null;
        }
        if (solvedDisposable != null) {
            solvedDisposable.dispose();
            solvedDisposable = null;
        }
        if (priceListDisposable != null) {
            priceListDisposable.dispose();
            priceListDisposable = null;
        }
        if (groupInfoDisposable != null) {
            groupInfoDisposable.dispose();
            groupInfoDisposable = null;
        }
        if (cancelAskDisposable != null) {
            cancelAskDisposable.dispose();
            cancelAskDisposable = null;
        }
        if (bonusDisposable != null) {
            bonusDisposable.dispose();
            bonusDisposable = null;
        }
        if (askDisposable != null) {
            askDisposable.dispose();
            askDisposable = null;
        }

        if (shareUrlDisposable != null) {
            shareUrlDisposable.dispose();
            shareUrlDisposable = null;
        }
    }

    /**
     * Overwrites currentGroup directly; a later group-info or bonus response replaces it again.
     */
    public void setGroup(AoGroup group) {
        currentGroup = group;
    }
}
