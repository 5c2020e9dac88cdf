/*
 * Fetches the evaluation questions for a chat and then opens the ability evaluation screen,
 * through one shared instance. startEvaluation sends the request on an IO thread. On that same
 * thread, saveQuestionData stores the returned messages and marks the test group as synced. The
 * chain then moves to the main thread, where handleResponse opens the page, or handleError reports
 * the failure to the callback. Only one request is tracked at a time: a new call disposes the one
 * still pending.
 */
package com.zero.xbzx.module.chat.page.helper;

import android.content.Intent;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.api.chat.UserChatApi;
import com.zero.xbzx.api.chat.model.message.AskQuestion;
import com.zero.xbzx.common.activity.ActivityStack;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.okhttp.result.ResultResponse;
import com.zero.xbzx.common.okhttp.result.ResultUtils;
import com.zero.xbzx.module.chat.listener.ChatMessageManager;
import com.zero.xbzx.module.chat.listener.SyncStateStore;
import com.zero.xbzx.module.chat.page.presenter.AbilityEvaluationActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 打开能力测评的工具类
 */

public class AbilityEvaluationHelper {
  private static final AbilityEvaluationHelper instance = new AbilityEvaluationHelper();

  /**
   * Holds the pending subscription; both handlers set it back to null once a result or error
   * arrives.
   */
  private Disposable disposable;

  public static AbilityEvaluationHelper getInstance() {
    return instance;
  }

  private AbilityEvaluationHelper() {

  }

  /**
   * 查询测试题目，成功后打开能力测评页面
   */
  public void startEvaluation(String chatId, final EvaluationCallback callback) {
    // Both the empty-result path and the error path call the callback, so a null callback returns
    // before any request is sent.
    if (callback == null) {
      return;
    }

    // Disposing the earlier request means only the latest call can open a page or report a
    // failure.
    if (disposable != null) {
      disposable.dispose();
      disposable = null;
    }

    // If processorResult emits an error, or the save step throws, the chain skips the remaining
    // steps and goes to handleError.
    disposable = RetrofitHelper.create(UserChatApi.class)
            .queryTestQuestion(chatId)
            .subscribeOn(Schedulers.io())
            .flatMap(ResultUtils::processorResult)
            .map(AbilityEvaluationHelper::saveQuestionData)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(response -> {
              handleResponse(callback, response);
            }, e -> {
              handleError(callback, e);
            });

  }

  /**
   * Runs on the IO thread before the UI sees the result. A null result is passed through unchanged
   * so handleResponse can report the failure.
   */
  private static ResultResponse saveQuestionData(ResultResponse response) throws Exception {
    AskQuestion askQuestion = (AskQuestion) response.getResult();
    if (askQuestion != null) {
      ChatMessageManager.getInstance().getMessageStore().saveMessages(askQuestion.getMessages());
      SyncStateStore.getInstance().markSynced(askQuestion.getTestGroup().getGroupId());
    }

    return response;
  }

  /**
   * Runs on the main thread and treats a null result as a failure.
   */
  private void handleResponse(EvaluationCallback callback, ResultResponse resultResponse) throws Exception {
    AskQuestion askQuestion = (AskQuestion) resultResponse.getResult();
    if (askQuestion != null) {
      openEvaluationPage(askQuestion);
    } else {
      callback.evaluateFailed();
    }

    disposable = null;
  }

  private void handleError(EvaluationCallback callback, Throwable throwable) throws Exception {
    Logger.debug("AbilityEvaluationHelper", "获取测试分组信息失败");
    callback.evaluateFailed();

    disposable = null;
  }

  /**
   * If the activity stack has no top activity, nothing opens and the callback is not called
   * either.
   */
  private void openEvaluationPage(AskQuestion askQuestion) {
    Intent intent = new Intent(AppInstance.getInstance().getContext(), AbilityEvaluationActivity.class);
    intent.putExtra("ask_question", askQuestion);
    intent.putExtra("isFromTestRecord", false);
    if (ActivityStack.getInstance().getTopActivity() != null) {
      ActivityStack.getInstance().getTopActivity().startActivity(intent);
    }
  }

  public interface EvaluationCallback {
    void evaluateFailed();
  }
}
