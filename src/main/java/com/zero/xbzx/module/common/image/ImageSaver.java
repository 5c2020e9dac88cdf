/*
 * Downloads an image by URL with Retrofit, saves it to the app's image directory and shows a toast
 * for the outcome. The download runs on an io thread, flatMap passes the response body to
 * writeAndEmit, which decodes it, re-encodes it as JPEG and emits true, and the result or any
 * error is handled on the main thread.
 */
package com.zero.xbzx.module.common.image;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.util.Md5Util;
import com.zero.xbzx.ui.UIToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Url;

public class ImageSaver implements DataBinder {

    public interface ImageApi {
        @GET
        Observable<ResponseBody> getImage(@Url String fileUrl);
    }

    /**
     * The subscription is not kept, so a started save cannot be cancelled from here.
     */
    @SuppressLint("CheckResult")
    public void saveImage(final String url) {
        RetrofitHelper.create(ImageApi.class).getImage(url)
                .subscribeOn(Schedulers.io())
                .flatMap(f -> fetchAndSave(url, f))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(success -> onSaveSuccess(success), t -> onSaveError(t));
    }

    /**
     * The fileUrl only names the saved file; the body is what gets decoded.
     */
    private ObservableSource<Boolean> fetchAndSave(String fileUrl, ResponseBody body) throws Exception {
        return createSaveObservable(body, fileUrl);
    }

    private static void onSaveSuccess(Boolean aBoolean) throws Exception {
        UIToast.show("保存成功！");
        Logger.debugObjects("alder", "下载图片成功", "\n");
    }

    private static void onSaveError(Throwable t) throws Exception {
        UIToast.show("保存失败！");
        Logger.debugObjects("alder", "下载图片失败", "\n");
        Logger.debugObjects("alder", "异常信息==", t.getMessage());
    }

    private Observable<Boolean> createSaveObservable(final ResponseBody body, final String url) {
        return Observable.create(e -> writeAndEmit(body, url, e));
    }

    /**
     * True is emitted only after the file is written; an exception from writeBitmap goes to
     * onSaveError instead.
     */
    private void writeAndEmit(ResponseBody body, String url, ObservableEmitter<Boolean> e) throws Exception {
        writeBitmap(body, url);
        e.onNext(true);
    }

    private void writeBitmap(ResponseBody body, String url) throws IOException {
        // The result is null when the body cannot be decoded. In that case no file is created
        // and the save fails.
        Bitmap bitmap = BitmapFactory.decodeStream(body.byteStream());
        if (bitmap == null) {
            throw new IOException("Image data cannot be decoded");
        }
        File image = getImageFile(url);
        if (image == null) {
            throw new IOException("Image file cannot be created");
        }
        if (bitmap != null) {
            FileOutputStream fos = new FileOutputStream(image);
            // The image is re-encoded as JPEG at quality 100 whatever format was downloaded,
            // matching the .jpg name.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        }
    }

    /**
     * Returns null when external storage is not mounted or the directory cannot be created, and
     * writeBitmap turns that into an IOException. The name is the hex MD5 of the URL plus .jpg, so
     * saving the same URL again overwrites the same file.
     */
    private File getImageFile(String url) throws IOException {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File dir = new File(AppConfig.getImageDir());
            if (!dir.exists()) {
                boolean flag = dir.mkdirs();
                if (!flag) {
                    return null;
                }
            }
            File file = new File(dir, Md5Util.hexMd5(url) + ".jpg");
            if (!file.exists()) {
                file.createNewFile();
            }
            return file;
        }
        return null;
    }
}
