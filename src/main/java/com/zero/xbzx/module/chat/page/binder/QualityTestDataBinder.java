/*
 * Fetches quality-test data for QualityTestActivity2 and reports back through it: statistics, the
 * chat message list, the feature's open state, judge submission, and a background "not tested"
 * sync. Each request kind has its own Disposable, which is non-null while that request runs. A
 * start method returns early while its field is set, and both callbacks of that request clear it
 * again. Every chain subscribes on an io thread and goes through ResultUtils.processorResult, and
 * all but the sync move to the main thread before touching the activity. The open-state check also
 * reads and writes ChatReminderPrefs.
 */
package com.zero.xbzx.module.chat.page.binder;

import android.text.TextUtils;

import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.api.question.QualityTestApi;
import com.zero.xbzx.api.question.model.QualityJudgeParams;
import com.zero.xbzx.api.question.model.ReviewGroup;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.okhttp.result.ResultResponse;
import com.zero.xbzx.common.okhttp.result.ResultUtils;
import com.zero.xbzx.module.chat.page.question.QualityTestActivity2;
import com.zero.xbzx.module.chat.reminder.ChatReminderPrefs;
import com.zero.xbzx.ui.UIToast;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class QualityTestDataBinder implements DataBinder
{
    private Disposable notTestSubscription;
    private Disposable judgeSubscription;
    private Disposable openStateSubscription;
    private Disposable messageListSubscription;
    private Disposable statisticSubscription;

    public void loadQualityTestStatistic(AoGroup group, QualityTestActivity2 activity)
    {
        // A missing group or an empty group id means no request is made at all.
        if(null == group || TextUtils.isEmpty(group.getGroupId()))
        {
            return;
        }
        if(null == statisticSubscription)
        {
            statisticSubscription = RetrofitHelper.create(QualityTestApi.class)
                    .getQualityTestStatistic(group.getGroupId())
                    .subscribeOn(Schedulers.io()).flatMap(ResultUtils::processorResult)
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(result -> onStatisticLoaded(activity, result),
                            throwable -> onStatisticError(throwable));
        }
    }

    private void onStatisticLoaded(QualityTestActivity2 activity, ResultResponse<ReviewGroup> response) throws Exception
    {
        // With a null result the activity is not updated, but the guard is still cleared below so
        // the next call can retry.
        if(null != response.getResult() && null != activity)
        {
            activity.showStatistics(response.getResult());
        }
        statisticSubscription = null;
        Logger.debug("QualityTestDataBinder", "获取质检题目统计信息成功");
    }

    private void onStatisticError(Throwable throwable) throws Exception
    {
        statisticSubscription = null;
        Logger.debugObjects("QualityTestDataBinder", "获取质检题目统计信息失败==", throwable.getMessage());
    }


    public void checkQualityTestOpen(Runnable openRunnable, Runnable closeRunnable)
    {
        // Once the preference records the feature as open, openRunnable runs synchronously and no
        // request is sent. Only a false preference leads to the server query, so one true answer
        // stops every later query.
        if(ChatReminderPrefs.isQualityTestTipsEnabled())
        {
            if(null != openRunnable)
            {
                openRunnable.run();
            }
            return;
        }

        // A second call while the query is pending is dropped together with its runnables, so
        // neither of them ever runs.
        if(null == openStateSubscription)
        {
            openStateSubscription = RetrofitHelper.create(QualityTestApi.class).getQualityTestOpenState()
                    .subscribeOn(Schedulers.io()).flatMap(ResultUtils::processorResult)
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(result -> onOpenStateLoaded(openRunnable, closeRunnable,
                            result), throwable -> onOpenStateError(throwable));
        }
    }

    private void onOpenStateLoaded(Runnable openRunnable, Runnable closeRunnable,
                                   ResultResponse<Boolean> response) throws Exception
    {
        // A null result runs neither runnable and leaves the preference as it was. Example: the
        // server answers false, the preference is set to false, closeRunnable runs, and the next
        // call queries the server again.
        if(null != response.getResult())
        {
            boolean isEnable = response.getResult();
            ChatReminderPrefs.setQualityTestTips(isEnable);
            if(isEnable)
            {
                if(null != openRunnable)
                {
                    openRunnable.run();
                }
            }
            else
            {
                if(null != closeRunnable)
                {
                    closeRunnable.run();
                }
            }
        }
        openStateSubscription = null;
        Logger.debug("QualityTestDataBinder", "查询质检开通状态成功===");
    }

    private void onOpenStateError(Throwable throwable) throws Exception
    {
        // On failure neither runnable runs; the user only sees this toast, and the cleared guard
        // allows a retry.
        UIToast.show("网络不给力，请稍后再试！");
        openStateSubscription = null;
        Logger.debugObjects("QualityTestDataBinder", "查询质检开通状态失败===", throwable.getMessage());
    }

    public void loadQualityQuestionMessages(AoGroup group, QualityTestActivity2 activity)
    {
        if(null == group || TextUtils.isEmpty(group.getGroupId()))
        {
            return;
        }
        if(null == messageListSubscription)
        {
            messageListSubscription = RetrofitHelper.create(QualityTestApi.class)
                    .getQualityQuestionMessageList(group.getGroupId())
                    .subscribeOn(Schedulers.io()).flatMap(ResultUtils::processorResult)
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(result -> onMessageListLoaded(activity, result),
                            throwable -> onMessageListError(throwable));
        }
    }

    private void onMessageListLoaded(QualityTestActivity2 activity, ResultResponse response) throws Exception
    {
        if(null != response.getResult() && null != activity)
        {
            // The result is handed over as a raw List, so its element type is not checked here.
            activity.addMessages((List) response.getResult());
        }
        messageListSubscription = null;
        Logger.debug("QualityTestDataBinder", "获取质检题目聊天列表成功==");
    }

    private void onMessageListError(Throwable throwable) throws Exception
    {
        messageListSubscription = null;
        Logger.debugObjects("QualityTestDataBinder", "获取质检题目聊天列表失败==", throwable.getMessage());
    }

    public void syncNotQualityTest(AoGroup group)
    {
        if(null == group || TextUtils.isEmpty(group.getGroupId()))
        {
            return;
        }
        // Unlike the other guards, this one also accepts a disposed subscription, so a cancelled
        // sync can be started again.
        if(null == notTestSubscription || notTestSubscription.isDisposed())
        {
            // No UI work follows, so the result stays off the main thread
            notTestSubscription = RetrofitHelper.create(QualityTestApi.class)
                    .notQualityTest(group.getGroupId())
                    .subscribeOn(Schedulers.io()).flatMap(ResultUtils::processorResult)
                    .subscribe(result -> onNotQualityTestSynced(result), throwable -> onNotQualityTestSyncError(throwable));
        }
    }

    /**
     * The returned Boolean is not read; success only clears the guard and logs.
     */
    private void onNotQualityTestSynced(ResultResponse<Boolean> response) throws Exception
    {
        notTestSubscription = null;
        Logger.debug("QualityTestDataBinder", "未质检状态同步成功==");
    }

    private void onNotQualityTestSyncError(Throwable throwable) throws Exception
    {
        notTestSubscription = null;
        Logger.debugObjects("QualityTestDataBinder", "未质检状态同步失败==", throwable.getMessage());
    }

    public void submitQualityJudge(QualityTestActivity2 activity, QualityJudgeParams judgeParams)
    {
        if(null == judgeParams)
        {
            return;
        }
        if(null == judgeSubscription)
        {
            judgeSubscription = RetrofitHelper.create(QualityTestApi.class)
                    .judgeQualityQuestion(judgeParams)
                    .subscribeOn(Schedulers.io()).flatMap(ResultUtils::processorResult)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> onQualityJudgeSubmitted(activity, result),
                            throwable -> onQualityJudgeError(throwable));
        }
    }

    private void onQualityJudgeSubmitted(QualityTestActivity2 activity, ResultResponse<Boolean> response) throws Exception
    {
        // The completion dialog appears whenever the request succeeds, whatever Boolean the server
        // returned.
        if(null != activity)
        {
            activity.showCompleteDialog();
        }
        judgeSubscription = null;
        Logger.debug("QualityTestDataBinder", "提交质检结果成功==");
    }

    private void onQualityJudgeError(Throwable throwable) throws Exception
    {
        judgeSubscription = null;
        Logger.debugObjects("QualityTestDataBinder", "提交质检结果失败==", throwable.getMessage());
    }

    /**
     * Cancels the four requests that update the activity. notTestSubscription is not touched here,
     * so a pending sync can still complete after this call.
     */
    public void dispose()
    {
        if(null != messageListSubscription)
        {
            messageListSubscription.dispose();
            messageListSubscription = null;
        }
        if(null != openStateSubscription)
        {
            openStateSubscription.dispose();
            openStateSubscription = null;
        }
        if(null != judgeSubscription)
        {
            judgeSubscription.dispose();
            judgeSubscription = null;
        }
        if(null != statisticSubscription)
        {
            statisticSubscription.dispose();
            statisticSubscription = null;
        }
    }
}
