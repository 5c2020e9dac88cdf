/*
 * Sends the request that switches on the quality-test feature and reacts to it on the main thread.
 * It stores the outcome in ChatReminderPrefs, shows a toast, and closes QualityTestTipsActivity
 * once the stored preference says the feature is open. openSubscription marks a pending request,
 * and repeat calls are ignored until a callback or dispose clears it.
 */
package com.zero.xbzx.module.chat.page.binder;

import com.zero.xbzx.api.question.QualityTestApi;
import com.zero.xbzx.common.activity.ActivityStack;
import com.zero.xbzx.common.exception.ApiException;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.okhttp.result.ResultResponse;
import com.zero.xbzx.common.okhttp.result.ResultUtils;
import com.zero.xbzx.module.chat.page.presenter.QualityTestTipsActivity;
import com.zero.xbzx.module.chat.reminder.ChatReminderPrefs;
import com.zero.xbzx.ui.UIToast;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class QualityTestTipsDataBinder implements DataBinder
{
    private Disposable openSubscription;

    public void openQualityTest2()
    {
        if(null == openSubscription)
        {
            openSubscription = RetrofitHelper.create(QualityTestApi.class)
                    .openQualityTest().subscribeOn(Schedulers.io()).flatMap(ResultUtils::processorResult)
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(result -> onOpenQualityTestResponse(result),
                            throwable -> onOpenQualityTestError(throwable));
        }
    }

    private void onOpenQualityTestResponse(ResultResponse<Boolean> response) throws Exception
    {
        openSubscription = null;
        // Example: a false result stores false and shows the failure toast. A null result leaves
        // the preference alone, and the toast then reflects whatever was already stored.
        if(null != response.getResult())
        {
            boolean isEnable = response.getResult();
            ChatReminderPrefs.setQualityTestTips(isEnable);
            UIToast.show(isEnable ? "开通成功" : "开通失败");
        }
        else
        {
            UIToast.show(ChatReminderPrefs.isQualityTestTipsEnabled() ? "开通成功" : "开通失败");
        }
        // Closing depends on the stored preference rather than this response alone, so a null
        // result with the preference already true still finishes the tips screen.
        if(ChatReminderPrefs.isQualityTestTipsEnabled())
        {
            ActivityStack.getInstance().finishActivityOfClass(QualityTestTipsActivity.class);
        }

        Logger.debugObjects("QualityTestTipsDataBinder", "开通质检功能请求成功，是否开通==",
                ChatReminderPrefs.isQualityTestTipsEnabled());
    }

    private void onOpenQualityTestError(Throwable throwable) throws Exception
    {
        openSubscription = null;
        // An ApiException shows its own message first, and the generic failure toast below follows
        // in every case, so such errors produce two toasts.
        if(throwable instanceof ApiException)
        {
            UIToast.show(throwable.getMessage());
        }
        Logger.debugObjects("QualityTestTipsDataBinder", "开通质检功能失败==", throwable.getMessage());
        UIToast.show("开通失败，请稍后再试！");
    }

    /**
     * Cancels a pending open request so neither callback runs, and clears the field so
     * openQualityTest2 can send again.
     */
    public void dispose()
    {
        if(null != openSubscription)
        {
            openSubscription.dispose();
            openSubscription = null;
        }
    }
}
