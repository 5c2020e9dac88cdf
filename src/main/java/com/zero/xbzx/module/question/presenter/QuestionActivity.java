/*
 * Runs the screen where a student writes and submits a question, with the view delegate holding
 * the form and the presenter sending the request. Submitting needs a chosen subject. With attached
 * images, the images are uploaded one after another and each URL is appended as an image message;
 * the question is sent only after the last upload succeeds. With no images, the text content is
 * sent directly. Two event-bus subscribers are registered in onCreate and unregistered in
 * onDestroy: one fills the text box from voice input, the other opens the chat page after payment.
 */
package com.zero.xbzx.module.question.presenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.R;
import com.zero.xbzx.api.chat.model.AskQuestionParams;
import com.zero.xbzx.api.chat.model.entities.PicInfo;
import com.zero.xbzx.api.chat.model.message.AoMessage;
import com.zero.xbzx.api.chat.model.message.ImContentType;
import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.common.analytics.EventLogger;
import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventBus;
import com.zero.xbzx.common.eventbus.EventSubscriber;
import com.zero.xbzx.common.mvp.BaseActivity;
import com.zero.xbzx.common.upload.QiniuUploader;
import com.zero.xbzx.module.chat.handler.ReceivePaySuccessHandler;
import com.zero.xbzx.module.chat.listener.ChatMessageManager;
import com.zero.xbzx.module.chat.page.presenter.StudentChatActivity;
import com.zero.xbzx.module.login.prefs.LoginPrefs;
import com.zero.xbzx.module.question.VoiceInputDialog;
import com.zero.xbzx.module.question.ask.AskQuestionPresenter;
import com.zero.xbzx.module.question.ui.PublishQuestionActivity;
import com.zero.xbzx.ui.UIToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QuestionActivity
    extends BaseActivity<PublishQuestionActivity, AskQuestionPresenter> {

    private VoiceInputDialog voiceInputDialog;
    /**
     * Receives "voice_end" events and writes the first event argument into the question text box.
     */
    private VoiceEndReceiver voiceEndReceiver = new VoiceEndReceiver();
    /**
     * Assigned in the constructor, so it already exists when onCreate registers it with the event
     * bus.
     */
    private ReceivePaySuccessHandler paySuccessSubscriber;

    @Override
    public AskQuestionPresenter getDataBinder() {
        return createDataBinder();
    }

    public AskQuestionPresenter createDataBinder() {
        return new AskQuestionPresenter();
    }

    @Override
    protected Class<PublishQuestionActivity> getViewDelegateClass() {
        return PublishQuestionActivity.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The delegate is initialised with the presenter before anything reads mViewDelegate
        // fields such as messages or imageAdapter.
        mViewDelegate.init(this, mBinder);
        EventBus.getInstance().register(voiceEndReceiver);
        EventBus.getInstance().register(paySuccessSubscriber);
        // Starts with no group; submitQuestion sends this id, and saveAndExit deletes a question
        // only when it is non-empty.
        mBinder.groupId = "";
    }

    public QuestionActivity() {
        this.paySuccessSubscriber = new ReceivePaySuccessHandler(() -> onPaySuccess());
    }

    @Override
    protected void bindEventListener() {
        mViewDelegate.setClickListeners(
            this::onClick, R.id.voice_icon, R.id.question_start_voice,
            R.id.tv_auxiliary_tool, R.id.iv_navigate_icon);
    }

    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.voice_icon:
                if (voiceInputDialog == null) {
                    voiceInputDialog = new VoiceInputDialog(this);
                }
                voiceInputDialog.show();
                break;

            case R.id.question_start_voice:
                break;

            case R.id.tv_auxiliary_tool:
                EventLogger.recordEvent("commitissueevent");
                // Drops messages from any earlier attempt, because the image path appends one
                // message per uploaded photo to this same list.
                mViewDelegate.messages.clear();
                // Checked first because submitQuestion dereferences getSelectedSubject() for its
                // name and value.
                if (mViewDelegate.getSelectedSubject() == null) {
                    Toast.makeText(AppInstance.getInstance().getContext(), "请选择该问题所属的科目！", Toast.LENGTH_LONG).show();
                    break;
                }
                if (mViewDelegate.imageAdapter.getImageFiles().size() > 0) {
                    // 有图片，则上传图片之后再发送
                    uploadPhotosAndSubmit();
                } else {
                    if (mViewDelegate.hasContent()) {
                        // 无图片，有内容，直接发送
                        mViewDelegate.buildMessage();
                        submitQuestion(mViewDelegate.answerMode);
                    } else {
                        Toast.makeText(AppInstance.getInstance().getContext(), "请输入你想要提问的问题！", Toast.LENGTH_LONG).show();
                    }
                }
                break;

            case R.id.iv_navigate_icon:
                showCancelDialog();
                break;

            default:
                break;
        }
    }

    public void uploadPhotosAndSubmit() {
        mViewDelegate.setProgressVisible(true);
        // The text part is built before any upload starts, and image messages are appended
        // afterwards as each upload completes.
        mViewDelegate.buildMessage();
        uploadPhotos(mViewDelegate.imageAdapter.getImageFiles(), new PhotoUploadCallback() {
            @Override
            public void onPhotoUploaded(String url) {
                AoMessage message = new AoMessage();
                message.setSender(LoginPrefs.getUserName());

                PicInfo picInfo = new PicInfo();
                picInfo.setOriginalUrl(url);
                message.setPicInfo(picInfo);
                message.setType(ImContentType.Image);
                if (AppConfig.isStudentApp()) {
                    // Students' image messages get order number 2 and all others get 1.
                    message.setOrderNum(2);
                } else {
                    message.setOrderNum(1);
                }
                mViewDelegate.messages.add(message);
            }

            @Override
            public void onFinished() {
                // 全部回调完毕后提交问题
                submitQuestion(mViewDelegate.answerMode);
                // Progress is hidden only after submitQuestion has handed the request to the
                // presenter.
                mViewDelegate.setProgressVisible(false);
            }

            @Override
            public void onFailed() {
                // A failed upload hides the progress and submits nothing; the user has to tap
                // submit again.
                mViewDelegate.setProgressVisible(false);
            }
        });
    }

    private interface PhotoUploadCallback {
        void onPhotoUploaded(String url);

        void onFinished();

        void onFailed();
    }

    /**
     * Uploads files strictly one at a time by removing the head of the list and recursing from the
     * success callback. With three files: A is removed and uploaded, then B, then C, and the next
     * call finds an empty list and fires onFinished. The passed list is shrunk as it goes.
     */
    private void uploadPhotos(List<File> files, PhotoUploadCallback callback) {
        if (files.size() == 0) {
            callback.onFinished();
            return;
        }
        File toUpload = files.remove(0);
        QiniuUploader.getInstance().uploadFiles(Collections.singletonList(toUpload), new QiniuUploader.BatchUploadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(List<String> urls) {
                // One URL is expected because one file was sent; any other count skips that
                // photo's message, but the chain still moves on to the next file.
                if (urls.size() == 1) {
                    callback.onPhotoUploaded(urls.get(0));
                }
                uploadPhotos(files, callback);
            }

            @Override
            public void onError(Throwable e) {
                // The chain stops here, so later files are not uploaded and onFinished never runs.
                callback.onFailed();
            }
        });
    }

    private void submitQuestion(int mode) {
        if (mViewDelegate != null && mBinder != null) {
            AskQuestionParams params = new AskQuestionParams();
            params.setMessages(mViewDelegate.getMessages());
            params.setUsername(LoginPrefs.getUserName());
            params.setSubjectname(mViewDelegate.getSelectedSubject().getName());
            params.setSubjectvalue(mViewDelegate.getSelectedSubject().getValue());
            params.setMode(mode);
            params.setGroupId(mBinder.groupId);
            mBinder.askQuestion2(this, params);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Both request codes carry photo results; a single "photo_path" extra takes precedence
        // over a selected-photos list.
        if(requestCode == 233 || requestCode == 666) {
            if(data == null) {
                return;
            }
            if (data.hasExtra("photo_path")) {
                mViewDelegate.addPhoto(data.getStringExtra("photo_path"));
                return;
            }
            ArrayList<String> result = data.getStringArrayListExtra("SELECTED_PHOTOS");
            if (result == null) {
                return;
            }
            // Only request 666 also syncs the selection state before the photo list is replaced.
            if (requestCode == 666) {
                mViewDelegate.syncSelected(result);
            }
            mViewDelegate.updatePhotos(result);
        }
    }

    /**
     * Opens the chat page for the presenter's current group and closes this screen. It then
     * updates the cached group and posts "student_question_success" so other screens see the new
     * question. A presenter message containing "学豆" is shown 800 ms later as a separate toast.
     */
    private void onPaySuccess() {
        UIToast.show("支付成功");
        Intent intent = new Intent(AppInstance.getInstance().getContext(), StudentChatActivity.class);
        intent.putExtra("showRedPackage", true);
        intent.putExtra("groupInfo", mBinder.group);
        startActivity(intent);
        finish();
        ChatMessageManager.getInstance().getGroupCache().updateGroup(mBinder.group, false);
        EventBus.getInstance().post(new Event("student_question_success", mBinder.group));
        String message = mBinder.message;
        if (!TextUtils.isEmpty(message) && message.contains("学豆")) {
            AppInstance.getInstance().getHandler().postDelayed(() -> showToast(message), 800);
        }
    }

    private static void showToast(String message) {
        UIToast.show(message);
    }

    @Override
    protected void onDestroy() {
        // The presenter is disposed before super.onDestroy; the subscribers are unregistered after
        // it.
        mBinder.dispose();
        super.onDestroy();
        EventBus.getInstance().unregister(voiceEndReceiver);
        EventBus.getInstance().unregister(paySuccessSubscriber);
    }

    @Override
    public void onBackPressed() {
        showCancelDialog();
    }

    /**
     * tv_cancel only closes the dialog and keeps the user here, while tv_continue_ask runs
     * saveAndExit, which leaves the screen.
     */
    private void showCancelDialog() {
        Dialog dialog = new Dialog(this, R.style.custom_dialog2);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_cancel_askquestion, null, false);
        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismissDialog(dialog, v));
        view.findViewById(R.id.tv_continue_ask).setOnClickListener(v -> saveAndExit(dialog, v));
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    private void saveAndExit(Dialog dialog, View v) {
        if (mBinder != null && mViewDelegate != null) {
            // A server-side question is deleted only when a group id was set.
            if (!TextUtils.isEmpty(mBinder.groupId)) {
                mBinder.deleteQuestion3(mBinder.groupId);
            }
        }
        dialog.dismiss();
        finish();
    }

    private class VoiceEndReceiver extends EventSubscriber {
        @Override
        public String getTag() {
            return "voice_end";
        }

        @Override
        public void onEvent(Event event) {
            // The first argument is cast to String; any other type there throws a
            // ClassCastException.
            if (event == null || event.getArgs() == null) {
                return;
            }
            String content = (String) event.getArgs()[0];
            mViewDelegate.contentEdit.setText(content);
            // Moves the cursor to the end of the inserted text.
            mViewDelegate.contentEdit.setSelection(mViewDelegate.contentEdit.length());
        }
    }
}
