/*
 * Deletes one answered question on the server and, when the server reports success, removes the
 * matching group from the local chat cache. deleteQuestion2 builds an RxJava chain that runs the
 * request on the IO scheduler, passes the response through ResultUtils.processorResult, and
 * delivers the outcome on the main thread to onDeleteSuccess or onDeleteError. deleteDisposable
 * doubles as an in-flight flag, and both callbacks clear it.
 */
package com.zero.xbzx.module.answer.delete;

import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.api.question.TeacherAnswerApi;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.okhttp.result.ResultResponse;
import com.zero.xbzx.common.okhttp.result.ResultUtils;
import com.zero.xbzx.module.chat.listener.ChatMessageManager;
import com.zero.xbzx.ui.UIToast;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class AnswerDeletePresenter implements DataBinder {
    private Disposable listDisposable;
    private Disposable refreshDisposable;
    private Disposable deleteDisposable;

    public void deleteQuestion2(AoGroup aOGroup) {
        // While a delete is still pending, deleteDisposable is non-null, so further calls are
        // ignored until a callback resets it to null.
        if (deleteDisposable == null) {
            deleteDisposable = RetrofitHelper.create(TeacherAnswerApi.class)
                    .deleteQuestion(aOGroup.getAnswerId())
                    .subscribeOn(Schedulers.io())
                    .flatMap(ResultUtils::processorResult)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(r -> onDeleteSuccess(aOGroup, r), this::onDeleteError);
        }
    }

    private void onDeleteSuccess(AoGroup aOGroup, ResultResponse response) throws Exception {
        // Cleared first so that another delete can start even if the cache removal below throws.
        deleteDisposable = null;
        // The result is cast to Boolean: true removes the cached group by its group id, and false
        // shows the server's message instead.
        if ((Boolean) response.getResult()) {
            // 删除成功需要删除本地数据
            ChatMessageManager.getInstance().getGroupCache().removeGroup(aOGroup.getGroupId());
        } else {
            UIToast.show(response.getMessage());
        }
    }

    private void onDeleteError(Throwable throwable) throws Exception {
        // The generic failure toast is shown for any error in the chain, including failures raised
        // by processorResult.
        UIToast.show("删除问题失败!");
        deleteDisposable = null;
    }

    @Override
    public void release() {
        if (listDisposable != null) {
            listDisposable.dispose();
            listDisposable = null;
        }
        if (refreshDisposable != null) {
            refreshDisposable.dispose();
            refreshDisposable = null;
        }
    }
}
