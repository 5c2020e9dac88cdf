/*
 * Achievement-sharing screen. onCreate builds a screenshot file path and gives the view three
 * things: an app flag, the avatar URL from the intent and that path. It then asks
 * TeacherAchievementDataBinder to load the achievement, and only after that creates the WeChat and
 * QQ handles. Four share buttons go through onClick. Each checks the target app is installed, then
 * sends the view's bitmap to a WeChat chat or Moments, or the file path to QQ or Qzone. QQ results
 * return via onActivityResult to a listener that shows a success, failure or cancel toast.
 */
package com.zero.xbzx.module.usercenter.presenter;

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
import com.zero.xbzx.common.mob.AppInstallChecker;
import com.zero.xbzx.common.mvp.BaseActivity;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.common.util.ApkVerifier;
import com.zero.xbzx.common.util.ToastUtil;
import com.zero.xbzx.module.usercenter.databind.TeacherAchievementDataBinder;
import com.zero.xbzx.module.usercenter.view.ShareAchievementFragment;

import java.io.File;

public class ShareMyAchievementActivity extends BaseActivity {
    private QqShareListener qqListener;
    private String imagePath;
    private IWXAPI wxApi;
    private AppInstallChecker shareHelper;
    private Tencent tencent;
    @Override
    public DataBinder getDataBinder() {
        return createDataBinder();
    }

    public TeacherAchievementDataBinder createDataBinder() {
        return new TeacherAchievementDataBinder();
    }

    @Override
    protected Class<ShareAchievementFragment> getViewDelegateClass() {
        return ShareAchievementFragment.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This holds the negation of AppConfig.isStudentApp() and is passed unchanged as
        // initView's first argument.
        boolean isStuApp = !AppConfig.isStudentApp();
        File file = ApkVerifier.getDir(this, "screenShot");
        if (!file.exists()) {
            file.mkdirs();
        }
        imagePath = file.getPath() + "/share_img.jpg";
        // This is null when the launching intent has no key_user_avatar extra; initView receives
        // it as it is.
        String avatarUrl = getIntent().getStringExtra("key_user_avatar");
        ((ShareAchievementFragment) mViewDelegate).initView(isStuApp,avatarUrl, imagePath);
        ((TeacherAchievementDataBinder) mBinder).loadAchievement((ShareAchievementFragment) mViewDelegate);
        wxApi = WXAPIFactory.createWXAPI(this, AppConfig.getWxAppId());
        shareHelper = AppInstallChecker.getInstance(this);
        tencent = Tencent.createInstance(AppConfig.getQqAppId(), this);
        qqListener = new QqShareListener();
    }

    @Override
    protected void bindEventListener() {
        ((ShareAchievementFragment) mViewDelegate).setClickListeners(this::onClick, new int[]{R.id.iv_navigate_icon,
                R.id.ll_share_2wechat, R.id.ll_share_2moments, R.id.ll_share_2qq,
                R.id.ll_share_2qzone});
    }

    /**
     * WeChat branches pick the scene constant, and QQ branches pick cflag 2 for ll_share_2qq or 1
     * for ll_share_2qzone. A missing client only shows a toast, and nothing is sent.
     */
    private void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_navigate_icon) {
            finish();
        } else if (id == R.id.ll_share_2wechat) {
            if (shareHelper.isWeixinInstalled(getApplicationContext())) {
                shareImageToWx(((ShareAchievementFragment) mViewDelegate).getShareImage(),
                        SendMessageToWX.Req.WXSceneSession);
            } else {
                ToastUtil.showLongToast("请安装微信客户端！");
            }
        } else if (id == R.id.ll_share_2moments) {
            if (shareHelper.isWeixinInstalled(getApplicationContext())) {
                shareImageToWx(((ShareAchievementFragment) mViewDelegate).getShareImage(),
                        SendMessageToWX.Req.WXSceneTimeline);
            } else {
                ToastUtil.showLongToast("请安装微信客户端！");
            }
        } else if (id == R.id.ll_share_2qq) {
            if (shareHelper.isQqInstalled(this)) {
                shareImageToQq(imagePath, 2);
            } else {
                ToastUtil.showLongToast("请安装QQ客户端！");
            }
        } else if (id == R.id.ll_share_2qzone) {
            if (shareHelper.isQqInstalled(this)) {
                shareImageToQq(imagePath, 1);
            } else {
                ToastUtil.showLongToast("请安装QQ客户端！");
            }
        }
    }

    // 分享内容为图片
    private void shareImageToWx(Bitmap bitmap, int wxSceneFlag) {
        WXImageObject imageObject = new WXImageObject(bitmap);
        WXMediaMessage mediaMessage = new WXMediaMessage();
        mediaMessage.mediaObject = imageObject;
        // The thumbnail is scaled to exactly 150x150, whatever the bitmap's shape.
        Bitmap bitmapThumb = Bitmap.createScaledBitmap(bitmap,
                150,
                150, true);
        mediaMessage.setThumbImage(bitmapThumb);
        SendMessageToWX.Req request = new SendMessageToWX.Req();
        // Using the current time in milliseconds gives each request its own transaction id, unless
        // two shares start within the same millisecond.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = mediaMessage;
        request.scene = wxSceneFlag;
        wxApi.sendReq(request);
    }

    // 分享内容为图片
    private void shareImageToQq(String imageLocalUrl, int qcShareFlag) {
        Bundle params = new Bundle();
        params.putInt("req_type", 5);
        params.putString("imageLocalUrl", imageLocalUrl);
        params.putInt("cflag", qcShareFlag);
        // The QQ SDK reads the image from imageLocalUrl, so QQ shares use the file at imagePath,
        // not the bitmap on screen.
        tencent.shareToQQ(this, params, qqListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the result, with qqListener, to the Tencent SDK; the toasts below are reached
        // through this call.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
    }

    private class QqShareListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            ToastUtil.showLongToast("分享成功");
        }

        @Override
        public void onError(UiError e) {
            ToastUtil.showLongToast("分享失败");
        }

        @Override
        public void onCancel() {
            ToastUtil.showLongToast("取消分享");
        }
    }
}
