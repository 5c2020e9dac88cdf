/*
 * Runs the network requests behind the question chat screen: loading group details, chat history
 * and price lists, and sending quotes, answers, give-ups, cancellations, re-asks and "solved"
 * confirmations. Each public entry point builds an RxJava chain that runs the request on the io
 * scheduler and hands the outcome to a success or error handler on the Android main thread. Each
 * request kind has its own Disposable field that also marks it as in flight: while it is non-null,
 * the method that starts that request returns at once, and the handlers set it back to null.
 * currentGroup is shared state: group loads, quote and answer results and setCurrentGroup write
 * it, and the failure paths read it to know which group to drop from the cache. disposeAll cancels
 * whatever is pending and clears the markers.
 */
package com.zero.xbzx.module.chat.page.binder;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import android.app.Activity;
import android.widget.Toast;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.api.chat.UserChatApi;
import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.api.evaluation.EvaluationApi;
import com.zero.xbzx.api.question.StudentAnswerApi;
import com.zero.xbzx.api.question.TeacherAnswerApi;
import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.common.db.GreenDaoManager;
import com.zero.xbzx.common.exception.ApiException;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.okhttp.result.ResultResponse;
import com.zero.xbzx.common.okhttp.result.ResultUtils;
import com.zero.xbzx.greendao.gen.AoMessageDao;
import com.zero.xbzx.module.chat.listener.ChatMessageManager;
import com.zero.xbzx.module.chat.listener.GroupEvaluationHelper;
import com.zero.xbzx.module.chat.page.dialog.TeacherEvaluationDialog;
import com.zero.xbzx.module.chat.page.presenter.TeacherChatPresenter;
import com.zero.xbzx.module.chat.page.question.QuestionChatView;
import com.zero.xbzx.module.chat.socket.SocketManager;
import com.zero.xbzx.ui.UIToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 聊天页数据绑定器
 *
 */
@Deprecated
public class IMMessageDataBinder implements DataBinder {
    // 聊天记录
    private Disposable chatRecordDisposable;
    // 报价
    private Disposable quotationDisposable;
    // 解答
    private Disposable answerDisposable;
    //解决了问题
    private Disposable solvedDisposable;
    //提交答案
    private Disposable submitDisposable;
    private Disposable unusedDisposable;
    //价格列表
    private Disposable priceListDisposable;
    //老师端获取分组信息
    private Disposable teacherGroupDisposable;
    //获取学生获取分组信息
    private Disposable studentGroupDisposable;
    //放弃回答
    private Disposable giveUpDisposable;
    //撤销提问
    private Disposable cancelAskDisposable;
    //放弃竞价
    private Disposable giveUpQuotationDisposable;
    private Disposable pendingDisposable;
    //获取分组状态上传标志
    private boolean statusReported = false;
    //评价弹窗
    private TeacherEvaluationDialog successDialog;
    //重新提问 加价提问
    private Disposable askDisposable;
    //当前分组信息
    private AoGroup currentGroup;


    /**
     * 获取分组信息
     *
     * @param ao             分组
     * @param tcPresenter    页面
     * @param shouldProgress 是否请求卡片
     */
    public void loadGroupInfo(AoGroup ao, TeacherChatPresenter tcPresenter, boolean shouldProgress) {
        // In the student app, a group flagged by isTeacherInvitedCache is bound straight from the
        // passed object, with shouldProgress forced to true and no request made. Other groups in
        // the student app go through fetchTeacherGroup. The teacher app always goes through
        // fetchStudentGroup.
        if (AppConfig.isStudentApp()) {
            if (ao.isTeacherInvitedCache()) {
                tcPresenter.bindGroup(ao, true);
            } else {
                fetchTeacherGroup(ao, tcPresenter, shouldProgress);
            }
        } else {
            fetchStudentGroup(ao, tcPresenter, shouldProgress);
        }
    }

