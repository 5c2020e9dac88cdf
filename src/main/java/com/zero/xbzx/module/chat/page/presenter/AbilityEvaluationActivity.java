/*
 * Hosts a test chat for one group, read as an AskQuestion from the intent extra "ask_question",
 * and wires a ChatDelegate, the AbilityEvaluationDataBinder and the AbilityEvaluationActivity2
 * view delegate together. onCreate loads the group's messages and sets the input state from the
 * group result. Function-panel items start the album, camera or video screens under request codes
 * 1001 to 1003, and onActivityResult sends what they return as messages to the presenter's group.
 * The answerChanged flag is set when a message is clicked and cleared on submit, and while it is
 * set, leaving through back or the navigate icon shows a confirm dialog.
 */
package com.zero.xbzx.module.chat.page.presenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.R;
import com.zero.xbzx.api.chat.model.message.AoMessage;
import com.zero.xbzx.api.chat.model.message.AskQuestion;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.mvp.BaseActivity;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.module.chat.listener.ChatMessageManager;
import com.zero.xbzx.module.chat.page.adapter.action.ClipboardMessageListener;
import com.zero.xbzx.module.chat.page.adapter.action.MessageActionListener;
import com.zero.xbzx.module.chat.page.binder.AbilityEvaluationDataBinder;
import com.zero.xbzx.module.chat.page.helper.AudioPlayerManager;
import com.zero.xbzx.module.chat.page.helper.ChatActionHelper;
import com.zero.xbzx.module.chat.page.question.AbilityEvaluationActivity2;
import com.zero.xbzx.module.common.presenter.TeacherImageActivity;
import com.zero.xbzx.ui.MaterialDialog;
import com.zero.xbzx.ui.UIToast;
import com.zero.xbzx.ui.chatview.keyboard.adapter.AppsAdapter;
import com.zero.xbzx.ui.chatview.keyboard.utils.EmoticonsKeyboardUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AbilityEvaluationActivity extends BaseActivity {

    /**
     * Set to true by onMessageClick and back to false only by function item 3; interceptExit reads
     * it to decide whether leaving needs confirmation.
     */
    private boolean answerChanged;
    private ChatDelegate presenter;
    private AskQuestion askQuestion;
    /**
     * Given to initViews so that function-panel taps reach onFunctionItemSelected with their
     * position.
     */
    private AppsAdapter.OnFunctionItemClickListener functionClickListener = position -> {
        onFunctionItemSelected(position);
    };
    private MessageActionListener messageListener = new ClipboardMessageListener() {

        @Override
        public void onMessageClick(AoMessage aoMessage) {
            // Marks the answers as changed before the clicked message's result is reported with
            // true, so a later exit asks the user to submit.
            answerChanged = true;
            ChatMessageManager.getInstance().getMessageSender().onMessageResult(aoMessage, true);
        }

        @Override
        public void loadImage(ImageView imageView, String path) {
            //获取当前群组的图片列表
            List<String> paths = ((AbilityEvaluationActivity2) mViewDelegate).getImagePaths();
            // With no images in the group, tapping an image opens nothing.
            if (paths == null || paths.isEmpty()) {
                return;
            }

            Intent intent = new Intent(AbilityEvaluationActivity.this, TeacherImageActivity.class);
            intent.putExtra("image_urls", new ArrayList<>(paths));
            // indexOf gives -1 when the tapped path is not in the group list.
            intent.putExtra("select_index", paths.indexOf(path));
            intent.putExtra("show_record", ((AbilityEvaluationActivity2) mViewDelegate).isInputEnabled());

            // This is the same code the camera item uses, so a photo taken from the image viewer
            // is sent by the 1003 branch of onActivityResult.
            final int requestCode = 1003;
            startActivityForResult(intent, requestCode);
            overridePendingTransition(R.anim.fade_scale_in, R.anim.fade_out);
        }

        @SuppressLint("SwitchIntDef")
        @Override
        public void onMessageClickAt(AoMessage message, int index) {
            // Index 0 opens the user guide and index 3 opens help; any other index does nothing.
            switch (index) {
                case 0: {
                    ChatActionHelper.openUserGuide();
                    break;
                }
                case 3: {
                    ChatActionHelper.openHelp();
                    break;
                }
            }
        }

    };

    @Override
    public DataBinder getDataBinder() {
        return createBinder();
    }

    public AbilityEvaluationDataBinder createBinder() {
        return new AbilityEvaluationDataBinder();
    }

    @Override
    protected Class<AbilityEvaluationActivity2> getViewDelegateClass() {
        return AbilityEvaluationActivity2.class;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The delegate is registered here and unregistered in onDestroy, so these two calls stay
        // paired.
        presenter = new ChatDelegate((AbilityEvaluationDataBinder) this.mBinder, (AbilityEvaluationActivity2) this.mViewDelegate);
        presenter.registerListeners();

        askQuestion = (AskQuestion) getIntent().getSerializableExtra("ask_question");
        // The default is true, so when the extra is missing the screen is set from the group
        // result.
        boolean isFromTestRecord = getIntent().getBooleanExtra("isFromTestRecord", true);

        if (askQuestion != null) {
            presenter.resetGroup(askQuestion.getTestGroup());
            AbilityEvaluationActivity2 mViewDelegate = (AbilityEvaluationActivity2) this.mViewDelegate;
            AbilityEvaluationDataBinder mBinder = (AbilityEvaluationDataBinder) this.mBinder;
            mViewDelegate.initViews(this, mBinder, askQuestion.getTestGroup(), functionClickListener, messageListener);
            ChatMessageManager.getInstance().getMessageStore().setListener(mViewDelegate.getMessageListener());
            ChatMessageManager.getInstance().getMessageStore().loadGroupMessages(askQuestion.getTestGroup(), 1002);
            if (isFromTestRecord) {
                // For example, result 0 enables the keyboard and shows the guide, 1 and 2 show the
                // submitted-answer view, 3 shows a retry action, and any other value leaves the
                // views as initViews set them.
                switch (askQuestion.getTestGroup().getResult()) {
                    case 0:
                        mViewDelegate.setupKeyboard(true);
                        mViewDelegate.showGuideOnce();
                        break;
                    case 1:
                        mViewDelegate.findCachedView(R.string.text_submitted_test_answer);
                        break;
                    case 2:
                        mViewDelegate.findCachedView(R.string.text_submitted_test_answer);
                        break;
                    case 3:
                        mViewDelegate.showRetryAction();
                        break;
                }
            } else {
                // When the screen is not opened from a test record, input is always enabled,
                // whatever the result.
                mViewDelegate.setupKeyboard(true);
                mViewDelegate.showGuideOnce();
            }
        } else {
            // Without a question the views are never initialized; only a toast is shown.
            UIToast.show("获取老师测试数据失败！");
        }
    }

    @Override
    protected void bindEventListener() {
        ((AbilityEvaluationActivity2) mViewDelegate).setClickListeners(this::onNavigateIconClicked, new int[]{R.id.iv_navigate_icon});
    }

    private void onNavigateIconClicked(View view) {
        // Only the navigate icon is registered in bindEventListener, but the id is still checked.
        if (view.getId() == R.id.iv_navigate_icon) {
            //返回上一级
            if (interceptExit()) {
                return;
            }
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (interceptExit()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Returns true when it has shown the dialog, so callers skip their own finish; returns false
     * when nothing has changed since the last submit.
     */
    private boolean interceptExit() {
        if (!answerChanged) {
            return false;
        }

        MaterialDialog dialog = new MaterialDialog(this);
        dialog.setTitle("别忘了提交答案哦");
        dialog.setMessage("不管是做测试还是给学生答题，一定要提交答案。");
        dialog.setPositiveButton("提交答案", view -> {
            dialog.dismiss();
            // The dialog is dismissed first and submitAnswers runs 300 ms later on the app
            // handler.
            AppInstance.getInstance().getHandler().postDelayed(this::submitAnswers, 300);
        });
        dialog.setNegativeButton("直接返回", view -> {
            dialog.dismiss();
            finish();
        });
        // Both flags keep the dialog open until one of its two buttons is pressed.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        return true;
    }

    /**
     * Only toggles the function panel through the view delegate; answerChanged stays true until
     * item 3 is chosen there.
     */
    private void submitAnswers() {
        //收起功能面板
        AbilityEvaluationActivity2 mViewDelegate = (AbilityEvaluationActivity2) this.mViewDelegate;
        mViewDelegate.toggleFuncView();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1001 comes from the album item, 1002 from video recording, and 1003 from the camera item
        // and the image viewer opened in loadImage.
        switch (requestCode) {
            case 1001: {
                // 选择相册
                if (resultCode == RESULT_OK && data != null) {
                    List<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                    if (photos != null) {
                        // Only the first selected path is sent, even if several were chosen.
                        ChatActionHelper.sendImageMessage(photos.get(0), presenter.getGroup(), true);
                    }
                }
                break;
            }
            case 1002: {
                if (data != null) {
                    // Within 1002 the custom result codes choose the message type: 101 sends a
                    // video and 100 sends a photo. RESULT_OK is not checked here, and other codes
                    // are ignored.
                    if (resultCode == 101) {
                        // 录视频
                        ChatActionHelper.sendVideoMessage(data.getStringExtra("video_path"), presenter.getGroup(), true);
                    } else if (resultCode == 100) {
                        //拍照
                        String stringExtra = data.getStringExtra("take_photo");
                        // Wrapping the path in a File turns a relative path into an absolute one
                        // before it is sent.
                        ChatActionHelper.sendImageMessage(new File(stringExtra).getAbsolutePath(), presenter.getGroup(), true);
                    }
                }
                break;
            }
            case 1003: {
                //判断是否在群组图片页面点拍照发送事件
                if (data != null && data.getStringExtra("take_photo") != null) {
                    String stringExtra = data.getStringExtra("take_photo");
                    ChatActionHelper.sendImageMessage(new File(stringExtra).getAbsolutePath(), presenter.getGroup(), true);
                }
                break;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A failure while pausing audio is only logged, so onPause always completes.
        try {
            //停止所有音频
            AudioPlayerManager.getInstance().pauseAll();
        } catch (Exception e) {
            Logger.debug("AbilityEvaluationActivity", "audio stop exception");
        }
    }

    @Override
    protected void onDestroy() {
        // Audio, the delegate's listeners and the binder are released before super.onDestroy.
        AudioPlayerManager.getInstance().releaseAll();
        presenter.unregisterListeners();
        ((AbilityEvaluationDataBinder) mBinder).release();
        super.onDestroy();
    }

    private void onFunctionItemSelected(int position) {
        AbilityEvaluationDataBinder mBinder = (AbilityEvaluationDataBinder) this.mBinder;
        AbilityEvaluationActivity2 mViewDelegate = (AbilityEvaluationActivity2) this.mViewDelegate;
        // Positions 1, 2, 3, 5 and 6 are handled; 4 and any other position do nothing.
        switch (position) {
            case 1:
                // 调用相册
                ChatActionHelper.pickPhoto(this, 1001, new ArrayList<>());
                break;
            case 2:
                //拍照
                ChatActionHelper.takePhoto(this, 1003);
                break;
            case 3:
                // 提交答案
                answerChanged = false;
                mBinder.submitAnswer(mViewDelegate, askQuestion.getTestGroup());
                break;
            case 5:
                ChatActionHelper.recordVideo(this, 1002, mViewDelegate.getFilePaths());
                break;
            case 6:
                mViewDelegate.showQuestionDialog();
                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // In full screen the emoticon keyboard gets the key event first; when it does not consume
        // it, the default dispatch handles it.
        if (EmoticonsKeyboardUtils.isFullScreen(this)) {
            AbilityEvaluationActivity2 mViewDelegate = (AbilityEvaluationActivity2) this.mViewDelegate;
            boolean result = mViewDelegate.emoticonKeyBoard.dispatchKeyEventInFullScreen(event);
            return result ? result : super.dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

}
