/*
 * Runs the question chat screen: a QuestionChatView draws the chat, an IMMessageDataBinder does
 * the server calls, and a TeacherChatPresenter built from both holds the group that sends use.
 * onCreate wires these in a fixed order (message-store listener, presenter, intent, recorder
 * subscriber), and onDestroy undoes each of them before super.onDestroy. Taps from messages, group
 * actions and the keyboard function panel come back through the listeners passed to the view's
 * init and are turned into new screens, dialogs or binder calls. Picked or captured media return
 * through onActivityResult and are sent with ChatActionHelper to the presenter's group.
 * currentGroup is shared state: handleIntent sets it, and function items 3 and 8 and loadImage
 * overwrite it.
 */
package com.zero.xbzx.module.chat.page.presenter;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.zero.xbzx.AppInstance;
import com.zero.xbzx.R;
import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.api.chat.model.enums.TeacherStatus;
import com.zero.xbzx.api.chat.model.message.AoMessage;
import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.common.activity.ActivityStack;
import com.zero.xbzx.common.analytics.EventLogger;
import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventBus;
import com.zero.xbzx.common.eventbus.EventSubscriber;
import com.zero.xbzx.common.mvp.BaseActivity;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.common.mvp.permission.PermissionHelper;
import com.zero.xbzx.common.mvp.permission.PermissionResultListener;
import com.zero.xbzx.common.util.ToastUtil;
import com.zero.xbzx.module.chat.listener.ChatMessageManager;
import com.zero.xbzx.module.chat.page.adapter.action.MessageActionListener;
import com.zero.xbzx.module.chat.page.binder.IMMessageDataBinder;
import com.zero.xbzx.module.chat.page.dialog.TeacherEvaluationDialog;
import com.zero.xbzx.module.chat.page.helper.AudioPlayerManager;
import com.zero.xbzx.module.chat.page.helper.ChatActionHelper;
import com.zero.xbzx.module.chat.page.question.QuestionChatView;
import com.zero.xbzx.module.common.presenter.ImagePreviewActivity;
import com.zero.xbzx.module.common.presenter.TeacherImageActivity;
import com.zero.xbzx.module.refund.presenter.AskRefundActivity;
import com.zero.xbzx.module.usercenter.h5.WebViewActivity;
import com.zero.xbzx.module.usercenter.presenter.ClientServiceActivity;
import com.zero.xbzx.ui.MaterialDialog;
import com.zero.xbzx.ui.UIToast;
import com.zero.xbzx.ui.chatview.keyboard.adapter.AppsAdapter;
import com.zero.xbzx.ui.chatview.keyboard.utils.EmoticonsKeyboardUtils;
import com.zero.xbzx.ui.chatview.takevideo.CameraActivity;
import com.zero.xbzx.ui.notification.UINotification;
import com.zero.xbzx.ui.photopicker.PhotoPicker;

import java.io.File;
import java.util.ArrayList;

/**
 * 做题聊天页面
 */
@Deprecated
public class IMMessageActivity extends BaseActivity {

    /**
     * The group this screen shows. It is read from the "groupInfo" extra and refreshed from the
     * presenter or the view's group before some actions. onPause uses it to mark the group read.
     */
    private AoGroup currentGroup;
    /**
     * Holds the evaluation dialog last opened by message action 2.
     */
    private TeacherEvaluationDialog groupInfoDialog;
    /**
     * Created in onCreate before handleIntent runs, because handleIntent calls updateGroup on it.
     * Its getGroup is the group used for sending media, for the back check and for the refresh
     * event.
     */
    private TeacherChatPresenter chatController;

    /**
     * Tagged "pic_recorder". It is registered at the end of onCreate and unregistered and nulled
     * in onDestroy.
     */
    private EventSubscriber recorderListener;

    /**
     * Passed to the view's init so that function-panel taps land in onFunctionClicked with an item
     * code.
     */
    private AppsAdapter.OnFunctionItemClickListener functionClickListener = this::onFunctionClicked;

