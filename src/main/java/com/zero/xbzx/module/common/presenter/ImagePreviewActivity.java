/*
 * Full-screen image viewer that shows a list of images from its intent and lets the user rotate or
 * save the current one. The activity handles input and permissions, the view delegate holds the
 * images and the current path, and the ImageSaver binder does the saving.
 */
package com.zero.xbzx.module.common.presenter;

import android.Manifest;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zero.xbzx.R;
import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.common.mvp.BaseActivity;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.common.mvp.permission.PermissionResultListener;
import com.zero.xbzx.common.util.Md5Util;
import com.zero.xbzx.module.common.image.ImageSaver;
import com.zero.xbzx.module.common.view.ImagePreviewActivity2;
import com.zero.xbzx.ui.UIToast;

import java.io.File;
import java.util.ArrayList;

/**
 * 图片预览
 */

public class ImagePreviewActivity extends BaseActivity {

    @Override
    public DataBinder getDataBinder() {
        return createBinder();
    }

    @Override
    protected Class<ImagePreviewActivity2> getViewDelegateClass() {
        return ImagePreviewActivity2.class;
    }

    public ImageSaver createBinder() {
        return new ImageSaver();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setImmerseColor(Color.BLACK);
        // Both extras are read as the caller sent them, and select_index falls back to 0, the
        // first image, when it is absent.
        ArrayList<String> paths = getIntent().getStringArrayListExtra("image_urls");
        int index = getIntent().getIntExtra("select_index", 0);
        ((ImagePreviewActivity2) mViewDelegate).showImages(paths, index);
    }

    @Override
    protected void bindEventListener() {
        super.bindEventListener();
        ((ImagePreviewActivity2) mViewDelegate).setClickListeners(this::handleClick, new int[]{R.id.iv_save, R.id.iv_rotate});
    }

    private void handleClick(View view) {
        switch (view.getId()) {
            case R.id.iv_save:
                saveImage();
                break;
            case R.id.iv_rotate:
                ((ImagePreviewActivity2) mViewDelegate).rotate();
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The fade animations are set after super.finish so that they replace the default exit
        // transition.
        overridePendingTransition(R.anim.fade_scale_in, R.anim.fade_out);
    }

    private void saveImage() {
        String path = ((ImagePreviewActivity2) mViewDelegate).getCurrentImagePath();
        // Only paths starting with http go through saving; an empty path or any other path just
        // gets the saved message, with no write.
        if (!TextUtils.isEmpty(path) && path.startsWith("http")) {
            // The existing-copy check looks in the image directory for the hex MD5 of the URL plus
            // .jpg, so one URL always maps to one file name; a second save of the same link finds
            // that file and only shows the message.
            String url = Md5Util.hexMd5(path);
            File file = new File(AppConfig.getImageDir(), url + ".jpg");
            if (file.exists()) {
                UIToast.show("已保存至/XBZX/images文件夹！");
            } else {
                String permission[] = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};
                // If both storage permissions are already granted, the binder saves at once;
                // otherwise the same save runs from the grant callback, and a denial shows a
                // failure toast.
                if (checkPermission(permission)) {
                    ((ImageSaver) mBinder).saveImage(path);
                } else {
                    requestPermission("保存图片需要文件读写权限，是否允许?", permission, new PermissionResultListener() {
                        @Override
                        public void onGetPermission() {
                            ((ImageSaver) mBinder).saveImage(path);
                        }

                        @Override
                        public void onPermissionDenied() {
                            UIToast.show("没有相关权限，保存失败！");
                        }
                    });
                }
            }
        } else {
            UIToast.show("已保存至/XBZX/images文件夹！");
        }

    }

}
