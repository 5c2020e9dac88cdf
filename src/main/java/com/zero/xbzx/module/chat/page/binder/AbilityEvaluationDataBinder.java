/*
 * Handles three server requests for the ability-evaluation chat screen: submitting a test answer,
 * asking a question again, and refreshing the teacher-side group. Each request is an RxJava chain
 * that runs on the io scheduler, passes its response through ResultUtils.processorResult and
 * delivers the result on the Android main thread. The Disposable for each request serves as an
 * in-flight guard. A second call is ignored while the field is non-null, and both the success and
 * the error callback set it back to null. release() disposes whatever is still pending, and the
 * refresh callbacks record the group they settle on in currentGroup.
 */
package com.zero.xbzx.module.chat.page.binder;

import android.text.TextUtils;

import com.zero.xbzx.R;
import com.zero.xbzx.api.chat.UserChatApi;
import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.api.question.TeacherAnswerApi;
import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventBus;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.okhttp.result.ResultResponse;
import com.zero.xbzx.common.okhttp.result.ResultUtils;
import com.zero.xbzx.module.chat.listener.ChatMessageManager;
import com.zero.xbzx.module.chat.listener.SyncStateStore;
import com.zero.xbzx.module.chat.page.presenter.ChatDelegate;
import com.zero.xbzx.module.chat.page.question.AbilityEvaluationActivity2;
import com.zero.xbzx.ui.UIToast;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class AbilityEvaluationDataBinder implements DataBinder {


    /**
     * Set by the refresh callbacks (the server's group on success, the previous group on error)
     * and by setCurrentGroup.
     */
    private AoGroup currentGroup;
    /**
     * Each of these Disposables is non-null only while its request is in flight. The request's
     * starting method checks this and does nothing while it is set.
     */
    private Disposable submitAnswerSubscription;
    private Disposable pendingSubscription;
    private Disposable teacherGroupSubscription;
    private Disposable resumeSubscription;


    /**
     * Does nothing if a submit is already pending. Success and failure are both handled on the
     * main thread by the two callbacks below.
     */
    public void submitAnswer(AbilityEvaluationActivity2 activity, AoGroup group) {
        if (submitAnswerSubscription == null) {
            TeacherAnswerApi api = RetrofitHelper.create(TeacherAnswerApi.class);
            // Prefers the answer id and falls back to the group id when the answer id is null or
            // empty. For example, answerId "" with groupId "g1" submits "g1".
            String answerId = !TextUtils.isEmpty(group.getAnswerId()) ? group.getAnswerId() : group.getGroupId();
            submitAnswerSubscription = api.submitTestAnswer(answerId)
                    .subscribeOn(Schedulers.io())
                    .flatMap(ResultUtils::processorResult)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(o -> onSubmitAnswerSuccess(activity, o), throwable -> onSubmitAnswerError(throwable));
        }
    }

    /**
     * Updates the activity only when it is non-null. It resets the emoticon keyboard, sets the
     * keyboard up with input off, looks up the cached view for the submitted-answer text, and then
     * tells other listeners through the event bus.
     */
    private void onSubmitAnswerSuccess(AbilityEvaluationActivity2 activity, ResultResponse o) throws Exception {
        if (activity != null) {
            UIToast.show("提交答案成功！");
            activity.emoticonKeyBoard.reset();
            activity.setupKeyboard(false);
            activity.findCachedView(R.string.text_submitted_test_answer);

            EventBus.getInstance().post(new Event("submitted_test_answer"));
        }
        // Cleared even when the activity is null, so a later submitAnswer call is not blocked.
        submitAnswerSubscription = null;
    }

    /**
     * Shows a failure toast and clears the guard so the user can retry.
     */
    private void onSubmitAnswerError(Throwable throwable) throws Exception {
        UIToast.show("提交答案失败！");
        submitAnswerSubscription = null;
        Logger.debugObjects("AbilityEvaluationDataBinder", "提交答案失败===", throwable.getMessage());

    }



    /**
     * Calls questionResume with the group id and is ignored while an earlier call is pending.
     */
    public void reaskQuestion(AoGroup group, AbilityEvaluationActivity2 activity) {
        if (resumeSubscription == null) {
            resumeSubscription = RetrofitHelper.create(UserChatApi.class)
                    .questionResume(group.getGroupId())
                    .subscribeOn(Schedulers.io())
                    .flatMap(ResultUtils::processorResult)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(o -> onReaskSuccess(group, activity, o), throwable -> onReaskError(throwable));
        }

    }

    /**
     * Clears the guard first. It then empties the group's stored messages, marks the group as not
     * synced and reloads it with the value 1002. Last, it re-enables input and shows the chat
     * keyboard.
     */
    private void onReaskSuccess(AoGroup group, AbilityEvaluationActivity2 activity, ResultResponse o) throws Exception {
        resumeSubscription = null;
        Logger.debug("AbilityEvaluationDataBinder", "重新提问");
        //清除问答记录，并重新设置分组
        ChatMessageManager.getInstance().getMessageStore().clearGroupMessages(group.getGroupId());
        SyncStateStore.getInstance().setSynced(group.getGroupId(), false);
        ChatMessageManager.getInstance().getMessageStore().loadGroupMessages(group, 1002);
        activity.enableInput();
        activity.emoticonKeyBoard.showChatView();
        activity.setupKeyboard(true);
    }

    private void onReaskError(Throwable throwable) throws Exception {
        UIToast.show("重新提问失败！");
        Logger.debugObjects("AbilityEvaluationDataBinder", "重新提问失败==", throwable.getMessage());
        resumeSubscription = null;
    }


    /**
     * Looks the group up by prevGroup's answer id, not its group id. On success the server's group
     * replaces the displayed one, and on failure the display falls back to prevGroup.
     */
    public void refreshTeacherGroup(AoGroup prevGroup, ChatDelegate chatDelegate) {
        if (teacherGroupSubscription == null) {
            teacherGroupSubscription = RetrofitHelper.create(UserChatApi.class)
                    .getTeacherGroupInfo(prevGroup.getAnswerId())
                    .subscribeOn(Schedulers.io())
                    .flatMap(ResultUtils::processorResult)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(o -> onRefreshSuccess(chatDelegate, o), throwable -> onRefreshError(chatDelegate, prevGroup, throwable));
        }

    }

    /**
     * When the result is null or there is no delegate, neither currentGroup nor the delegate
     * changes. Only the guard is cleared.
     */
    private void onRefreshSuccess(ChatDelegate chatDelegate, ResultResponse o) throws Exception {
        if (o.getResult() != null && chatDelegate != null) {
            // The cast assumes processorResult yields a response whose result is an AoGroup.
            AoGroup group =(AoGroup) o.getResult();
            currentGroup = group;
            chatDelegate.updateGroup(group);
        }
        teacherGroupSubscription = null;
        Logger.debug("AbilityEvaluationDataBinder", "刷新老师端分组信息成功==");
    }

    /**
     * Shows prevGroup again and records it as current. currentGroup is set even when chatDelegate
     * is null.
     */
    private void onRefreshError(ChatDelegate chatDelegate, AoGroup prevGroup, Throwable throwable) throws Exception {
        if (chatDelegate != null) {
            chatDelegate.updateGroup(prevGroup);
        }
        currentGroup = prevGroup;
        Logger.debugObjects("AbilityEvaluationDataBinder", "刷新老师端分组信息失败==", throwable.getMessage());
        teacherGroupSubscription = null;
    }



    public void setCurrentGroup(AoGroup currentGroup) {
        this.currentGroup = currentGroup;
    }

    /**
     * Disposes each pending request so its callbacks no longer run. It then nulls the field so a
     * later call can start a fresh request.
     */
    @Override
    public void release() {
        if (submitAnswerSubscription != null) {
            submitAnswerSubscription.dispose();
            submitAnswerSubscription = null;
        }
        if (pendingSubscription != null) {
            pendingSubscription.dispose();
            pendingSubscription = null;
        }

        if (teacherGroupSubscription != null) {
            teacherGroupSubscription.dispose();
            teacherGroupSubscription = null;
        }

        if (resumeSubscription != null) {
            resumeSubscription.dispose();
            resumeSubscription = null;
        }
    }
}