    /**
     * 与底层聊天交互响应
     */
    private MessageActionListener messageActionListener = new MessageActionListener() {

        @Override
        public void loadImage(ImageView imageView, String url) {
            // The gallery list is the view's checked-teacher list, not the single url, so nothing
            // opens when that list is null or empty. The tapped url picks the start page: for list
            // [a, b, c] and url b, select_index is 1, and a url not in the list gives -1.
            ArrayList<String> imageUrls = ((QuestionChatView) mViewDelegate).getCheckedTeachers();
            if (imageUrls == null || imageUrls.isEmpty()) {
                return;
            }

            currentGroup = chatController.getGroup();
            // The student app opens TeacherImageActivity for result 1003. show_record is true only
            // while the group status equals one of the three listed TeacherStatus values, and is
            // false for a null group. The other app opens ImagePreviewActivity with no result
            // expected.
            if (AppConfig.isStudentApp()) {
                Intent intent = new Intent(IMMessageActivity.this, TeacherImageActivity.class);
                intent.putExtra("image_urls", new ArrayList<>(imageUrls));
                intent.putExtra("select_index", imageUrls.indexOf(url));
                if (currentGroup != null && (currentGroup.getStatus() == TeacherStatus.开始答题.getStatus()
                        || currentGroup.getStatus() == TeacherStatus.沟通中.getStatus()
                        || currentGroup.getStatus() == TeacherStatus.提交答案.getStatus())) {
                    intent.putExtra("show_record", true);
                } else {
                    intent.putExtra("show_record", false);
                }
                startActivityForResult(intent, 1003);
            } else {
                Intent intent = new Intent(IMMessageActivity.this, ImagePreviewActivity.class);
                intent.putExtra("image_urls", new ArrayList<>(imageUrls));
                intent.putExtra("select_index", imageUrls.indexOf(url));
                startActivity(intent);
            }
            // Applies the fade animation after either screen is started.
            overridePendingTransition(R.anim.fade_scale_in, R.anim.fade_out);
        }

        @Override
        public void copyText(String msg) {
            // Copies msg as plain text with a null label. The toast appears only when the
            // clipboard service was obtained.
            ClipboardManager ctrlLvManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (ctrlLvManager != null) {
                ClipData data = ClipData.newPlainText(null, msg);
                ctrlLvManager.setPrimaryClip(data);
                UIToast.show("已复制到剪切板");
            }
        }

        @Override
        public void onPayQuotation(String answerId, String quotationId) {
            // Skipped once the view delegate is gone, so a late callback does nothing.
            if (mViewDelegate != null) {
                ((QuestionChatView) mViewDelegate).showInfoDialog(answerId, quotationId);
            }
        }

        @Override
        public void onMessageClick(AoMessage message) {
            ChatMessageManager.getInstance().getMessageSender().onMessageResult(message, false);
        }

        @Override
        public void onMessageClickAt(AoMessage message, int index) {
            // index selects the action: 0 is the userGuidance web page, 1 the presenter's detail
            // dialog, 2 the evaluation dialog, 3 helpAndFeedback, 4 client service and 5
            // refund_protocol. Any other index does nothing.
            switch (index) {
                case 0:
                    Intent gg = new Intent(IMMessageActivity.this, WebViewActivity.class);
                    gg.putExtra("intent_key_for_web_view", "userGuidance");
                    startActivity(gg);
                    break;
                case 1:
                    chatController.showDetailDialog();
                    break;
                case 2:
                    // Only the group id, the receiver and the message as the last message are
                    // filled in. The dialog sees no other group fields.
                    AoGroup group = new AoGroup();
                    group.setGroupId(message.getGroupId());
                    group.setRecevier(message.getRecevier());
                    group.setLastMessage(message);
                    // Built on each tap, so the dialog rates the tapped message's group, also after
                    // onNewIntent switched this screen to another group.
                    groupInfoDialog = new TeacherEvaluationDialog(IMMessageActivity.this, group);
                    groupInfoDialog.show();
                    break;
                case 3:
                    Intent intent = new Intent(IMMessageActivity.this, WebViewActivity.class);
                    intent.putExtra("intent_key_for_web_view", "helpAndFeedback");
                    IMMessageActivity.this.startActivity(intent);
                    break;
                case 4:
                    IMMessageActivity.this.startActivity(new Intent(IMMessageActivity.this, ClientServiceActivity.class));
                    break;
                case 5:
                    Intent intent2 = new Intent(IMMessageActivity.this, WebViewActivity.class);
                    intent2.putExtra("intent_key_for_web_view", "refund_protocol");
                    IMMessageActivity.this.startActivity(intent2);
                default:
                    break;
            }
        }
    };

