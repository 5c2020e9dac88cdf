/*
 * Share-card screen. onCreate makes a screenshot directory, fixes the image path, builds the
 * WeChat and QQ SDK handles, registers a bus subscriber and loads statistics into the
 * ShareCardFragment view. The top-right button opens a share dialog whose callbacks are the
 * ShareDialog.ShareListener methods here. Each one checks the target app is installed, then sends
 * the view's bitmap to WeChat or the saved file path to QQ. A completed QQ share and any
 * "share_pic_result" bus event both call loadShareCode. onDestroy unregisters the subscriber
 * before it disposes the binder.
 */
package com.zero.xbzx.module.usercenter.presenter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.zero.xbzx.R;
import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.AppInstance;
import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventBus;
import com.zero.xbzx.common.eventbus.EventSubscriber;
import com.zero.xbzx.common.mob.AppInstallChecker;
import com.zero.xbzx.common.mvp.BaseActivity;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.common.prefs.SharedPrefsHelper;
import com.zero.xbzx.common.util.ApkVerifier;
import com.zero.xbzx.common.util.ToastUtil;
import com.zero.xbzx.module.money.share.ShareDialog;
import com.zero.xbzx.module.usercenter.databind.ShareAchieveDataBinder;
import com.zero.xbzx.module.usercenter.view.ShareCardFragment;
import com.zero.xbzx.ui.UIToast;

import java.io.File;

public class ShareCardActivity extends BaseActivity implements ShareDialog.ShareListener {
    /**
     * Set once in onCreate and given to the view's initView. The QQ share methods send this path,
     * while the WeChat methods send the view's bitmap.
     */
    private String imagePath;
    private QqShareListener qqListener;
    private IWXAPI wxApi;
    private Tencent tencent;
    /**
     * Created together with the activity, so onCreate registers the same instance that onDestroy
     * later unregisters.
     */
    private ShareResultSubscriber resultSubscriber = new ShareResultSubscriber();
    private AppInstallChecker shareHelper;

    @Override
    public DataBinder getDataBinder() {
        return createDataBinder();
    }

    public ShareAchieveDataBinder createDataBinder() {
        return new ShareAchieveDataBinder();
    }

    @Override
    protected Class<ShareCardFragment> getViewDelegateClass() {
        return ShareCardFragment.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The directory is created when it is missing. The file name is fixed, so every visit
        // points at the same clock_share_img.jpg.
        File file = ApkVerifier.getDir(this, "screenShot");
        if (!file.exists()) {
            file.mkdirs();
        }
        imagePath = file.getPath() + "/clock_share_img.jpg";
        ((ShareCardFragment) mViewDelegate).initView(imagePath, this);
        qqListener = new QqShareListener();
        wxApi = WXAPIFactory.createWXAPI(this, AppConfig.getWxAppId());
        shareHelper = AppInstallChecker.getInstance(this);
        tencent = Tencent.createInstance(AppConfig.getQqAppId(), this);
        EventBus.getInstance().register(resultSubscriber);
        SharedPrefsHelper sharedPrefsHelper = SharedPrefsHelper.getInstance("Settings");
        // The flag defaults to true and is set to false before the dialog is shown. Only the first
        // visit for this prefs store shows the hint; every later visit reads false and skips it.
        if (sharedPrefsHelper.getBoolean("user_in_first", true)) {
            sharedPrefsHelper.putBoolean("user_in_first", false);
            ((ShareAchieveDataBinder) mBinder).showMessageDialog(this,
                    "点击右上角的更多按钮分享给好友,返回到应用即可获得丰富的奖励", "提示");
        }
        ((ShareAchieveDataBinder) mBinder).loadStatistical((ShareCardFragment) mViewDelegate);
    }

    @Override
    protected void bindEventListener() {
        ((ShareCardFragment) mViewDelegate).setClickListeners(this::onClick,
                new int[]{R.id.iv_navigate_icon, R.id.iv_right});
    }

