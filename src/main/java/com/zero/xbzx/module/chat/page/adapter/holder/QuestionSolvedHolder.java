/*
 * Renders the question-solved prompt in a student chat. bind shows the receiver's avatar and the
 * message, and enables the solve button unless the shared static
 * StudentChatPresenter.isInteractionClosed marks the interaction as closed. Tapping the button
 * posts questionSolved for the group. Success sets that flag, greys the button, shows a toast and
 * opens an evaluation dialog for the teacher; failure only shows a toast. Because the flag is
 * static, one success disables the button in every row bound afterwards.
 */
package com.zero.xbzx.module.chat.page.adapter.holder;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.R;
import com.zero.xbzx.api.chat.UserChatApi;
import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.api.chat.model.message.AoMessage;
import com.zero.xbzx.common.glide.ImageLoader;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.okhttp.result.ResultResponse;
import com.zero.xbzx.common.okhttp.result.ResultUtils;
import com.zero.xbzx.module.chat.page.adapter.action.MessageActionListener;
import com.zero.xbzx.module.chat.page.dialog.TeacherEvaluationDialog;
import com.zero.xbzx.module.chat.page.presenter.StudentChatPresenter;
import com.zero.xbzx.module.usercenter.avatar.AvatarProvider;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * 问题已解决消息：点击后提交学习完成并弹出评价对话框
 */

class QuestionSolvedHolder extends BaseHolder {

    /**
     * Host activity, used as the image-load context, for the finishing check and as the owner of
     * the evaluation dialog.
     */
    private Activity activity;
    private TextView solveButton;
    private ImageView avatarView;
    private TextView contentView;
    private Disposable requestDisposable;
    /**
     * Created on the first successful submission and reused by later ones from this holder.
     */
    private TeacherEvaluationDialog solvedDialog;

    public QuestionSolvedHolder(View itemView, Activity activity) {
        super(itemView);
        this.activity = activity;
        contentView = itemView.findViewById(R.id.jmui_msg_content);
        solveButton = itemView.findViewById(R.id.tv_question_solve);
        avatarView = itemView.findViewById(R.id.jmui_avatar_iv);
    }

    @Override
    void bind(final AoMessage data, final MessageActionListener listener, int position) {
        dateView.setVisibility(View.GONE);
        ImageLoader.with(activity)
                .load(AvatarProvider.getInstance().getLocalAvatar(data.getRecevier()))
                .placeholder(R.drawable.common_teacher_header)
                .into(avatarView);
        String str = data.getMessage();
        contentView.setText(str);
        // Both branches set all four properties, so a recycled row never keeps the other row's
        // button state.
        boolean flag = StudentChatPresenter.isInteractionClosed;
        if (flag) {
            solveButton.setTextColor(Color.parseColor("#999999"));
            solveButton.setClickable(false);
            solveButton.setEnabled(false);
            solveButton.setFocusable(false);
        } else {
            solveButton.setClickable(true);
            solveButton.setEnabled(true);
            solveButton.setFocusable(true);
            solveButton.setTextColor(Color.parseColor("#007AFF"));
        }
        solveButton.setOnClickListener(view -> onSolveClicked(data,view));
    }

    private void onSolveClicked(AoMessage data, View listener) {
        // The message's receiver is passed on as the teacher id.
        this.requestSolve(data.getRecevier(), data.getGroupId());
    }

    public void requestSolve(final String teacherId, final String groupId) {
        // Any pending submission is cancelled, so a repeated tap restarts the request instead of
        // running two.
        if (requestDisposable != null) {
            requestDisposable.dispose();
            requestDisposable = null;
        }

        if (requestDisposable == null) {
            requestDisposable = RetrofitHelper.create(UserChatApi.class)
                    .questionSolved(groupId)
                    .subscribeOn(Schedulers.io())
                    .flatMap(ResultUtils::processorResult)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(resultResponse -> onSolveSuccess( groupId,  teacherId, resultResponse),
                            throwable -> onSolveError(throwable));
        }
    }

    private void onSolveSuccess(String groupId, String teacherId, ResultResponse response) throws Exception {
        requestDisposable = null;
        // The flag is set before the lifecycle check, so the closed state is recorded even when
        // the activity is going away and the views are left alone.
        StudentChatPresenter.isInteractionClosed = true;
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        solveButton.setTextColor(Color.parseColor("#999999"));
        solveButton.setClickable(false);
        solveButton.setEnabled(false);
        solveButton.setFocusable(false);
        // The dialog gets a group carrying only the group id and teacher id from this tap.
        AoGroup group = new AoGroup();
        group.setGroupId(groupId);
        group.setRecevier(teacherId);
        Toast.makeText(AppInstance.getInstance().getContext(),"学习完成！",Toast.LENGTH_SHORT).show();
        if (solvedDialog == null) {
            solvedDialog = new TeacherEvaluationDialog(activity,group);
        }
        solvedDialog.show();
    }
    private void onSolveError(Throwable throwable) throws Exception {
        Toast.makeText(AppInstance.getInstance().getContext(),"提交失败！",Toast.LENGTH_SHORT).show();
        // The button is not changed here, so it stays tappable for another attempt.
        requestDisposable = null;
    }
}