    /**
     * 与分组的交互响应
     */
    private GroupItemClickListener groupActionListener = (actionType, group) -> {

        // Actions 1 and 2 open web pages chosen by the key string. Action 3 passes the group's
        // answer id and action 4 the group id to the binder, and both are skipped when mBinder is
        // null. Other action types are ignored.
        switch (actionType) {
            case 1: // 帮助和反馈
            {
                Intent intent = new Intent(IMMessageActivity.this, WebViewActivity.class);
                intent.putExtra("intent_key_for_web_view", "helpAndFeedback");
                startActivity(intent);
            }
            break;
            case 2: // 投诉与建议
            {
                Intent intent = new Intent(IMMessageActivity.this, WebViewActivity.class);
                intent.putExtra("intent_key_for_web_view", "complaint");
                startActivity(intent);
            }
            break;

            case 3: // 放弃抢单
            {
                if (mBinder != null) {
                    ((IMMessageDataBinder) mBinder).giveUpAnswer2(group.getAnswerId());
                }
            }
            break;

            case 4: // 取消召集
            {
                if (mBinder != null) {
                    ((IMMessageDataBinder) mBinder).cancelAsk2((QuestionChatView) mViewDelegate, group.getGroupId());
                }
            }
            break;

            default:
                break;
        }
    };

    /**
     * Each call builds a new binder through createDataBinder. That method is public and
     * overridable, and a replacement must still be an IMMessageDataBinder because every use casts
     * mBinder to that type.
     */
    @Override
    public DataBinder getDataBinder() {
        return createDataBinder();
    }

    public IMMessageDataBinder createDataBinder() {
        return new IMMessageDataBinder();
    }