    private void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_navigate_icon) {
            finish();
        } else if (id == R.id.iv_right) {
            ((ShareCardFragment) mViewDelegate).showShareDialog(this);
        }
    }

    // 分享内容为图片
    private void shareImageToWx(Bitmap bitmap, int wxSceneFlag) {
        WXImageObject imageObject = new WXImageObject(bitmap);
        WXMediaMessage mediaMessage = new WXMediaMessage();
        mediaMessage.mediaObject = imageObject;
        // WeChat gets a thumbnail along with the full image. Scaling to exactly 150x150 ignores
        // the aspect ratio, so a non-square card looks stretched in the thumbnail.
        Bitmap bitmapThumb = Bitmap.createScaledBitmap(bitmap,
                150,
                150, true);
        mediaMessage.setThumbImage(bitmapThumb);
        SendMessageToWX.Req request = new SendMessageToWX.Req();
        // Every card share uses this same fixed transaction string, whatever the scene.
        request.transaction = "weixin_share_card";
        request.message = mediaMessage;
        request.scene = wxSceneFlag;
        wxApi.sendReq(request);
    }

    // 分享内容为图片
    private void shareImageToQq(String imageLocalUrl, int qcShareFlag) {
        Bundle params = new Bundle();
        // cflag comes from the caller: 2 from onQqShare and 1 from onQqZoneShare. The other bundle
        // keys are the same for both.
        params.putInt("req_type", 5);
        params.putString("imageLocalUrl", imageLocalUrl);
        params.putInt("cflag", qcShareFlag);
        tencent.shareToQQ(this, params, qqListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands the returned result to the Tencent SDK together with qqListener. This is the route
        // by which a QQ share reaches the listener's callbacks.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
    }


    @Override
    protected void onDestroy() {
        // The subscriber is unregistered before dispose, so a late bus event cannot call
        // loadShareCode on a binder that is already disposed.
        EventBus.getInstance().unregister(resultSubscriber);
        ((ShareAchieveDataBinder) mBinder).dispose();
        super.onDestroy();
    }

    @Override
    public void onQqShare() {
        if (shareHelper.isQqInstalled(this)) {
            shareImageToQq(imagePath, 2);
        } else {
            ToastUtil.showLongToast("请安装QQ客户端！");
        }
    }

    @Override
    public void onWeixinShare() {
        if (shareHelper.isWeixinInstalled(getApplicationContext())) {
            shareImageToWx(((ShareCardFragment) mViewDelegate).getShareImage(), SendMessageToWX.Req.WXSceneSession);
        } else {
            ToastUtil.showLongToast("请安装微信客户端！");
        }
    }

    @Override
    public void onQqZoneShare() {
        if (shareHelper.isQqInstalled(this)) {
            shareImageToQq(imagePath, 1);
        } else {
            ToastUtil.showLongToast("请安装QQ客户端！");
        }
    }

    @Override
    public void onMomentShare() {
        if (shareHelper.isWeixinInstalled(getApplicationContext())) {
            shareImageToWx(((ShareCardFragment) mViewDelegate).getShareImage(), SendMessageToWX.Req.WXSceneTimeline);
        } else {
            ToastUtil.showLongToast("请安装微信客户端！");
        }
    }

    @Override
    public void onCopyLink() {
        ClipboardManager cmb = (ClipboardManager) (AppInstance.getInstance().
                getContext().getSystemService(Context.CLIPBOARD_SERVICE));
        // getSystemService can return null. Then nothing is copied and no toast is shown.
        if (cmb != null) {
            ClipData clip = ClipData.newPlainText(null, null);
            cmb.setPrimaryClip(clip);
            UIToast.show("已复制链接到剪切板");
        }
    }

    /**
     * Only a completed QQ share reloads the share code; errors and cancels are ignored. The
     * mBinder null check skips the reload when a callback arrives with no binder.
     */
    private class QqShareListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            if (mBinder != null) {
                ((ShareAchieveDataBinder) mBinder).loadShareCode(ShareCardActivity.this);
            }
        }

        @Override
        public void onError(UiError e) {

        }

        @Override
        public void onCancel() {

        }
    }

    /**
     * Any event posted under this tag calls loadShareCode, whatever it carries. The null check on
     * mBinder matches the one in QqShareListener.
     */
    private class ShareResultSubscriber extends EventSubscriber {

        @Override
        public void onEvent(Event event) {
            if (mBinder != null) {
                ((ShareAchieveDataBinder) mBinder).loadShareCode(ShareCardActivity.this);
            }
        }

        @Override
        public String getTag() {
            return "share_pic_result";
        }
    }
}
