/*
 * Fetches a URL through Retrofit on an IO thread, streams the body into a file under the media
 * directory, and logs success or failure on the main thread. isFileExists and getFilePath rebuild
 * the same local name to check for or locate the saved copy. The singleton holds no state, so each
 * call stands alone. A download ends in the error callback when external storage is not mounted,
 * the directory cannot be made, or the target file already exists.
 */
package com.zero.xbzx.common.download;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.text.TextUtils;

import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.util.Md5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * Saves remote files into AppConfig.getMediaDir(), each named by the URL's hex MD5 plus its
 * last-dot suffix when no '/' follows that dot. isFileExists, getFilePath and createLocalFile
 * must all build that name the same way.
 */
public class Downloader {

    private static final Downloader INSTANCE = new Downloader();

    public static Downloader getInstance() {
        return INSTANCE;
    }

    private Downloader() {
    }

    @SuppressLint("CheckResult")
    public void download(String fileUrl) {
        // Only strings beginning with "http" are fetched, which admits both http and https; empty
        // or other URLs return silently and nothing is logged.
        if (TextUtils.isEmpty(fileUrl) || !fileUrl.startsWith("http")) {
            return;
        }

        // flatMap has no scheduler of its own, so the file write runs on the IO thread that
        // delivered the body; observeOn then moves the result and any error to the main thread.
        // The Disposable is not kept, so nothing here can cancel a running download.
        RetrofitHelper.create(DownloadApi.class).fetchFile(fileUrl).subscribeOn(Schedulers.io()).flatMap(responseBody -> {
            return createDownloadObservable(fileUrl, responseBody);
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
            onDownloadSuccess(result);
        }, throwable -> {
            onDownloadError(throwable);
        });
    }

    private ObservableSource<Boolean> createDownloadObservable(final String filUrl, final ResponseBody responseBody) throws Exception {
        // An exception thrown by writeToFile inside create reaches the error callback through
        // onError instead of escaping.
        return Observable.create(emitter -> writeToFile(filUrl, responseBody, emitter));
    }

    private void writeToFile(final String filUrl, final ResponseBody responseBody, final ObservableEmitter<Boolean> emitter) throws Exception {
        File file = createLocalFile(filUrl);
        if (file != null) {
            InputStream is = responseBody.byteStream();
            FileOutputStream fos = null;
            // Stays false until the copy, flush and close all succeed; the finally block uses it
            // to delete a partly written file.
            boolean written = false;
            try {
                fos = new FileOutputStream(file);
                int len;
                byte[] buff = new byte[2048];
                while ((len = is.read(buff)) != -1) {
                    fos.write(buff, 0, len);
                }
                fos.flush();
                fos.close();
                fos = null;
                written = true;
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ignored) {
                    }
                }
                if (!written) {
                    file.delete();
                }
                is.close();
            }
            emitter.onNext(true);
        } else {
            emitter.onError(new Throwable("创建文件失败！"));
        }
    }

    private static void onDownloadSuccess(Object result) throws Exception {
        Logger.debugObjects("nemo", "下载文件成功", "\n");
    }

    private static void onDownloadError(Throwable throwable) throws Exception {
        Logger.debugObjects("nemo", "下载文件失败", "\n");
        Logger.debugObjects("nemo", "异常信息==", throwable.getMessage());
    }

    public boolean isFileExists(String fileUrl) {
        if (TextUtils.isEmpty(fileUrl)) {
            return false;
        }
        int index = fileUrl.lastIndexOf(".");
        String suffix = "";
        if (index != -1 && fileUrl.indexOf('/', index) == -1) {
            suffix = fileUrl.substring(index);
        }
        File localFile = new File(AppConfig.getMediaDir(), Md5Util.hexMd5(fileUrl) + suffix);
        return localFile.exists();
    }

    public String getFilePath(String fileUrl) {
        if (TextUtils.isEmpty(fileUrl)) {
            return null;
        }
        int index = fileUrl.lastIndexOf(".");
        String suffix = "";
        if (index != -1 && fileUrl.indexOf('/', index) == -1) {
            suffix = fileUrl.substring(index);
        }
        File localFile = new File(AppConfig.getMediaDir(), Md5Util.hexMd5(fileUrl) + suffix);
        // Returns null both for an empty URL and for a file not yet downloaded.
        return localFile.exists() ? localFile.getAbsolutePath() : null;
    }

    // 根据 filUrl 创建一个本地文件，文件已存在或创建失败时返回 null
    private File createLocalFile(final String filUrl) throws IOException {
        // Without mounted external storage no file is created and null is returned, which
        // writeToFile reports as an error.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File dstFile = null;
            File dstPath = new File(AppConfig.getMediaDir());
            if (!dstPath.exists()) {
                if (!dstPath.mkdirs()) {
                    return null;
                }
            }

            int index = filUrl.lastIndexOf(".");
            String suffix = "";
            if (index != -1 && filUrl.indexOf('/', index) == -1) {
                suffix = filUrl.substring(index);
            }
            dstFile = new File(dstPath, Md5Util.hexMd5(filUrl) + suffix);
            if (!dstFile.exists()) {
                // createNewFile is atomic, so if another download creates the same name first it
                // returns false and null is returned.
                if (dstFile.createNewFile()) {
                    return dstFile;
                }
            }
        }
        return null;
    }

    public interface DownloadApi {
        @GET
        Observable<ResponseBody> fetchFile(@Url String fileUrl);
    }
}