    @Override
    protected Class<QuestionChatView> getViewDelegateClass() {
        return QuestionChatView.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The steps below cast mViewDelegate and mBinder right after super.onCreate. Setting the
        // store listener to the view's listener sends stored-message updates to this screen's view
        // until onDestroy sets it back to null.
        ChatMessageManager.getInstance().getMessageStore().setListener(((QuestionChatView) mViewDelegate).getMessageListener());

        // 初始化回调
        chatController = new TeacherChatPresenter((IMMessageDataBinder) mBinder, (QuestionChatView) mViewDelegate);
        // Paired with unregisterListeners in onDestroy.
        chatController.registerListeners();

        // Must follow the presenter's creation, since handleIntent calls updateGroup and
        // applySendState on it.
        handleIntent(getIntent());

        // 监听录音完成事件
        recorderListener = new EventSubscriber() {
            @Override
            public void onEvent(Event event) {
                // The event must carry exactly two args, [Float duration, String path]; any other
                // count is ignored. The casts below assume those types.
                if (event.getArgs() == null || event.getArgs().length != 2) {
                    return;
                }

                float duration = (float) event.getArgs()[0];
                String path = (String) event.getArgs()[1];
                // Sends only for a positive duration and a non-empty path, so a 0f recording or an
                // empty path is dropped.
                if (duration > 0 && !TextUtils.isEmpty(path) && mViewDelegate != null) {
                    ((QuestionChatView) mViewDelegate).sendQuoteMessage(duration, path);
                }
            }

            @Override
            public String getTag() {
                return "pic_recorder";
            }
        };
        EventBus.getInstance().register(recorderListener);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Re-running handleIntent lets a reused instance switch to the newly passed group and
        // re-initialise the view.
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // A missing extra leaves currentGroup null. The presenter and the view are still updated
        // with null, but the user id and notification steps are skipped. key_is_chat defaults to
        // true.
        currentGroup = (AoGroup) intent.getSerializableExtra("groupInfo");
        boolean isChat = intent.getBooleanExtra("key_is_chat", true);

        chatController.updateGroup(currentGroup);

        if (currentGroup != null) {
            // The manager's user id is set to the group id, and onDestroy clears it to null.
            ChatMessageManager.getInstance().setUserId(currentGroup.getGroupId());
        }
        ((QuestionChatView) mViewDelegate).init(IMMessageActivity.this, currentGroup,
                functionClickListener, messageActionListener, groupActionListener);

        // Applied after init so the freshly initialised view gets the send state.
        chatController.applySendState(isChat);

        if (currentGroup != null) {
            // Cancels the pending notification keyed by this group's id.
            UINotification.cancel(16, currentGroup.getGroupId());
        }
    }

    @Override
    protected void bindEventListener() {
        ((QuestionChatView) mViewDelegate).setClickListeners(this::onNavigateIconClick, new int[]{R.id.iv_navigate_icon});
    }

