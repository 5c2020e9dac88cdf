/*
 * Hosts the chat screen for one group. The view delegate draws it, TeacherChatDataBinder performs
 * the network work, and TeacherChatPresenter2 tracks the current group and the event-bus
 * listeners. onCreate wires the message store to the view, registers the presenter's listeners and
 * loads the group from the launching intent; onNewIntent repeats the load for a new group. Photo,
 * video and image-viewer results return through onActivityResult under request codes 1001 to 1003
 * and are sent to the presenter's group. onDestroy undoes the onCreate wiring so the shared
 * message manager no longer points at this screen.
 */
package com.zero.xbzx.module.chat.page.presenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.zero.xbzx.R;
import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.api.chat.model.enums.TeacherStatus;
import com.zero.xbzx.api.chat.model.message.AoMessage;
import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventBus;
import com.zero.xbzx.common.analytics.EventLogger;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.mvp.BaseActivity;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.module.chat.listener.ChatMessageManager;
import com.zero.xbzx.module.chat.page.adapter.action.ClipboardMessageListener;
import com.zero.xbzx.module.chat.page.adapter.action.MessageActionListener;
import com.zero.xbzx.module.chat.page.binder.TeacherChatDataBinder;
import com.zero.xbzx.module.chat.page.helper.AudioPlayerManager;
import com.zero.xbzx.module.chat.page.helper.ChatActionHelper;
import com.zero.xbzx.module.chat.page.question.TeacherChatView;
import com.zero.xbzx.module.chat.reminder.ChatReminderPrefs;
import com.zero.xbzx.module.common.presenter.TeacherImageActivity;
import com.zero.xbzx.module.usercenter.presenter.ClientServiceActivity;
import com.zero.xbzx.ui.MaterialDialog;
import com.zero.xbzx.ui.chatview.keyboard.adapter.AppsAdapter;
import com.zero.xbzx.ui.chatview.keyboard.utils.EmoticonsKeyboardUtils;
import com.zero.xbzx.ui.notification.UINotification;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TeacherChatActivity extends BaseActivity {

    /**
     * Local copy of the group, set by loadGroup and refreshed from the presenter or the view
     * before some uses; several paths read controller.getGroup() directly instead.
     */
    private AoGroup group;
    private TeacherChatPresenter2 controller;
    private AppsAdapter.OnFunctionItemClickListener functionItemListener = this::onFunctionItem;
    /**
     * Message-list actions: image taps open the full-screen viewer, plain clicks go back to the
     * message sender, and click-at actions open help-related pages.
     */
    private MessageActionListener messageActionListener = new ClipboardMessageListener() {
        @Override
        public void loadImage(ImageView iv, String urls) {
            // Opens the viewer over every image path in the chat, starting at the tapped one;
            // indexOf gives -1 if the url is not among them. Recording is offered only when the
            // group's status equals one of three TeacherStatus values.
            ArrayList<String> images = ((TeacherChatView) mViewDelegate).getImagePaths();
            if (images == null || images.isEmpty())
                return;

            group = controller.getGroup();

            Intent intent = new Intent(TeacherChatActivity.this, TeacherImageActivity.class);
            intent.putExtra("image_urls", new ArrayList<>(images));
            intent.putExtra("select_index", images.indexOf(urls));
            if (group != null && (group.getStatus() == TeacherStatus.开始答题.getStatus() || group.getStatus() == TeacherStatus.沟通中.getStatus() || group.getStatus() == TeacherStatus.提交答案.getStatus())) {
                intent.putExtra("show_record", true);
            } else {
                intent.putExtra("show_record", false);
            }
            // Request code 1003 is shared with takePhoto, so a photo taken from the viewer returns
            // through the same take_photo branch of onActivityResult.
            startActivityForResult(intent, 1003);
            overridePendingTransition(R.anim.fade_scale_in, R.anim.fade_out);
        }

        @Override
        public void onMessageClick(AoMessage msg) {
            ChatMessageManager.getInstance().getMessageSender().onMessageResult(msg, false);
        }

        @SuppressLint("SwitchIntDef")
        @Override
        public void onMessageClickAt(AoMessage msg, int action){
            // Actions 0, 1, 3, 4 and 5 are handled; 2 and any other value do nothing.
            switch (action){
                case 0:
                    ChatActionHelper.openUserGuide();
                    break;
                case 1:
                    controller.showInfoDialog();
                    break;
                case 3:
                    ChatActionHelper.openHelp();
                    break;
                case 4:
                    startActivity(new Intent(TeacherChatActivity.this, ClientServiceActivity.class));
                    break;
                case 5:
                    ChatActionHelper.openComplaintPage();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Adapts the view's item callback to onItemAction.
     */
    private GroupItemClickListener itemClickListener = (id, group) -> onItemAction(id, group);

    @Override
    public DataBinder getDataBinder() {
        return createBinder();
    }

    /**
     * getDataBinder delegates here, so each call yields a new binder.
     */
    public TeacherChatDataBinder createBinder() {
        return new TeacherChatDataBinder();
    }

    @Override
    protected Class<TeacherChatView> getViewDelegateClass() {
        return TeacherChatView.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The store's listener is set before any group loads so stored messages reach this view;
        // onDestroy clears it again.
        ChatMessageManager.getInstance().getMessageStore().setListener(((TeacherChatView) mViewDelegate).getMessageListener());
        controller = new TeacherChatPresenter2((TeacherChatDataBinder) mBinder, (TeacherChatView) mViewDelegate);
        // Listeners are registered before loadGroup binds the group and are removed in onDestroy.
        controller.registerListeners();
        loadGroup(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        loadGroup(intent);
    }

    /**
     * Reads the group from the groupInfo extra; key_is_chat defaults to true when absent. The
     * presenter is bound first, the message manager's user id is set to the group id, then the
     * view is initialised with the three listeners and the pay state is handled. A null group
     * still initialises the view but skips the user id and the notification cancel.
     */
    private void loadGroup(Intent intent) {
        group = (AoGroup) intent.getSerializableExtra("groupInfo");
        boolean isChat = intent.getBooleanExtra("key_is_chat", true);
        controller.bindGroup(group);
        if (group != null) {
            ChatMessageManager.getInstance().setUserId(group.getGroupId());
        }
        ((TeacherChatView) mViewDelegate).init(TeacherChatActivity.this, group, functionItemListener, messageActionListener, itemClickListener);
        controller.handlePayState(isChat);
        if (group != null) {
            UINotification.cancel(16, group.getGroupId());
        }
    }

    @Override
    protected void bindEventListener() {
        ((TeacherChatView) mViewDelegate).setClickListeners(event -> onNavigateClick(event), R.id.iv_navigate_icon);
    }

    /**
     * Uses the same check as onBackPressed: the navigate icon either asks before abandoning or
     * simply finishes.
     */
    private void onNavigateClick(View view) {
        if (view.getId() == R.id.iv_navigate_icon) {
            AoGroup group = controller.getGroup();
            if (AppConfig.isStudentApp() && group.isTeacherInvitedCache() && group.getMode() == 1 && group.getCacheExpireTime() > System.currentTimeMillis()) {
                showAbandonDialog(group);
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 1001 is the photo picker, 1002 the video recorder and 1003 the camera or image viewer;
        // results under any other code are ignored.
        switch (requestCode) {
            case 1001:
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    List<String> photos = intent.getStringArrayListExtra("SELECTED_PHOTOS");
                    if (photos != null) {
                        // Only the first selected photo is sent, even when several come back.
                        ChatActionHelper.sendImageMessage(photos.get(0), controller.getGroup(), false);
                    }
                }
                break;
            case 1002:
                if (intent != null) {
                    if (resultCode == 101)//录制视频返回的code
                  {
                        String path = intent.getStringExtra("video_path");
                        ChatActionHelper.sendVideoMessage(path, controller.getGroup(), false);
                    }
                }
                break;
            case 1003:
                if (intent != null) {
                    if (intent.getStringExtra("take_photo") != null) {
                        // The returned path is turned into an absolute path before sending.
                        ChatActionHelper.sendImageMessage(new File(intent.getStringExtra("take_photo")).getAbsolutePath(), controller.getGroup(), false);
                    }
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Audio pause failures are only logged, so the rest of onPause still runs.
        try {
            AudioPlayerManager.getInstance().pauseAll();
        } catch (Exception e) {
            Logger.debug("TeacherChatActivity", "audio stop exception");
        }
        // Marks the group read using this activity's copy of the group, while the refresh event
        // below carries the presenter's copy so the group list can update its row.
        if (group != null) {
            ChatMessageManager.getInstance().getMessageStore().markGroupRead(group.getGroupId());
        }
        EventBus.getInstance().post(new Event("refresh_group_list_item", controller.getGroup()));
    }

    @Override
    protected void onDestroy() {
        // Releases audio, the store listener and the user id, then the presenter listeners and
        // binder work, all before super.onDestroy.
        AudioPlayerManager.getInstance().releaseAll();
        ChatMessageManager.getInstance().getMessageStore().setListener(null);
        ChatMessageManager.getInstance().setUserId(null);
        controller.unregisterListeners();
        ((TeacherChatDataBinder) mBinder).disposeAll();
        super.onDestroy();
    }

    /**
     * Ids from the function panel: 1 picks a photo, 2 takes one, 3 submits, 5 records video and 6
     * shows the question dialog; other ids are ignored.
     */
    private void onFunctionItem(int id) {
        switch (id) {
            case 1:
                ChatActionHelper.pickPhoto(this, 1001, new ArrayList<String>());
                break;
            case 2:
                ChatActionHelper.takePhoto(this, 1003);
                break;
            case 3:
                EventLogger.recordEvent("soledevent");
                // Prefers the view's group and falls back to the stored field when the view has
                // none. A vedioFlag of 1 submits directly with submitAnswer3; any other value
                // loads the group info first.
                if (((TeacherChatView) mViewDelegate).getGroup() != null) {
                    group = ((TeacherChatView) mViewDelegate).getGroup();
                }
                if (group.getVedioFlag() != 1) {
                    ((TeacherChatDataBinder) mBinder).loadGroupInfo(group, ((TeacherChatView) mViewDelegate));
                } else {
                    ((TeacherChatDataBinder) mBinder).submitAnswer3(((TeacherChatView) mViewDelegate), group);
                }
                break;
            case 5:
                // With the tips reminder enabled, recording starts at once; otherwise the tips are
                // shown and recording starts from their callback through openVideoRecorder.
                if (ChatReminderPrefs.isTakeVideoTipsReminderEnabled()) {
                    ChatActionHelper.recordVideo(this, 1002, ((TeacherChatView) mViewDelegate).getFilePaths());
                } else {
                    ((TeacherChatView) mViewDelegate).showTakeVideoTips(() -> openVideoRecorder());
                }
                break;
            case 6:
                ((TeacherChatView) mViewDelegate).showQuestionDialog();
                break;
            default:
                break;
        }
    }


    private void openVideoRecorder() {
        ChatActionHelper.recordVideo(this, 1002, ((TeacherChatView) mViewDelegate).getFilePaths());
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // In full-screen mode the emoticon keyboard sees key events first; only keys it does not
        // consume reach the normal dispatch.
        if (EmoticonsKeyboardUtils.isFullScreen(this)) {
            boolean isConsume = ((TeacherChatView) mViewDelegate).keyboard.dispatchKeyEventInFullScreen(event);
            return isConsume ? isConsume : super.dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Ids 1 and 2 open the help and complaint pages. Id 3 gives up the answer by the group's
     * answer id and is skipped when no binder exists.
     */
    private void onItemAction(int id, AoGroup group) {
        switch (id) {
            case 1: {
                ChatActionHelper.openHelp();
                break;
            }
            case 2: {
                ChatActionHelper.openComplaint();
                break;
            }
            case 3: {
                if (mBinder != null) {
                    ((TeacherChatDataBinder) mBinder).giveUpAnswer3(group.getAnswerId());
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Asks before leaving only in the student app, and only for a teacher-invited cached group
        // in mode 1 whose cache has not expired. An expiry ten seconds ahead shows the dialog; one
        // in the past goes back normally.
        AoGroup group = controller.getGroup();
        if (AppConfig.isStudentApp() && group.isTeacherInvitedCache() && group.getMode() == 1 && group.getCacheExpireTime() > System.currentTimeMillis()) {
            showAbandonDialog(group);
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Neither back nor an outside touch closes the dialog, so the user must pick a button: the
     * negative one abandons and the positive one just closes. The button colour is set after
     * show().
     */
    private void showAbandonDialog(AoGroup group) {
        MaterialDialog dialog = new MaterialDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setTitle("确定放弃抢答？");
        dialog.setMessage("返回即视为放弃抢答，放弃后该题将自动删除。");
        dialog.setNegativeButton("放弃抢答", v -> {
            abandonTask(group, dialog, v);
        });
        dialog.setPositiveButton("继续抢答", v -> {
            dismissDialog(dialog, v);
        });
        dialog.show();
        dialog.getNegativeButton().setTextColor(Color.parseColor("#D0021B"));
    }

    /**
     * Drops the group from the local cache, tells the binder to give up by group id, then closes
     * the dialog and the screen.
     */
    private void abandonTask(AoGroup group, MaterialDialog dialog, View v) {
        ChatMessageManager.getInstance().getGroupCache().removeGroup(group.getGroupId());
        ((TeacherChatDataBinder) mBinder).giveUpAnswerQuotation2(group.getGroupId());
        dialog.dismiss();
        finish();
    }

    private static void dismissDialog(MaterialDialog dialog, View v) {
        dialog.dismiss();
    }
}