    /**
     * 学生获取分组信息
     *
     * @param ao             分组
     * @param tcPresenter    页面
     * @param shouldProgress 是否请求卡片
     */
    private void fetchStudentGroup(AoGroup ao, TeacherChatPresenter tcPresenter, boolean shouldProgress) {
        // While an earlier request of this kind is pending, a second call is dropped rather than
        // queued, so the newer presenter and flag passed to it are ignored.
        if (studentGroupDisposable != null) {
            return;
        }

        // The request is keyed by groupId. Its response passes through ResultUtils.processorResult
        // before reaching the main thread, and any error raised along the chain goes to
        // onStudentGroupFailed, which falls back to the passed group.
        studentGroupDisposable = RetrofitHelper.create(UserChatApi.class)
                .getStudentGroupInfo(ao.getGroupId())
                .subscribeOn(Schedulers.io())
                .flatMap(ResultUtils::processorResult)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> onStudentGroupLoaded(tcPresenter, shouldProgress, ao, response),
                        e -> onStudentGroupFailed(tcPresenter, ao, shouldProgress, e)
                );

    }

    /**
     * 学生获取分组成功
     *
     * @param tcPresenter    页面
     * @param shouldProgress 是否请求卡片
     * @param ao             分组信息
     * @param response       响应类
     * @throws Exception 异常
     */
    private void onStudentGroupLoaded(TeacherChatPresenter tcPresenter,
                                      boolean shouldProgress,
                                      AoGroup ao,
                                      ResultResponse<AoGroup> response) throws Exception {
        // With a null presenter or a null result nothing is bound, cached or checked, but the in-flight marker
        // below is still cleared.
        if (response.getResult() != null && tcPresenter != null) {

            // 更新数据
            currentGroup = response.getResult();
            // The presenter is bound to the server's copy of the group rather than the caller's
            // ao, and the same copy is then written to the group cache.
            tcPresenter.bindGroup(currentGroup, shouldProgress);
            // 存储当前的groupId
            ChatMessageManager.getInstance().getGroupCache().updateGroup(currentGroup, false);
            // The evaluation helper receives the caller's original ao, not the freshly loaded
            // group.
            GroupEvaluationHelper.getInstance().notifyEvaluation(ao);

            // 分组创建超过15分钟且状态为0或1时，发送groupagainevent
            if (!AppConfig.isStudentApp()) {
                if (response.getResult() != null) {
                    // This check runs only in the teacher app, and only after a successful load
                    // with a presenter present.
                    int status = response.getResult().getStatus();
                    // Elapsed time is the current time minus createTime, so createTime is taken to
                    // be epoch milliseconds.
                    long groupLiveDuration = System.currentTimeMillis() - response.getResult().getCreateTime();

                    boolean isLiveStatus = status == 0 || status == 1;
                    // The event is sent only for status 0 or 1, and only when the age is strictly
                    // over 15 minutes (900000 ms). For example, a group created 20 minutes ago is
                    // 1200000 ms old and qualifies, while one exactly 15 minutes old does not.
                    if (isLiveStatus && groupLiveDuration > TimeUnit.MINUTES.toMillis(15)) {
                        JSONObject data = new JSONObject();
                        data.putOpt("groupId", response.getResult().getGroupId());
                        // The payload is a JSON object holding only groupId. org.json's putOpt
                        // skips a null value, so a group without an id sends "{}".
                        SocketManager.getInstance().sendMessage("groupagainevent", data.toString());
                    }
                }
            }

        }

        Logger.debug("IMMessageDataBinder", "刷新学生分组信息成功==");
        // The marker is cleared after binding, whether or not anything was bound, so the next
        // loadGroupInfo call can start a fresh request.
        studentGroupDisposable = null;
    }

    /**
     * 学生获取分组信息失败
     * @param tcPresenter    页面
     * @param ao             分组信息
     * @param shouldProgress 是否请求报价卡片
     * @param throwable      异常信息
     * @throws Exception 异常
     */
    private void onStudentGroupFailed(TeacherChatPresenter tcPresenter,
                                      AoGroup ao,
                                      boolean shouldProgress,
                                      Throwable throwable) throws Exception {
        if (tcPresenter != null) {
            // On failure the caller's own group is bound, so the page still shows the data it
            // already had.
            tcPresenter.bindGroup(ao, shouldProgress);
        }
        // currentGroup is set even when the presenter is null, so later cache removals target this
        // group.
        this.currentGroup = ao;
        Logger.debugObjects("IMMessageDataBinder", "刷新学生分组信息失败==", throwable.getMessage());
        studentGroupDisposable = null;
    }

    /**
     * 老师端获取分组信息
     *
     * @param ao             分组
     * @param tcPresenter    页面
     * @param shouldProgress 是否请求报价卡片
     */
    private void fetchTeacherGroup(AoGroup ao, TeacherChatPresenter tcPresenter, boolean shouldProgress) {
        // This guard only blocks repeat teacher-group fetches. A pending student-group fetch does
        // not block it.
        if (teacherGroupDisposable != null) {
            return;
        }
        // Unlike the student-group request, this one is keyed by the group's answerId.
        teacherGroupDisposable = RetrofitHelper.create(UserChatApi.class)
                .getTeacherGroupInfo(ao.getAnswerId())
                .subscribeOn(Schedulers.io())
                .flatMap(ResultUtils::processorResult)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> onTeacherGroupLoaded(tcPresenter, shouldProgress, ao, response),
                        e -> onTeacherGroupFailed(tcPresenter, ao, shouldProgress, e));
    }

    /**
     * 老师获取分组信息成功
     * @param tcPresenter    页面
     * @param shouldProgress 是否请求报价卡片
     * @param ao             分组数据
     * @param response       响应类
     */
    private void onTeacherGroupLoaded(TeacherChatPresenter tcPresenter,
                                      boolean shouldProgress,
                                      AoGroup ao,
                                      ResultResponse<AoGroup> response) throws Exception {
        // Success handling matches the student-group path, except that the stale-group socket
        // event is not sent here.
        if (response.getResult() != null && tcPresenter != null) {
            currentGroup = response.getResult();
            tcPresenter.bindGroup(currentGroup, shouldProgress);
            GroupEvaluationHelper.getInstance().notifyEvaluation(ao);

            // 存储当前的groupId
            ChatMessageManager.getInstance().getGroupCache().updateGroup(currentGroup, false);
        }
        // The marker is cleared after handling, including when the result or presenter was null
        // and nothing was bound.
        teacherGroupDisposable = null;
        Logger.debug("IMMessageDataBinder", "刷新老师端分组信息成功==");
    }

    /**
     * 老师获取分组信息失败
     *
     * @param tcPresenter    页面
     * @param ao             分组数据
     * @param shouldProgress 是否请求报价卡片
     * @param throwable      异常信息
     */
    private void onTeacherGroupFailed(TeacherChatPresenter tcPresenter,
                                      AoGroup ao,
                                      boolean shouldProgress,
                                      Throwable throwable) throws Exception {
        if (tcPresenter != null) {
            // The fallback mirrors onStudentGroupFailed: bind the group that was passed in and
            // keep it as currentGroup.
            tcPresenter.bindGroup(ao, shouldProgress);
        }
        this.currentGroup = ao;
        Logger.debugObjects("IMMessageDataBinder", "刷新老师端分组信息失败==", throwable.getMessage());
        teacherGroupDisposable = null;
    }

    /**
     * 提交问题已解决
     *  @param context       上下文
     * @param questionView  页面
     * @param ao            分组数据
     */
    public void checkQuestionSolved(Activity context, QuestionChatView questionView, AoGroup ao) {
        // A second "solved" confirmation is ignored while the first is pending.
        if (solvedDisposable != null) {
            return;
        }
        // The request is keyed by groupId. Errors go to showSubmitFailed, which shows a toast and
        // clears the marker.
        solvedDisposable = RetrofitHelper.create(UserChatApi.class)
                .questionSolved(ao.getGroupId())
                .subscribeOn(Schedulers.io())
                .flatMap(ResultUtils::processorResult)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> onQuestionSolved(questionView, context, ao, response),
                        this::showSubmitFailed
                );
    }

    /**
     * 问题已解决
     * @param questionView page
     * @param response     响应类
     */
    private void onQuestionSolved(QuestionChatView questionView,
                                  Activity context,
                                  AoGroup ao,
                                  ResultResponse response) throws Exception {
        if (questionView != null) {
            // The marker is cleared only inside this branch, so with a null view it stays set and
            // later confirmations return early until disposeAll clears it.
            solvedDisposable = null;
            // The dialog is created once and reused, so it keeps the context and group from the
            // first successful call.
            if (successDialog == null) {
                successDialog = new TeacherEvaluationDialog(context, ao);
            }
            successDialog.show();
            //重置聊天框键盘
            questionView.chatKeyboard.reset();
            // This static flag lives on TeacherChatPresenter, so setting it affects every
            // presenter instance, not just the one behind this page.
            TeacherChatPresenter.isInteractionClosed = true;
        }
    }

    /**
     * The toast uses the application-wide context, so it can be shown even when no page reference
     * was passed.
     */
    private void showSubmitFailed(Throwable e) throws Exception {
        //提交失败
        Toast.makeText(AppInstance.getInstance().getContext(), "提交失败！", Toast.LENGTH_SHORT).show();
        solvedDisposable = null;
    }

    /**
     * 提交答案
     *  @param questionView page
     * @param ao           分组数据
     */
    public void submitAnswer2(QuestionChatView questionView, AoGroup ao) {
        if (submitDisposable != null) {
            return;
        }
        // The answer is submitted by answerId. Only a success or an error from the chain reaches
        // the handlers below.
        submitDisposable = RetrofitHelper.create(TeacherAnswerApi.class)
                .submitAnswer(ao.getAnswerId())
                .subscribeOn(Schedulers.io())
                .flatMap(ResultUtils::processorResult)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> onAnswerSubmitted(questionView, response),
                        e -> onAnswerSubmitError(e)
                );
    }

    /**
     * 提交成功
     * @param questionView page
     * @param response     响应类
     */
    private void onAnswerSubmitted(QuestionChatView questionView, ResultResponse response) throws Exception {
        // The UI is updated only when a view was passed, but the marker below is cleared in both
        // cases.
        if (questionView != null) {
            //提交成功
            UIToast.show("提交答案成功！");
            // 恢复键盘为初始状态
            questionView.chatKeyboard.reset();
            //重置与发送内容
            questionView.refreshKeyboard(false);

        }
        // Clearing after the UI work lets another submission start once this one has finished.
        submitDisposable = null;
    }

    /**
     * Every failure shows the same toast, whatever the cause, and the message is only logged.
     */
    private void onAnswerSubmitError(Throwable e) throws Exception {
        // 显示提交失败
        UIToast.show("提交答案失败！");
        submitDisposable = null;
        Logger.debugObjects("IMMessageDataBinder", "提交答案失败===", e.getMessage());
    }

    /**
     * 获取聊天记录
     *
     * @param ao            分组
     * @param chatTitleView 页面
     */
    public void loadChatRecords(AoGroup ao, QuestionChatView chatTitleView) {
        // In the student app, a status of 3 or more skips the network and asks the message store
        // to load the group instead. Lower statuses fetch page 1 of the history from the server.
        if (AppConfig.isStudentApp()) {
            if (ao.getStatus() >= 3) {
                // statusReported lets the store load happen once per binder instance. For example,
                // with status 3 the first call loads from the store and sets the flag, and a
                // second call does nothing.
                if (!statusReported) {
                    ChatMessageManager.getInstance().getMessageStore().loadGroupMessages(ao, 1001);
                    statusReported = true;
                }
                return;
            }
            // This guard applies only to the network branch, since the store branches are limited
            // by statusReported instead.
            if (chatRecordDisposable != null) {
                return;
            }
            // The order of steps matters here. doOnSubscribe sits after subscribeOn, so
            // queryLocalRecords runs on the thread that calls this method, during subscription,
            // and cached rows reach the view before the server replies. saveChatRecords sits
            // before observeOn, so the database write stays off the main thread.
            chatRecordDisposable = RetrofitHelper.create(UserChatApi.class)
                    .getChatMessageRecordList(ao.getGroupId(), 1)
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe(onSubscribe -> queryLocalRecords(chatTitleView, ao, onSubscribe))
                    .flatMap(ResultUtils::processorResult)
                    .map(IMMessageDataBinder::saveChatRecords)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> onChatRecordsLoaded(chatTitleView, ao, response),
                            this::onChatRecordsError
                    );
        } else {
            // The teacher app never fetches history over the network. It uses only the message
            // store, once per binder because the same statusReported flag is shared with the
            // student branch.
            if (!statusReported) {
                ChatMessageManager.getInstance().getMessageStore().loadGroupMessages(ao, 1001);
                statusReported = true;
            }
        }
    }

    private static void queryLocalRecords(QuestionChatView chatTitleView, AoGroup ao, Disposable onSubscribe) throws Exception {
        // With no view there is nothing to fill, so the database is not queried at all.
        if (chatTitleView != null) {
            // 检测本地数据库
            List messageList = GreenDaoManager.getInstance().getDaoSession().getAoMessageDao().queryBuilder()
                    .where(AoMessageDao.Properties.groupId.eq(ao.getGroupId()))
                    .orderAsc(AoMessageDao.Properties.createTime)
                    .build()
                    .list();
            // The local rows for this groupId, oldest first by createTime, are handed over as a
            // raw List, so the view must accept message entities.
            chatTitleView.addMessages(messageList);
        }
    }

    /**
     * saveChatRecords returns the response unchanged, so it only adds a side effect to the chain.
     * A null result skips the write.
     */
    private static ResultResponse saveChatRecords(ResultResponse response) throws Exception {
        // 数据库记录
        if (response.getResult() != null) {
            // The server list is written in one transaction, and rows whose keys already exist are
            // replaced rather than duplicated. The cast requires the result to be an Iterable of
            // message entities.
            GreenDaoManager.getInstance().getDaoSession().getAoMessageDao()
                    .insertOrReplaceInTx((Iterable) response.getResult());
        }
        return response;
    }

    /**
     * 加载聊天记录
     *
     * @param chatTitleView 页面
     * @param response      响应类
     */
    private void onChatRecordsLoaded(QuestionChatView chatTitleView,
                                     AoGroup ao,
                                     ResultResponse response) throws Exception {
        // 加入添加到页面
        if (chatTitleView != null) {
            if (response.getResult() != null) {
                // Server messages are added after the local ones already shown by
                // queryLocalRecords, through the same addMessages call.
                chatTitleView.addMessages((List) response.getResult());
            }
        }
        // 获取价格列表
        if (ao.getStatus() == 1) {
            // Status 1 also triggers a price-list fetch keyed by the group's id field rather than
            // groupId, and it starts even when the view is null.
            fetchPriceList(chatTitleView, ao.getId());
        }
        // The marker is cleared only after the follow-up price request has been started.
        chatRecordDisposable = null;
        Logger.debug("IMMessageDataBinder", "获取分组信息成功==");

    }

    /**
     * 聊天记录加载失败
     *
     * @param throwable 异常信息
     */
    private void onChatRecordsError(Throwable throwable) throws Exception {
        // A failed history load leaves the local rows on screen and is only logged.
        chatRecordDisposable = null;
        Logger.debugObjects("IMMessageDataBinder", "获取分组信息失败==", throwable.getMessage());
    }

    /**
     * 提交竞价
     *  @param answerId    答案id
     * @param price       报价金额
     * @param questionView page
     * @param tcPresenter    问题
     */
    public void submitQuotation2(String answerId,
                                 String price,
                                 QuestionChatView questionView,
                                 TeacherChatPresenter tcPresenter) {
        // A quote is dropped while another quote from this binder is still pending.
        if (quotationDisposable != null) {
            return;
        }
        // Integer.valueOf runs on the caller's thread while the chain is built. A non-numeric
        // price throws NumberFormatException to the caller, and quotationDisposable stays null.
        quotationDisposable = RetrofitHelper.create(TeacherAnswerApi.class)
                .submitQuotation(answerId, Integer.valueOf(price))
                .subscribeOn(Schedulers.io())
                .flatMap(ResultUtils::processorResult)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> onQuotationSubmitted(questionView, tcPresenter, response),
                        this::onQuotationError
                );
    }

    /**
     * 提交竞价成功
     *  @param questionView page
     * @param tcPresenter    问题
     * @param response     响应内容
     */
    private void onQuotationSubmitted(QuestionChatView questionView,
                                      TeacherChatPresenter tcPresenter,
                                      ResultResponse<AoGroup> response) throws Exception {
        // The marker is cleared first, so a later quote can start even if the view is gone.
        quotationDisposable = null;
        if (questionView != null) {
            // The group returned by the server becomes currentGroup and has its invited-cache flag
            // and expiry reset before its status picks the outcome: 1 means the quote was
            // accepted, 50 means the question was withdrawn, and any other value means another
            // teacher got it.
            if (response.getResult() != null) {
                currentGroup = response.getResult();
                // 重新赋值
                currentGroup.setIsTeacherInvitedCache(false);
                // 设置缓存时间
                currentGroup.setCacheExpireTime(0);
                // 是否成功
                if (currentGroup.getStatus() == 1) {
                    // 已提交报价
                    UIToast.show("报价已提交");
                    // Only the accepted branch keeps the group in the cache and rebinds the
                    // presenter. The presenter is used here without a null check.
                    questionView.showActionText("已提交报价");
                    // 存储当前的groupId
                    ChatMessageManager.getInstance().getGroupCache().updateGroup(currentGroup, false);
                    tcPresenter.bindGroup(response.getResult(), false);
                } else if (currentGroup.getStatus() == 50) {
                    // 问题已撤销
                    UIToast.show("问题已撤销");
                    // A withdrawn question is removed from the group cache by groupId, and the
                    // view explains why.
                    questionView.showActionText("问题被撤销，问题将会从您的首页移除");
                    Logger.debugObjects("IMMessageDataBinder","提交竞价移除分组信息==\n", currentGroup.getGroupName());
                    // 删除缓存
                    ChatMessageManager.getInstance().getGroupCache().removeGroup(currentGroup.getGroupId());
                } else {
                    // For any status other than 1 or 50, the group is dropped from the cache just
                    // as for a withdrawn question.
                    UIToast.show("手慢了，该问题已被其他老师抢了");
                    Logger.debugObjects("IMMessageDataBinder","提交竞价移除分组信息==\n", currentGroup.getGroupName());
                    // 删除缓存
                    ChatMessageManager.getInstance().getGroupCache().removeGroup(currentGroup.getGroupId());
                    questionView.showActionText("报价失败，问题将会从您的首页移除");
                }

            } else {
                // With no result, the group to remove comes from currentGroup as set earlier by a
                // group load, a prior response or setCurrentGroup.
                UIToast.show("手慢了，该问题已被其他老师抢了");
                Logger.debugObjects("IMMessageDataBinder","提交竞价移除分组信息==\n", currentGroup.getGroupName());
                // 删除缓存
                ChatMessageManager.getInstance().getGroupCache().removeGroup(currentGroup.getGroupId());
                questionView.showActionText("报价失败，问题将会从您的首页移除");
            }
        }
    }

    private void onQuotationError(Throwable throwable) throws Exception {
        UIToast.show("提交报价失败，请稍后再试！");
        Logger.debugObjects("IMMessageDataBinder", "获取竞价失败==", throwable.getMessage());
        quotationDisposable = null;
    }

    /**
     * 抢答
     *  @param answerId          答案id
     * @param questionChatView  页面
     * @param teacherChatPresenter 问题
     */
    public void answerQuestion2(String answerId, QuestionChatView questionChatView, TeacherChatPresenter teacherChatPresenter) {
        // A second answer attempt is ignored while the first is pending.
        if (answerDisposable != null) {
            return;
        }

        // The answer is sent by answerId with a fixed second argument of 0, and the outcome goes
        // to the success or error handler below.
        answerDisposable = RetrofitHelper.create(TeacherAnswerApi.class)
                .answerQuestion(answerId, 0)
                .subscribeOn(Schedulers.io())
                .flatMap(ResultUtils::processorResult)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> onAnswerQuestionSuccess(teacherChatPresenter, questionChatView, response),
                        e -> onAnswerQuestionError(questionChatView, e)
                );
    }

    /**
     * 抢答成功
     *  @param teacherChatPresenter 问题
     * @param questionChatView  聊天页
     * @param response            响应数据
     */
    private void onAnswerQuestionSuccess(TeacherChatPresenter teacherChatPresenter,
                                         QuestionChatView questionChatView,
                                         ResultResponse<AoGroup> response) throws Exception {
        // The marker is cleared before the result is checked, so a null result simply ends the
        // attempt with no UI change.
        answerDisposable = null;
        if (response.getResult() != null) {
            // The returned group replaces currentGroup, with the invited-cache flag cleared and
            // the expiry reset before it is cached and bound. Both the presenter and the view are
            // used without null checks.
            currentGroup = response.getResult();
            // 设置为已获取
            currentGroup.setIsTeacherInvitedCache(false);
            // 设置缓存时间
            currentGroup.setCacheExpireTime(0);

            // 存储当前的groupId
            ChatMessageManager.getInstance().getGroupCache().updateGroup(currentGroup, false);
            // 重新分组
            teacherChatPresenter.bindGroup(response.getResult(), false);
            // 取消定时
            questionChatView.cancelQuoteTimer();
        }
    }

    /**
     * Any error, network failures included, is treated as having missed the question. The group in
     * currentGroup is dropped from the cache and the missed dialog is shown, so currentGroup and
     * the view must be set beforehand.
     */
    private void onAnswerQuestionError(QuestionChatView questionChatView, Throwable throwable) throws Exception {

        // 删除缓存
        ChatMessageManager.getInstance().getGroupCache().removeGroup(currentGroup.getGroupId());
        //展示错过的对话框
        questionChatView.showMissedDialog();
        Logger.debugObjects("IMMessageDataBinder", "抢答失败==", throwable.getMessage());
        answerDisposable = null;
    }

    /**
     * 获取价格列表
     *
     * @param questionChatView  页面
     * @param id                分组id
     */
    private void fetchPriceList(QuestionChatView questionChatView, String id) {
        // Only one price-list request runs at a time. Calls made while one is pending are dropped.
        if (priceListDisposable != null) {
            return;
        }
        // Prices come from EvaluationApi by the id passed in, which onChatRecordsLoaded takes from
        // the group's id field.
        priceListDisposable = RetrofitHelper.create(EvaluationApi.class)
                .getPriceList(id)
                .subscribeOn(Schedulers.io())
                .flatMap(ResultUtils::processorResult)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> onPriceListLoaded(questionChatView, response),
                        e -> onPriceListError(e)
                );
    }

    /**
     * 获取价格成功
     *
     * @param questionChatView 页面
     * @param response               响应类
     */
    private void onPriceListLoaded(QuestionChatView questionChatView, ResultResponse response) throws Exception {
        priceListDisposable = null;
        if (response.getResult() != null) {
            // The raw result list is passed to the view as invitations. The view is not
            // null-checked here.
            questionChatView.addInvitations((List) response.getResult());
        }
    }


    /**
     * 获取价格失败
     *
     * @param throwable 异常信息
     */
    private void onPriceListError(Throwable throwable) throws Exception {
        // A failed price load is only logged, and the chat still works without the invitation
        // list.
        Logger.debugObjects("IMMessageDataBinder", "获取竞价失败==", throwable.getMessage());
        priceListDisposable = null;
    }

    /**
     * 放弃回答问题
     *
     * @param answerId 答案id
     */
    public void giveUpAnswer2(String answerId) {
        if (giveUpDisposable != null) {
            return;
        }
        // This chain skips ResultUtils.processorResult, so the raw response reaches onGiveUpAnswer
        // and its code is checked there.
        giveUpDisposable = RetrofitHelper.create(TeacherAnswerApi.class)
                .giveUpAnswer(answerId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onGiveUpAnswer, this::onGiveUpAnswerError);

    }

    private void onGiveUpAnswer(ResultResponse response) throws Exception {
        // A code of 200 passes silently, and any other code shows the server's message as a toast.
        if (response.getCode().code() != 200) {
            UIToast.show(response.getMessage());
        }
        giveUpDisposable = null;
    }

    /**
     * Transport errors are dropped without any user feedback. Only the marker is cleared.
     */
    private void onGiveUpAnswerError(Throwable throwable) throws Exception {
        giveUpDisposable = null;
    }


    /**
     * 放弃竞价问题
     * @param answerId  答案id
     */
    public void giveUpQuotation(String answerId) {
        if (giveUpQuotationDisposable != null) {
            return;
        }
        // Like giveUpAnswer2, this chain passes the raw response through without processorResult.
        giveUpQuotationDisposable = RetrofitHelper.create(TeacherAnswerApi.class)
                .giveUpAnswerQuotation(answerId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onGiveUpQuotation, this::onGiveUpQuotationError);
    }

    /**
     * 放弃竞价成功
     * @param response   响应结果
     */
    private void onGiveUpQuotation(ResultResponse response) throws Exception {
        // The response code is not inspected, so any response that arrives is logged as a success.
        Logger.debug("IMMessageDataBinder", "放弃抢答成功！");
        giveUpQuotationDisposable = null;
    }

    /**
     * 放弃竞价失败
     * @param throwable  异常信息
     */
    private void onGiveUpQuotationError(Throwable throwable) throws Exception {
        // As with giving up an answer, a failure here produces only a log line.
        Logger.debugObjects("IMMessageDataBinder", "放弃抢答失败====", throwable.getMessage());
        giveUpQuotationDisposable = null;
    }

    /**
     * 撤销问题
     *
     * @param questionDetailView chat
     * @param groupId         群组id
     */
    public void cancelAsk2(QuestionChatView questionDetailView, String groupId) {
        if (cancelAskDisposable != null) {
            return;
        }
        // The cancellation is keyed by groupId and goes through processorResult, so server-side
        // rejections reach onCancelAskError.
        cancelAskDisposable = RetrofitHelper.create(StudentAnswerApi.class)
                .cancelAsk(groupId)
                .subscribeOn(Schedulers.io())
                .flatMap(ResultUtils::processorResult)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> onCancelAskSuccess(questionDetailView, response),
                        this::onCancelAskError
                );
    }

    /**
     * 撤销问题成功
     * @param questionDetailView
     * @param response
     */
    private void onCancelAskSuccess(QuestionChatView questionDetailView,
                                    ResultResponse response) throws Exception {
        // The toast is shown even when no view was passed, but the view switches to its cancelled
        // state only when one is present.
        UIToast.show("撤消问题成功");
        if (questionDetailView != null) {
            questionDetailView.showCancelledState();
        }
        cancelAskDisposable = null;
    }

    /**
     * 撤销问题失败
     *
     * @param throwable 异常信息
     */
    private void onCancelAskError(Throwable throwable) throws Exception {
        cancelAskDisposable = null;
        // An ApiException's own message is shown as is, and other errors get a generic retry
        // message.
        if (throwable instanceof ApiException) {
            UIToast.show(throwable.getMessage());
        } else {
            UIToast.show("撤销问题失败，请稍后再试！");
        }
    }



    /**
     * 重新提问或加价提问
     */
    public void reAskOrAddPrice(QuestionChatView questionDetailView,
                                String groupId,
                                boolean isAddPrice) {
        // Re-asking and adding a price share one marker, so neither can start while the other is
        // pending.
        if (askDisposable != null) {
            return;
        }
        Observable<ResultResponse<AoGroup>> observable;
        // Both endpoints return the same response type, so one chain and one pair of handlers
        // serve both, with isAddPrice carried only into the log text.
        if (isAddPrice) {
            observable = RetrofitHelper.create(StudentAnswerApi.class)
                    .addPriceAskQuestion(groupId);
        } else {
            observable = RetrofitHelper.create(StudentAnswerApi.class)
                    .reAskQuestion(groupId);
        }

        askDisposable = observable.subscribeOn(Schedulers.io())
                .flatMap(ResultUtils::processorResult)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> onReAskSuccess(isAddPrice, questionDetailView, response),
                        e -> onReAskError(isAddPrice, e)
                );
    }

    /**
     * 重新提问成功
     *
     * @param isAddPrice          是否加价
     * @param questionDetailView

     * @param response              响应类
     */
    private void onReAskSuccess(boolean isAddPrice,
                                QuestionChatView questionDetailView,
                                ResultResponse<AoGroup> response) throws Exception {
        // The marker is cleared before the view is checked, so a missing view does not block later
        // attempts.
        askDisposable = null;
        Logger.debug("IMMessageDataBinder", (isAddPrice ? "加价提问成功===" : "重新提问成功==="));
        if (questionDetailView != null) {
            if (response.getResult() != null) {
                // The new group from the server opens the quotation dialog, and nothing else is
                // updated here.
                questionDetailView.showQuotationDialog(response.getResult());
            }
        }
    }

    /**
     * 重新提问失败
     *
     * @param isAddPrice 是否加价
     * @param throwable  异常信息
     */
    private void onReAskError(boolean isAddPrice, Throwable throwable) throws Exception {
        askDisposable = null;
        // Only an ApiException produces a toast. Other failures, such as network errors, are
        // logged and not shown.
        if (throwable instanceof ApiException) {
            UIToast.show(throwable.getMessage());
        }
        Logger.debugObjects("IMMessageDataBinder", (isAddPrice ? "加价提问失败===" : "重新提问失败==="), throwable.getMessage());
    }



    /**
     * 操作全文销毁
     */
    public void disposeAll() {
        // Disposing stops the pending callbacks, so their handlers never run to clear the fields.
        // Each field is therefore nulled here, or later requests would stay blocked by the guards.
        // successDialog, currentGroup and statusReported are left as they are.
        if (chatRecordDisposable != null) {
            chatRecordDisposable.dispose();
            chatRecordDisposable = null;
        }
        if (quotationDisposable != null) {
            quotationDisposable.dispose();
            quotationDisposable = null;
        }
        if (solvedDisposable != null) {
            solvedDisposable.dispose();
            solvedDisposable = null;
        }
        if (submitDisposable != null) {
            submitDisposable.dispose();
            submitDisposable = null;
        }
        if (unusedDisposable != null) {
            unusedDisposable.dispose();
            unusedDisposable = null;
        }
        if (priceListDisposable != null) {
            priceListDisposable.dispose();
            priceListDisposable = null;
        }
        if (teacherGroupDisposable != null) {
            teacherGroupDisposable.dispose();
            teacherGroupDisposable = null;
        }
        if (studentGroupDisposable != null) {
            studentGroupDisposable.dispose();
            studentGroupDisposable = null;
        }
        if (giveUpDisposable != null) {
            giveUpDisposable.dispose();
            giveUpDisposable = null;
        }
        if (cancelAskDisposable != null) {
            cancelAskDisposable.dispose();
            cancelAskDisposable = null;
        }
        if (pendingDisposable != null) {
            pendingDisposable.dispose();
            pendingDisposable = null;
        }
        if (answerDisposable != null) {
            answerDisposable.dispose();
            answerDisposable = null;
        }
        if (giveUpQuotationDisposable != null) {
            giveUpQuotationDisposable.dispose();
            giveUpQuotationDisposable = null;
        }
        if (askDisposable != null) {
            askDisposable.dispose();
            askDisposable = null;
        }

    }

    /**
     * 设置当前分组信息
     *
     * @param curGroup 当前分组
     */
    public void setCurrentGroup(AoGroup curGroup) {
        // Setting this ahead of time gives the failure paths in onAnswerQuestionError and the
        // null-result branch of onQuotationSubmitted a group to remove from the cache before any
        // load has succeeded.
        this.currentGroup = curGroup;
    }
}
