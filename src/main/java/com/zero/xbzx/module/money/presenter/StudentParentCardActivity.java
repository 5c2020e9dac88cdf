/*
 * Shows the parent card screen and lets the student send a download link to a parent by QQ, WeChat
 * or the clipboard. The view is set up from the card_open_state extra, and the card is reloaded on
 * each onResume. Tapping the copy-link item calls the binder's loadDownloadUrl with the view and
 * the shareActions callbacks, which read the URL back from the binder when they run. A single
 * lazily created ShareResultListener turns QQ and WeChat results into toasts.
 */
package com.zero.xbzx.module.money.presenter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.zero.xbzx.AppInstance;
import com.zero.xbzx.R;
import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.common.mvp.BaseActivity;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.common.mob.AppInstallChecker;
import com.zero.xbzx.common.util.BitmapUtils;
import com.zero.xbzx.module.money.databinder.StudentParentCardDataBinder;
import com.zero.xbzx.module.money.delegate.ParentCardView;
import com.zero.xbzx.module.money.share.ShareDialog;
import com.zero.xbzx.ui.UIToast;

import java.util.HashMap;

public class StudentParentCardActivity extends BaseActivity {

    @Override
    public DataBinder getDataBinder() {
        return createBinder();
    }

    @Override
    protected Class<ParentCardView> getViewDelegateClass() {
        return ParentCardView.class;
    }

    public StudentParentCardDataBinder createBinder() {
        return new StudentParentCardDataBinder();
    }

    /**
     * card_open_state defaults to false when the caller leaves it out; StudentPurseActivity fills
     * it from its binder's isParentCardOpen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((ParentCardView) mViewDelegate).setupView(getIntent().getBooleanExtra("card_open_state", false));
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((StudentParentCardDataBinder) mBinder).loadParentCard((ParentCardView) mViewDelegate);
    }

    @Override
    protected void bindEventListener() {
        ((ParentCardView) mViewDelegate).setClickListeners(this::onClick,
                new int[]{R.id.iv_navigate_icon, R.id.tv_copy_link});
    }

    /**
     * The navigate icon closes the screen; the copy-link item starts the download-URL load and
     * passes the share callbacks to it.
     */
    private void onClick(View v) {
        if(v.getId() == R.id.iv_navigate_icon) {
            this.finish();
        } else if(v.getId() == R.id.tv_copy_link) {
            ((StudentParentCardDataBinder) mBinder).loadDownloadUrl((ParentCardView) mViewDelegate, shareActions);
        }
    }

    /**
     * Tencent.onActivityResultData routes the QQ share result into the shared listener. The
     * listener is created here if it is still null, because this instance may never have run
     * onQqShare.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(shareListener == null) {
            shareListener = new ShareResultListener();
        }
        Tencent.onActivityResultData(requestCode, resultCode, data, shareListener);
    }

    @Override
    protected void onDestroy() {
        ((StudentParentCardDataBinder) mBinder).dispose();
        super.onDestroy();
    }

    /**
     * Created on first need and then reused for both the QQ and the WeChat callbacks.
     */
    private ShareResultListener shareListener;

    /**
     * Extends EmptyShareListener, so only these three actions are overridden. Each one reads the
     * download URL from the binder at the moment it is invoked.
     */
    private ShareDialog.ShareListener shareActions = new ShareDialog.EmptyShareListener() {
        @Override
        public void onQqShare() {
            // When the QQ client is not installed, a toast is shown and nothing is shared.
            if(!AppInstallChecker.getInstance(AppInstance.getInstance().getContext()).isQqInstalled(AppInstance.getInstance().getContext())) {
                UIToast.show("请安装QQ客户端！");
            } else {
                if(shareListener == null) {
                    shareListener = new ShareResultListener();
                }
                // These keys are the Tencent SDK share parameters. The binder's download URL
                // becomes the target link, and the app name serves as both the title and the app
                // name.
                Bundle params = new Bundle();
                params.putInt("req_type", 1);
                params.putString("title", getString(R.string.app_name));
                params.putString("summary", "快去告诉家长下载“示例课堂-家长端”，为我开通亲属卡 我负责学习，您负责买单～");
                params.putString("targetUrl", ((StudentParentCardDataBinder) mBinder).getDownloadUrl());
                params.putString("appName", getString(R.string.app_name));
                params.putInt("cflag", 2);
                // A Tencent instance is created for each share from the configured QQ app id, with
                // this activity as the context for the share UI.
                Tencent tencent = Tencent.createInstance(AppConfig.getQqAppId(), StudentParentCardActivity.this);
                tencent.shareToQQ(StudentParentCardActivity.this, params, shareListener);
            }
        }

        @Override
        public void onWeixinShare() {
            // When the WeChat client is not installed, a toast is shown and nothing is shared.
            if (!AppInstallChecker.getInstance(AppInstance.getInstance().getContext()).isWeixinInstalled(AppInstance.getInstance().getContext())) {
                UIToast.show("请安装微信客户端！");
            } else {
                if (shareListener == null) {
                    shareListener = new ShareResultListener();
                }
                // Shares as a webpage. The download URL is used both as the link and as the image
                // URL, and the launcher icon, turned into a bitmap, supplies the image data.
                Platform.ShareParams shareParams = new Platform.ShareParams();
                shareParams.setTitle(getString(R.string.app_name));
                shareParams.setText("快去告诉家长下载“示例课堂-家长端”，为我开通亲属卡 我负责学习，您负责买单～");
                shareParams.setShareType(Platform.SHARE_WEBPAGE);
                shareParams.setUrl(((StudentParentCardDataBinder) mBinder).getDownloadUrl());
                shareParams.setImageUrl(((StudentParentCardDataBinder) mBinder).getDownloadUrl());
                shareParams.setImageData(BitmapUtils.drawableToBitmap(AppInstance.getInstance().getContext().getResources().getDrawable(AppConfig.getLauncherIconRes())));
                Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                wechat.setPlatformActionListener(shareListener);
                wechat.share(shareParams);
            }
        }

        @Override
        public void onCopyLink() {
            // Uses the application context from AppInstance. If the clipboard service is null,
            // both the copy and the toast are skipped.
            ClipboardManager clipboard = (ClipboardManager) AppInstance.getInstance().getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if(clipboard != null) {
                ClipData clip = ClipData.newPlainText(null, ((StudentParentCardDataBinder) mBinder).getDownloadUrl());
                clipboard.setPrimaryClip(clip);
                UIToast.show("已复制链接到剪切板");
            }
        }
    };

    /**
     * Implements both the ShareSDK and the Tencent listener interfaces so that one object serves
     * WeChat and QQ. Every success, error and cancel maps to a fixed toast, and the callback
     * arguments are ignored.
     */
    private class ShareResultListener implements PlatformActionListener, IUiListener {

        /**
         * The three one-argument or no-argument methods are the Tencent IUiListener callbacks used
         * by the QQ share.
         */
        @Override
        public void onComplete(Object o) {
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

        /**
         * The methods that take a Platform are the ShareSDK callbacks used by the WeChat share.
         */
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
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
