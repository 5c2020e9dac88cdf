/*
 * Runs a student's chat screen for one question group. The group comes from the launching intent.
 * The screen ties a presenter, a data binder and a view to the shared chat message manager. Taps
 * on keyboard functions, messages and group items are routed to the binder, the view or other
 * screens. The screen also shares a red-packet link through QQ, Qzone, WeChat, WeChat Moments or
 * the clipboard, and every channel reports to one reused result listener. onCreate must build the
 * presenter before handleIntent uses it, and onDestroy undoes the message-store listener and user
 * id that those two steps set.
 */
package com.zero.xbzx.module.chat.page.presenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.zero.xbzx.AppInstance;
import com.zero.xbzx.R;
import com.zero.xbzx.api.chat.model.entities.AoGroup;
import com.zero.xbzx.api.chat.model.message.AoMessage;
import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.common.mob.AppInstallChecker;
import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventBus;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.mvp.BaseActivity;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.common.analytics.EventLogger;
import com.zero.xbzx.common.util.BitmapUtils;
import com.zero.xbzx.module.chat.listener.ChatMessageManager;
import com.zero.xbzx.module.chat.page.adapter.action.ClipboardMessageListener;
import com.zero.xbzx.module.chat.page.adapter.action.MessageActionListener;
import com.zero.xbzx.module.chat.page.binder.StudentChatDataBinder;
import com.zero.xbzx.module.chat.page.dialog.TeacherEvaluationDialog;
import com.zero.xbzx.module.chat.page.helper.AudioPlayerManager;
import com.zero.xbzx.module.chat.page.helper.ChatActionHelper;
import com.zero.xbzx.module.chat.page.question.StudentChatView;
import com.zero.xbzx.module.common.presenter.ImagePreviewActivity;
import com.zero.xbzx.module.money.share.ShareDialog;
import com.zero.xbzx.module.refund.presenter.AskRefundActivity;
import com.zero.xbzx.module.usercenter.presenter.ClientServiceActivity;
import com.zero.xbzx.ui.UIToast;
import com.zero.xbzx.ui.chatview.keyboard.adapter.AppsAdapter;
import com.zero.xbzx.ui.chatview.keyboard.utils.EmoticonsKeyboardUtils;
import com.zero.xbzx.ui.notification.UINotification;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StudentChatActivity extends BaseActivity {

    /**
     * Current group: read from the "groupInfo" extra and possibly null. Function cases 3 and 8
     * replace it with the view's group when that is non-null, and loadImage replaces it with the
     * presenter's group.
     */
    private AoGroup group;
    /**
     * Created in onCreate before handleIntent runs, because handleIntent calls updateGroup and
     * applySendState on it.
     */
    private StudentChatPresenter chatHelper;

    /**
     * Evaluation dialog, built on the first evaluation tap. handleIntent sets it to null, so the
     * next tap builds a dialog for the new group.
     */
    private TeacherEvaluationDialog  groupDialog;
    /**
     * Created lazily and shared by all four share channels and by onActivityResult, which hands it
     * to the Tencent SDK.
     */
    private ShareResultListener shareListener;
    /**
     * Red-packet dialog. showShareDialog dismisses any earlier one, so at most one is held here.
     */
    private Dialog  shareDialog;
    private ShareDialog   moneyDialog;
    /**
     * Last URL given to showShareDialog. The share channels use it as the target link and the
     * image URL, and copy-link puts it on the clipboard.
     */
    private String shareUrl;

    @Override
    public DataBinder getDataBinder() {
        return createDataBinder();
    }

    public StudentChatDataBinder createDataBinder() {
        // Each call returns a new binder instance.
        return new StudentChatDataBinder();
    }

    @Override
    protected Class<StudentChatView> getViewDelegateClass() {
        return StudentChatView.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Puts the view's message listener on the shared message store. onDestroy sets it back to
        // null so the store does not keep calling a destroyed view.
        ChatMessageManager.getInstance().getMessageStore().setListener(((StudentChatView) mViewDelegate).getMessageListener());

        // The casts rely on super.onCreate having built mBinder and mViewDelegate from
        // getDataBinder and getViewDelegateClass.
        chatHelper = new StudentChatPresenter(((StudentChatDataBinder) mBinder), (StudentChatView) mViewDelegate);

        chatHelper.registerListeners();

        // Kept last because handleIntent uses chatHelper, which now exists.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused activity gets the same setup with the new extras, which switches the screen to
        // another group.
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        group = ((AoGroup) intent.getSerializableExtra("groupInfo"));
        // Defaults to true when the extra is missing. The value is passed unchanged to
        // applySendState below.
        boolean applyState = intent.getBooleanExtra("key_is_chat", true);
        // 处理分享红包事件
        boolean shareBonus = intent.getBooleanExtra("showRedPackage", false);
        // The red-packet share flow runs only when the intent asks for it and a group id is
        // available.
        if (shareBonus && group != null) {
            ((StudentChatDataBinder) mBinder).shareBonus(this, group.getGroupId());
        }

        chatHelper.updateGroup(group);
        // Dropped so the evaluation dialog is not reused with the previous group's data.
        groupDialog = null;

        if (group != null) {
            // Gives the message manager the current group id. onDestroy clears it to null.
            ChatMessageManager.getInstance().setUserId(group.getGroupId());
        }

        ((StudentChatView) mViewDelegate).initChat(this, group, functionClickListener, adapterListener, groupItemListener);
        chatHelper.applySendState(applyState);
        if (group != null) {
            // Removes any notification posted for this group, since its chat is now open.
            UINotification.cancel(16, group.getGroupId());
        }
    }

    public void showShareDialog(String url) {
        // Replaces any open red-packet dialog so only one is on screen.
        if (shareDialog != null) {
            shareDialog.dismiss();
            shareDialog = null;
        }

        shareUrl = url;
        shareDialog = new Dialog(this, R.style.custom_dialog2);

        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_share_red_package, null, false);
        dialogView.findViewById(R.id.tv_cancel).setOnClickListener(view -> onShareCancelClick(view));
        dialogView.findViewById(R.id.tv_share_red_package).setOnClickListener(view -> onRedPackageShareClick(view));

        shareDialog.setContentView(dialogView);
        // Neither back nor an outside touch closes it. Only the cancel button, copy-link or a
        // successful share dismisses it.
        shareDialog.setCancelable(false);
        shareDialog.setCanceledOnTouchOutside(false);
        shareDialog.show();
    }

    private void onShareCancelClick(View v) {
        shareDialog.dismiss();
    }


    private void onRedPackageShareClick(View v) {
        if (moneyDialog == null) {
            // Built once and reused on later taps. The two boolean flags are passed to ShareDialog
            // as they are.
            moneyDialog = new ShareDialog(this, true, true);
            moneyDialog.setShareListener(moneyCallback);
        }

        moneyDialog.show();
    }

    /**
     * Handles the five share actions. Each QQ or WeChat action first checks that the client app is
     * installed and shows a toast instead if it is not.
     */
    private ShareDialog.ShareListener moneyCallback = new ShareDialog.EmptyShareListener() {
        @Override
        public void onQqShare() {
            boolean qqInstalled = AppInstallChecker.from(AppInstance.getInstance().getContext()).isQqInstalled(AppInstance.getInstance().getContext());
            if (qqInstalled) {
                if (shareListener == null) {
                    shareListener = new ShareResultListener();
                }

                // Bundle keys follow the Tencent open SDK's share-to-QQ format; the title and app
                // name come from the app_name string.
                Bundle bundle = new Bundle();
                bundle.putInt("req_type", 1);
                bundle.putString("title", getString(R.string.app_name));
                bundle.putString("summary", "送你一个拼手气红包");
                bundle.putString("targetUrl", shareUrl);
                bundle.putString("appName", getString(R.string.app_name));
                bundle.putInt("cflag", 2);

                // A Tencent instance is created per share with the configured app id. Its result
                // comes back through onActivityResult and Tencent.onActivityResultData.
                Tencent tencent = Tencent.createInstance(AppConfig.getQqAppId(), StudentChatActivity.this);
                tencent.shareToQQ(StudentChatActivity.this, bundle, shareListener);
            }
            else {
                UIToast.show("请安装QQ客户端！");
            }
        }

        @Override
        public void onQqZoneShare() {
            super.onQqZoneShare();
            boolean qqInstalled = AppInstallChecker.from(AppInstance.getInstance().getContext()).isQqInstalled(AppInstance.getInstance().getContext());
            if (qqInstalled) {
                if (shareListener == null) {
                    shareListener = new ShareResultListener();
                }

                Bundle bundle = new Bundle();
                bundle.putString("title", getString(R.string.app_name));
                bundle.putString("summary", "送你一个拼手气红包");
                bundle.putString("targetUrl", shareUrl);
                // Qzone takes a list of image URLs, and the share URL is its only entry.
                ArrayList<String> pic = new ArrayList<>();
                pic.add(shareUrl);
                bundle.putStringArrayList("imageUrl", pic);

                Tencent tencent = Tencent.createInstance(AppConfig.getQqAppId(), StudentChatActivity.this);
                tencent.shareToQzone(StudentChatActivity.this, bundle, shareListener);
            }
            else {
                UIToast.show("请安装QQ客户端！");
            }
        }

        @Override
        public void onMomentShare() {
            super.onMomentShare();

            boolean wxInstalled = AppInstallChecker.from(AppInstance.getInstance().getContext()).isWeixinInstalled(AppInstance.getInstance().getContext());
            if (wxInstalled) {
                if (shareListener == null) {
                    shareListener = new ShareResultListener();
                }

                // Moments uses the red-packet phrase as both title and text and shares as a web
                // page pointing at shareUrl.
                Platform.ShareParams sp = new Platform.ShareParams();
                sp.setTitle("送你一个拼手气红包");
                sp.setText("送你一个拼手气红包");
                sp.setShareType(Platform.SHARE_WEBPAGE);
                sp.setUrl(shareUrl);

                sp.setImageUrl(shareUrl);

                // The launcher icon is turned into bytes and attached as image data, alongside the
                // image URL.
                Drawable drawable = AppInstance.getInstance().getContext().getResources().getDrawable(AppConfig.getLauncherIconRes());
                byte[] bytes = BitmapUtils.drawableToBytes(drawable);
                sp.setImageData(bytes);

                sp.setShareType(Platform.SHARE_WEBPAGE);
                Platform wxMoment = ShareSDK.getPlatform(WechatMoments.NAME);
                //监听的方法
                wxMoment.setPlatformActionListener(shareListener);
                //启动分享
                wxMoment.share(sp);
            }
            else {
                UIToast.show("请安装微信客户端！");
            }
        }

        @Override
        public void onWeixinShare() {
            boolean wxInstalled = AppInstallChecker.from(AppInstance.getInstance().getContext()).isWeixinInstalled(AppInstance.getInstance().getContext());
            if (wxInstalled) {
                if (shareListener == null) {
                    shareListener = new ShareResultListener();
                }

                Platform.ShareParams sp = new Platform.ShareParams();
                sp.setTitle(getString(R.string.app_name));
                sp.setText("送你一个拼手气红包");
                sp.setShareType(Platform.SHARE_WEBPAGE);
                sp.setUrl(shareUrl);

                sp.setImageUrl(shareUrl);

                Drawable drawable = AppInstance.getInstance().getContext().getResources().getDrawable(AppConfig.getLauncherIconRes());
                byte[] bytes = BitmapUtils.drawableToBytes(drawable);
                sp.setImageData(bytes);

                // Despite the variable name, this is the WeChat chat platform. Its result goes to
                // the shared listener.
                Platform qq = ShareSDK.getPlatform(Wechat.NAME);
                //监听的方法
                qq.setPlatformActionListener(shareListener);
                //启动分享
                qq.share(sp);
            }
            else {
                UIToast.show("请安装微信客户端！");
            }
        }

        @Override
        public void onCopyLink() {
            // Uses the application context. If no clipboard service is returned, nothing is copied
            // and no toast appears.
            ClipboardManager cmb = (ClipboardManager)AppInstance.getInstance().getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if (cmb != null) {
                cmb.setPrimaryClip(ClipData.newPlainText(null, shareUrl));
                UIToast.show("已复制链接到剪切板");
                // Copying counts as done, so the red-packet dialog closes.
                if (shareDialog != null) {
                    shareDialog.dismiss();
                }
            }
        }
    };

    @Override
    protected void bindEventListener() {
        ((StudentChatView) mViewDelegate).setClickListeners(v -> onNavigateClick(v), new int[]{R.id.iv_navigate_icon});
    }

    private void onNavigateClick(View v) {
        switch (v.getId()) {
            case R.id.iv_navigate_icon:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The listener must exist before the Tencent SDK routes a QQ or Qzone share result to it.
        // The SDK call runs for every request code, ahead of the photo cases below.
        if (shareListener == null) {
            shareListener = new ShareResultListener();
        }
        Tencent.onActivityResultData(requestCode, resultCode, data, shareListener);

        switch (requestCode) {
            // 1001 is the request code passed to pickPhoto. Only the first selected path is sent;
            // for example, with [a, b] only a becomes an image message.
            case 1001:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        List<String> paths = data.getStringArrayListExtra("SELECTED_PHOTOS");
                        if (paths != null) {
                            ChatActionHelper.sendImageMessage(paths.get(0), chatHelper.getGroup(),false);
                        }
                    }
                }
                break;
            // 1003 is the request code passed to takePhoto. The result code is not checked, and a
            // message is sent only when the "take_photo" path extra is present.
            case 1003:
                if (data != null && (data.getStringExtra("take_photo") != null)) {
                    File takePhoto = new File(data.getStringExtra("take_photo"));
                    ChatActionHelper.sendImageMessage(takePhoto.getAbsolutePath(), chatHelper.getGroup(), false);
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        try {
            // A failure while pausing audio is only logged, so leaving the screen is never
            // interrupted.
            AudioPlayerManager.getInstance().pauseAll();
        } catch (Exception e) {
            Logger.debug("StudentChatActivity", "audio stop exception");
        }
        // Leaving the screen marks the group's messages as read in the shared store.
        if(group!=null){
            ChatMessageManager.getInstance().getMessageStore().markGroupRead(group.getGroupId());
        }

        // Posts the presenter's group, which may be null, so the group list can refresh that item.
        EventBus.getInstance().post(new Event("refresh_group_list_item", chatHelper.getGroup()));
    }

    @Override
    protected void onDestroy() {
        // Releases players, then detaches the store listener and user id set in onCreate and
        // handleIntent, then unregisters presenter listeners before super.onDestroy.
        AudioPlayerManager.getInstance().releaseAll();

        ChatMessageManager.getInstance().getMessageStore().setListener(null);
        ChatMessageManager.getInstance().setUserId(null);

        chatHelper.unregisterListeners();
        ((StudentChatDataBinder) mBinder).dispose();
        ((StudentChatView) mViewDelegate).stopTimer();
        super.onDestroy();
    }

    /**
     * Passed into initChat so keyboard function buttons reach onFunctionClick.
     */
    private AppsAdapter.OnFunctionItemClickListener functionClickListener = id -> onFunctionClick(id);

    private void onFunctionClick(int id) {
        switch (id) {
            // Ids 1, 2, 3, 6 and 8 are handled; any other id does nothing.
            case 1:
                ChatActionHelper.pickPhoto(this, 1001, new ArrayList<String>());
                break;

            case 2:
                ChatActionHelper.takePhoto(this, 1003);
                break;

            case 3:
                // Prefers the view's group when it has one. Otherwise the field keeps its intent
                // value, which may be null.
                if (((StudentChatView) mViewDelegate).group != null) {
                    group = ((StudentChatView) mViewDelegate).group;
                }
                ((StudentChatDataBinder) mBinder).confirmQuestionSolved(this, (StudentChatView) mViewDelegate, group);
                EventLogger.recordEvent("soledevent");
                break;

            case 6:
                ((StudentChatView) mViewDelegate).showQuestionDialog();
                break;

            case 8: {
                if (((StudentChatView) mViewDelegate).group != null) {
                    group = ((StudentChatView) mViewDelegate).group;
                    // A refund request needs a group. After the refund screen starts, the keyboard
                    // is reset and the view refreshed.
                    Intent intent = new Intent(this, AskRefundActivity.class);
                    intent.putExtra("groupInfo", group);
                    startActivity(intent);
                    ((StudentChatView) mViewDelegate).keyboard.reset();
                    ((StudentChatView) mViewDelegate).refreshView(true);
                } else {
                    UIToast.show("获取问题详情失败！");
                }
                break;
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // In full-screen mode the emoticon keyboard gets the key event first, and super handles it
        // only when the keyboard does not consume it.
        if (EmoticonsKeyboardUtils.isFullScreen(this)) {
            boolean isConsume = ((StudentChatView) mViewDelegate).keyboard.dispatchKeyEventInFullScreen(event);
            return isConsume ? isConsume : super.dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Passed into initChat to handle message taps, image taps and quotation payments.
     */
    private MessageActionListener adapterListener = new ClipboardMessageListener() {
        @SuppressLint("SwitchIntDef")
        @Override
        public void onMessageClickAt(AoMessage data, int position) {
            // Here position is an action code, not a list index. Code 1 and codes above 6 are
            // ignored.
            switch (position) {
                case 0://使用指南
                    ChatActionHelper.openUserGuide();
                    break;
                case 2://去评价
                    // The evaluation group is built from the tapped message's group id and
                    // receiver, with the message itself as the last message.
                    AoGroup Evaluationgroup=new AoGroup();
                    Evaluationgroup.setGroupId(data.getGroupId());
                    Evaluationgroup.setRecevier(data.getRecevier());
                    Evaluationgroup.setLastMessage(data);

                    // The dialog is built with the group from the first click and reused
                    // afterwards, until a new intent switches the group.
                    if (groupDialog == null) {
                        groupDialog = new TeacherEvaluationDialog(StudentChatActivity.this, Evaluationgroup);
                    }
                    groupDialog.show();
                    break;
                case 3://找小帮助手
                    ChatActionHelper.openHelp();
                    break;
                case 4://联系客服
                    startActivity(new Intent(StudentChatActivity.this, ClientServiceActivity.class));
                    break;
                case 5://投拆
                    ChatActionHelper.openComplaintPage();
                    break;
                case 6://确定提问
                    // Uses the group field, which handleIntent or earlier actions may have
                    // replaced.
                    if (mBinder != null) {
                        ((StudentChatDataBinder) mBinder).addQuestionBonus((StudentChatView) mViewDelegate, group);
                    }
                    break;
            }
        }

        @Override
        public void loadImage(ImageView imageView, String rawUrl) {
            // Previews open only when the view has image paths.
            List<String> imagePaths = ((StudentChatView) mViewDelegate).getImagePaths();

            if ((imagePaths == null) || (imagePaths.isEmpty())) {
                return;
            }

            // Refreshes the group field from the presenter; the preview intent does not use it.
            group = chatHelper.getGroup();

            Intent intent = new Intent(StudentChatActivity.this, ImagePreviewActivity.class);
            intent.putExtra("image_urls", new ArrayList<String>(imagePaths));
            // indexOf gives the start position, for example 1 for rawUrl u2 in [u1, u2]. It is -1
            // when rawUrl is not in the list.
            intent.putExtra("select_index", imagePaths.indexOf(rawUrl));
            startActivity(intent);
            overridePendingTransition(R.anim.fade_scale_in, R.anim.fade_out);
        }

        @Override
        public void onPayQuotation(String msgId, String groupId) {
            // Asks the view to show its info dialog for the quoted message and group.
            if (mViewDelegate!=null) {
                ((StudentChatView) mViewDelegate).showInfoDialog(msgId, groupId);
            }
        }

        @Override
        public void onMessageClick(AoMessage data) {
            // Forwards the tapped message to the message sender's result handler with false.
            ChatMessageManager.getInstance().getMessageSender().onMessageResult(data, false);
        }

    };

    /**
     * Handles group item actions 1, 2, 4 and 5 using the group passed with the click, not the
     * group field. Other ids are ignored.
     */
    private void onGroupAction(int id, AoGroup group) {
        switch (id) {
            case 1:
                ChatActionHelper.openHelp();
                break;
            case 2:
                ChatActionHelper.openComplaint();
                break;
            case 4:
                if (mBinder != null) {
                    ((StudentChatDataBinder) mBinder).cancelQuestion((StudentChatView) mViewDelegate, group.getGroupId());
                }
                break;
            case 5:
                if (mBinder != null) {
                    ((StudentChatDataBinder) mBinder).addQuestionBonus((StudentChatView) mViewDelegate, group);
                }
                break;
        }
    }

    /**
     * Passed into initChat. The item position is used as the action id.
     */
    private GroupItemClickListener groupItemListener = (position, data) -> onGroupAction(position, data);

    /**
     * Serves as both the ShareSDK listener for WeChat and the Tencent listener for QQ, and maps
     * both to the same toasts. Success dismisses the red-packet dialog, while an error or a cancel
     * leaves it open.
     */
    private class ShareResultListener implements PlatformActionListener, IUiListener {

        /*------分享回调------*/
        @Override
        public void onComplete(Object o) {
            // Tencent success path: same handling as the ShareSDK success below.
            if (shareDialog != null) {
                shareDialog.dismiss();
            }
            UIToast.show("分享成功");
        }

        @Override
        public void onError(UiError uiError) {
            UIToast.show("分享失败");
        }

        @Override
        public void onCancel() {
            UIToast.show("取消分享");
        }

        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            // ShareSDK success path: the platform, action code and result map are ignored.
            if (shareDialog != null) {
                shareDialog.dismiss();
            }
            UIToast.show("分享成功");
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            UIToast.show("分享失败");
        }

        @Override
        public void onCancel(Platform platform, int i) {
            UIToast.show("取消分享");
        }
    }
}
