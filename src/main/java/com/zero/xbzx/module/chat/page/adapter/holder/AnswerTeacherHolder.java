/*
 * Shows the teacher tied to a chat group: avatar, amount, and answer statistics fetched from the
 * evaluation API. bind clears the statistic views, takes the teacher name from the cached group or
 * else the message, and then calls loadTeacherInfo. That request first shows any stored statistics
 * once it is subscribed, then replaces them with the server result, which is also saved back to
 * TeacherStatisticInfoStore. The single infoDisposable field ties at most one request to the
 * holder, so a rebind cancels the previous one.
 */
package com.zero.xbzx.module.chat.page.adapter.holder;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.R;
import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.api.chat.model.message.AoMessage;
import com.zero.xbzx.api.evaluation.EvaluationApi;
import com.zero.xbzx.api.evaluation.model.TeacherAnswerStaticInfo;
import com.zero.xbzx.common.glide.ImageLoader;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.okhttp.result.ResultResponse;
import com.zero.xbzx.common.okhttp.result.ResultUtils;
import com.zero.xbzx.module.chat.listener.ChatMessageManager;
import com.zero.xbzx.module.chat.listener.TeacherStatisticInfoStore;
import com.zero.xbzx.module.chat.page.adapter.action.MessageActionListener;
import com.zero.xbzx.module.usercenter.avatar.AvatarProvider;
import com.zero.xbzx.ui.RoundImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

class AnswerTeacherHolder extends BaseHolder {
    private RoundImageView avatarView;
    private TextView nicknameView;
    private TextView moneyView;
    private TextView staticInfoView;
    private RatingBar ratingBar;
    /**
     * Holds this row's statistics request in flight; it is replaced on every bind.
     */
    private Disposable infoDisposable;

    AnswerTeacherHolder(View itemView) {
        super(itemView);
        avatarView = (RoundImageView) itemView.findViewById(R.id.iv_teacher_avatar);
        nicknameView = (TextView) itemView.findViewById(R.id.teacher_nickname);
        ratingBar = itemView.findViewById(R.id.rb_level_teacher);
        staticInfoView = itemView.findViewById(R.id.tv_teacher_static);
        moneyView = (TextView) itemView.findViewById(R.id.tv_money);
    }

    @Override
    void bind(AoMessage message, MessageActionListener listener, int position) {
        // Clears the previous teacher's text and rating, so a recycled row does not show them
        // while the new data loads.
        dateView.setVisibility(View.GONE);
        nicknameView.setText("");
        ratingBar.setVisibility(View.GONE);
        staticInfoView.setText("");
        AoGroup group = ChatMessageManager.getInstance().getGroupCache().getGroup(message.getGroupId());
        // The cached group's receiver wins. The message's own receiver is used only when the group
        // is not cached.
        String teacherName = group == null ? message.getRecevier() : group.getRecevier();
        if (TextUtils.isEmpty(teacherName)) {
            avatarView.setImageResource(R.drawable.main_logo);
        } else {
            String avatarFile = AvatarProvider.getInstance().getLocalAvatar(teacherName);
            ImageLoader
                    .with(AppInstance.getInstance().getContext())
                    .load(avatarFile)
                    .placeholder(R.drawable.common_teacher_header)
                    .into(avatarView);
        }
        // Integer division drops the remainder, so 1250 shows as 12X; with no cached group the
        // text is 0X.
        moneyView.setText((group == null ? 0 : group.getMoney() / 100) + "X");
        loadTeacherInfo(teacherName);
    }

    @SuppressLint("CheckResult")
    private void loadTeacherInfo(String userName) {
        // Cancelling first stops a late response for an earlier teacher from writing into a row
        // now bound to someone else.
        if (infoDisposable != null) {
            infoDisposable.dispose();
            infoDisposable = null;
        }
        // With no name, the cleared views stay blank and no request is made.
        if (TextUtils.isEmpty(userName)) {
            return;
        }
        // The stored statistics are shown from doOnSubscribe, which fires when subscribe is called
        // and before the response arrives. The server result, delivered on the main thread, then
        // overwrites them.
        infoDisposable = RetrofitHelper.create(EvaluationApi.class)
                .queryTeacherAnswerInfo(userName)
                .subscribeOn(Schedulers.io())
                .flatMap(ResultUtils::processorResult)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> showCachedInfo(userName, disposable))
                .subscribe(response -> onInfoLoaded(userName, response), ex -> onLoadError(ex));
    }

    private void showCachedInfo(String userName, Disposable disposable) throws Exception {
        TeacherAnswerStaticInfo teacherAnswerStaticInfo =  TeacherStatisticInfoStore.load(userName);
        showInfo(teacherAnswerStaticInfo);
    }

    private void onInfoLoaded(String userName, ResultResponse response) throws Exception {
        // An empty response leaves the cached values on screen and saves nothing.
        if (response != null && response.getResult() != null) {
            showInfo((TeacherAnswerStaticInfo) response.getResult());
            TeacherStatisticInfoStore.save(userName, (TeacherAnswerStaticInfo) response.getResult());//保存老师信息
        }
        Logger.debug("AnswerTeacherInfoHolder", "加载老师信息完成==");
    }

    /**
     * Failures are only logged, so any cached statistics already shown stay visible.
     */
    private static void onLoadError(Throwable throwable) throws Exception {
        Logger.debugObjects("AnswerTeacherInfoHolder", "加载老师信息失败==", throwable.getMessage());
    }

    private void showInfo(TeacherAnswerStaticInfo info) {
        // A null record, such as a cache miss, leaves the views as bind cleared them, with the
        // rating bar hidden.
        if (info == null) return;
        nicknameView.setText(info.getNickname());
        ratingBar.setNumStars(info.getAverage());
        ratingBar.setVisibility(View.VISIBLE);
        staticInfoView.setText(AppInstance.getInstance().getContext().getString(R.string.teacher_answer_count, info.getAnswer()));
    }
}