    private void onNavigateIconClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_navigate_icon) {
            final AoGroup group = chatController.getGroup();
            // Uses the same check as onBackPressed. The student app, with the teacher-invited
            // cache flag, mode 1 and a cache expiry still in the future, shows the give-up dialog
            // instead of closing. An expiry 5 s ahead gives the dialog; one already passed
            // finishes the screen.
            if (AppConfig.isStudentApp() && group.isTeacherInvitedCache()
                    && group.getMode() == 1 && group.getCacheExpireTime() > System.currentTimeMillis()) {
                showGiveUpDialog(group);
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1001 is the photo picker and 1002 the camera. Any other request code does nothing here.
        switch (requestCode) {
            case 1001:
                // Only the first path is sent, which matches the picker being capped at one photo.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    ArrayList<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                    if (photos == null)
                        return;
                    ChatActionHelper.sendImageMessage(photos.get(0), chatController.getGroup(), false);
                }
                break;
            case 1002: {
                // The camera's result code picks the payload: 101 sends the "video_path" extra as
                // video and 100 sends "take_photo" as an image. Other codes send nothing.
                if (data == null) return;

                if (resultCode == 101) {
                    String videoPath = data.getStringExtra("video_path");
                    ChatActionHelper.sendVideoMessage(videoPath, chatController.getGroup(), false);
                } else if (resultCode == 100) {
                    String takePath = data.getStringExtra("take_photo");
                    final File file = new File(takePath);
                    // Passing the path through File sends an absolute path.
                    ChatActionHelper.sendImageMessage(file.getAbsolutePath(), chatController.getGroup(), false);
                }
            }
            break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Any exception from pausing audio is swallowed so the read marking and refresh event
        // still run.
        try {
            AudioPlayerManager.getInstance().pauseAll();
        } catch (Exception ignore) {
        }

        if (currentGroup != null) {
            ChatMessageManager.getInstance().getMessageStore().markGroupRead(currentGroup.getGroupId());
        }

        // 通知刷新分组列表项
        EventBus.getInstance().post(new Event("refresh_group_list_item", chatController.getGroup()));
    }

    @Override
    protected void onDestroy() {
        // 停止和释放所有的音频播放资源
        AudioPlayerManager.getInstance().releaseAll();

        ChatMessageManager.getInstance().getMessageStore().setListener(null);

        ChatMessageManager.getInstance().setUserId(null);

        chatController.unregisterListeners();

        EventBus.getInstance().unregister(recorderListener);
        recorderListener = null;

        ((IMMessageDataBinder) mBinder).disposeAll();

        super.onDestroy();
    }

    private void openCamera() {
        // Uses takeType 1, while function item 2 uses takeType 0. In the student app the view's
        // checked-student list is attached. The result returns under 1002.
        final Intent intent = new Intent(IMMessageActivity.this, CameraActivity.class);
        intent.putExtra("takeType", 1);
        if (AppConfig.isStudentApp()) {
            intent.putStringArrayListExtra("image_urls", ((QuestionChatView) mViewDelegate).getCheckedStudents());
        }
        startActivityForResult(intent, 1002);
    }

    private void onFunctionClicked(int where) {
        // Item codes: 1 is the photo picker with nothing preselected, 2 the camera with takeType
        // 0, 3 submit or solved check, 5 openCamera, 6 the question dialog and 8 refund. Other
        // codes are ignored.
        switch (where) {
            case 1:    // 选择图片
                openPhotoPicker(new ArrayList<>());
                break;
            case 2:   // 拍照
                if (PermissionHelper.hasPermissions(AppInstance.getInstance().getContext(), new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO})) {
                    final Intent intent = new Intent(IMMessageActivity.this, CameraActivity.class);
                    intent.putExtra("takeType", 0);
                    startActivityForResult(intent, 1002);
                } else {
                    // The permission prompt runs on the top activity of ActivityStack, and nothing
                    // happens if there is none. The camera is still started from this activity, so
                    // the result comes back to onActivityResult here.
                    BaseActivity activity = (BaseActivity) ActivityStack.getInstance().getTopActivity();

                    if (activity != null) {
                        activity.requestPermission("拍摄需要申请开通系统拍照权限，是否申请开通？",
                                new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},

                                new PermissionResultListener() {
                                    @Override
                                    public void onGetPermission() {
                                        final Intent intent = new Intent(IMMessageActivity.this, CameraActivity.class);
                                        intent.putExtra("takeType", 0);
                                        startActivityForResult(intent, 1002);
                                    }

                                    @Override
                                    public void onPermissionDenied() {
                                        UIToast.show("拒绝了获取拍照权限");
                                    }
                                });
                    }
                }
                break;
            case 3:
                // Prefers the view's group when it has one, otherwise keeps currentGroup. The
                // non-student app runs checkQuestionSolved and the student app runs submitAnswer2,
                // and the event is logged in both cases.
                if (((QuestionChatView) mViewDelegate).group != null) {
                    this.currentGroup = ((QuestionChatView) mViewDelegate).group;
                }

                if (!AppConfig.isStudentApp()) {
                    ((IMMessageDataBinder) mBinder).checkQuestionSolved(IMMessageActivity.this,
                            (QuestionChatView) mViewDelegate, currentGroup);
                } else {
                    ((IMMessageDataBinder) mBinder).submitAnswer2((QuestionChatView) mViewDelegate, currentGroup);
                }

                EventLogger.recordEvent("soledevent");
                break;
            case 5:   // 拍摄
                if (PermissionHelper.hasPermissions(AppInstance.getInstance().getContext(), new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO})) {
                    openCamera();
                } else {
                    BaseActivity activity = (BaseActivity) ActivityStack.getInstance().getTopActivity();

                    if (activity != null) {
                        activity.requestPermission("拍摄需要申请开通系统拍照权限，是否申请开通？",
                                new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},

                                new PermissionResultListener() {
                                    @Override
                                    public void onGetPermission() {
                                        openCamera();
                                    }

                                    @Override
                                    public void onPermissionDenied() {
                                        UIToast.show("拒绝了获取拍照权限");
                                    }
                                });
                    }
                }
                break;
            case 6:     // 编辑题目
                ((QuestionChatView) mViewDelegate).showQuestionDialog();
                break;
            case 8:   // 申请退款
                // Refund needs the view's group. Without it a toast is shown and nothing else
                // runs.
                if (((QuestionChatView) mViewDelegate).group == null) {
                    UIToast.show("获取问题详情失败！");
                    return;
                }

                this.currentGroup = ((QuestionChatView) mViewDelegate).group;

                Intent refundIntent = new Intent(IMMessageActivity.this, AskRefundActivity.class);
                refundIntent.putExtra("groupInfo", currentGroup);
                startActivity(refundIntent);

                // 收起键盘
                ((QuestionChatView) mViewDelegate).chatKeyboard.reset();
                ((QuestionChatView) mViewDelegate).refreshKeyboard(true);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // In full-screen mode the chat keyboard sees the key first, and only an unconsumed event
        // goes to normal dispatch.
        if(EmoticonsKeyboardUtils.isFullScreen(this)){
            boolean isConsume = ((QuestionChatView)mViewDelegate).chatKeyboard.dispatchKeyEventInFullScreen(event);
            return isConsume ? isConsume : super.dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    private void openPhotoPicker(ArrayList<String> list) {
        // Both branches build the same picker: one photo, no camera tile, list preselected, result
        // under 1001. When permission is missing, the picker opens only after the request is
        // granted.
        if (PermissionHelper.hasPermissions(this, new String[]{Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {

            PhotoPicker.builder()
                    .setPhotoCount(1)
                    .setShowCamera(false)
                    .setSelected(list)
                    .start(this, 1001);
        } else {
            this.requestPermission("获取相册需要申请开通系统拍照权限，是否申请开通？",
                    new String[]{Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionResultListener() {
                        @Override
                        public void onGetPermission() {
                            PhotoPicker.builder().setPhotoCount(1)
                                    .setShowCamera(false)
                                    .setSelected(list)
                                    .start(IMMessageActivity.this, 1001);
                        }

                        @Override
                        public void onPermissionDenied() {
                            ToastUtil.showLongToast("拒绝了获取拍照权限");
                        }
                    });
        }
    }

    @Override
    public void onBackPressed() {
        final AoGroup group = chatController.getGroup();
        // Same condition as the navigate icon: a student with a live teacher-invited cache in mode
        // 1 must confirm giving up before leaving.
        if (AppConfig.isStudentApp() && group.isTeacherInvitedCache()
                && group.getMode() == 1 && group.getCacheExpireTime() > System.currentTimeMillis()) {
            showGiveUpDialog(group);
        } else {
            super.onBackPressed();
        }
    }

    private void showGiveUpDialog(final AoGroup group) {
        // Outside taps and the back key cannot close the dialog, so the user must pick a button.
        // The negative button gives up and the positive one keeps answering.
        final MaterialDialog dialog = new MaterialDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setTitle("确定放弃抢答？");
        dialog.setMessage("返回即视为放弃抢答，放弃后该题将自动删除，且放弃抢答会影响您的信用分数。");
        dialog.setNegativeButton("放弃抢答", v -> giveUpAnswer(group, dialog, v));
        dialog.setPositiveButton("继续抢答", v -> dismissDialog(dialog, v));
        dialog.show();
        // The give-up button is turned red after show.
        dialog.getNegativeButton().setTextColor(Color.parseColor("#D0021B"));
    }

    private void giveUpAnswer(final AoGroup group, final MaterialDialog dialog, final View v) {
        // Removes the group from the local cache, tells the binder to give up the quotation by
        // answer id, then closes the dialog and the screen.
        ChatMessageManager.getInstance().getGroupCache().removeGroup(group.getGroupId());
        ((IMMessageDataBinder) mBinder).giveUpQuotation(group.getAnswerId());
        dialog.dismiss();
        finish();
    }

    private static void dismissDialog(final MaterialDialog dialog, final View v) {
        dialog.dismiss();
    }
}
