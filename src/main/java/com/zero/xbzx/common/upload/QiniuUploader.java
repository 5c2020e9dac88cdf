/*
 * Uploads files to Qiniu storage through one shared UploadManager and reports back on the main
 * thread via RxJava. Single uploads name the object after the current millisecond plus the file's
 * extension, and emit progress and completion as "key,value" strings. handleSingleResult splits
 * these to call onProgress, or onSuccess with a URL from UploadHelper. Batch uploads compress each
 * image first, start one upload per file, and emit the collected URLs once every file has
 * succeeded; a failed file ends the stream with an UploadException. Uploads start on RxJava's IO
 * scheduler.
 */
package com.zero.xbzx.common.upload;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.zero.xbzx.app.AppConfig;
import com.zero.xbzx.common.exception.UploadException;
import com.zero.xbzx.common.upload2.UploadHelper;
import com.zero.xbzx.common.util.BitmapUtils;
import com.zero.xbzx.common.util.DensityUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class QiniuUploader {
    private UploadManager uploadManager;
    private static final QiniuUploader instance = new QiniuUploader();

    public static QiniuUploader getInstance() {
        return instance;
    }

    private QiniuUploader() {
        // When the system property xbzx.uploadHost is set, uploads go over HTTP to that single
        // host; otherwise the SDK's default configuration is used.
        String upHost = System.getProperty("xbzx.uploadHost");
        uploadManager = upHost == null ? new UploadManager() : new UploadManager(new Configuration.Builder().useHttps(false).zone(new FixedZone(new String[]{upHost})).build());
    }

    /**
     * 上传文件
     * @param filePath 文件路径
     * @param callback 回调函数
     */
    @SuppressLint("CheckResult")
    public void uploadFilePath(String filePath, String token, UploadCallback callback) {
        // An empty or null path returns without calling the callback.
        if (TextUtils.isEmpty(filePath)) return;
        uploadFile(new File(filePath), token, callback);

    }

    /**
     * 上传文件
     * @param file 文件
     * @param callback 回调函数
     */
    @SuppressLint("CheckResult")
    public void uploadFile(final File file, String token, UploadCallback callback) {
        // A missing file likewise returns silently, and the callback is never called.
        if (file == null || !file.exists()) return;
        // Key example: photo.jpg uploaded at time 123456 becomes 123456.jpg, and a.tar.gz becomes
        // 123456.gz; names with no dot, or ending in a dot, keep the bare number.
        String key = System.currentTimeMillis() + "";

        String fileName = file.getName();
        if (!TextUtils.isEmpty(fileName) && fileName.contains(".")) {
            String extension = fileName.substring(fileName.lastIndexOf(".") + 1);
            if (!TextUtils.isEmpty(extension)) key += "." + extension;
        }
        final String finalKey = key;

        // Subscribing runs putFile on an IO thread; results and errors are observed on the main
        // thread, so the callback methods run there.
        Observable.create((ObservableOnSubscribe<String>) emitter -> putFile(file, finalKey, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> handleSingleResult(callback, result), throwable -> notifyFailure(callback, throwable));

    }

    private void putFile(File file, String key, ObservableEmitter<String> emitter) throws Exception {
        // The completion and progress handlers push into the same emitter, so one stream carries
        // both kinds of event.
        uploadManager.put(file, key, UploadHelper.getUploadToken(), (s, responseInfo, jsonObject) ->
                QiniuUploader.onUploadComplete(emitter, s, responseInfo, jsonObject), new UploadOptions(null, null, false,
                (s1, v) -> onUploadProgress(emitter, s1, v), null));
    }

    /**
     * 文件上传完成回调
     */
    private static void onUploadComplete(ObservableEmitter<String> emitter, String key, ResponseInfo info, JSONObject response) {
        // Success emits key,ok; a failure becomes an UploadException with the SDK's error text,
        // sent only if the subscriber has not disposed.
        if (info.isOK()) {
            emitter.onNext(key + ",ok");
        } else {
            if (!emitter.isDisposed()) emitter.onError(new UploadException(info.error));
        }
    }

    private static void onUploadProgress(ObservableEmitter<String> emitter, String key, double v) {
        // For example, key 123.jpg with v 0.5 emits "123.jpg,0.5".
        emitter.onNext(key + "," + v);
    }

    /**
     * 解析 key 与进度拼接而成的结果，区分完成与进度
     */
    private static void handleSingleResult(UploadCallback callback, String result) throws Exception {
        // Results that do not split into exactly two parts are ignored; "123.jpg,ok" calls
        // onSuccess with the image URL, and "123.jpg,0.5" calls onProgress(0.5).
        String[] arr = result.split(",");
        if (arr.length == 2) {
            String key = arr[0];
            String progress = arr[1];
            if ("ok".equals(progress)) {
                if (callback != null) callback.onSuccess(UploadHelper.getImageUrl(key));
            } else if (callback != null) callback.onProgress(Double.valueOf(progress));
        }
    }

    private static void notifyFailure(UploadCallback callback, Throwable throwable) throws Exception {
        if (callback != null) callback.onError(throwable);
    }

    /**
     * 批量上传图片
     * @param files 文件
     * @param callback 回调函数
     */
    @SuppressLint("CheckResult")
    public void uploadFiles(final List<File> files, BatchUploadCallback callback) {
        // A null or empty list returns without any callback.
        if (files == null || files.isEmpty()) return;
        // onStart runs on the calling thread at subscription, because doOnSubscribe sits below
        // subscribeOn; results and errors arrive on the main thread.
        Observable.create((ObservableOnSubscribe<List<String>>) emitter -> putFiles(files, emitter))
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(disposable -> notifyStart(callback, disposable))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultList -> notifySuccess(callback, resultList), throwable -> notifyError(callback, throwable));

    }

    private void putFiles(List files, ObservableEmitter<List<String>> emitter) throws Exception {
        List<String> resultList = new ArrayList();
        for (int i = 0; i < files.size(); i++) {
            File file = (File) files.get(i);

            //压缩图片
            File compressDir = new File(AppConfig.getImageDir());
            try {
                // Compression writes to the app image directory and is given the screen width and
                // height.
                file = BitmapUtils.compress(file, compressDir, DensityUtil.getScreenWidth(), DensityUtil.getScreenHeight());
            } catch (IOException e) {
                // The original file is uploaded where it is; callers keep its path.
                e.printStackTrace();
            }

            String key = System.currentTimeMillis() + "";
            String fileName = file.getName();
            if (!TextUtils.isEmpty(fileName) && fileName.contains(".")) {
                String extension = fileName.substring(fileName.lastIndexOf(".") + 1);
                if (!TextUtils.isEmpty(extension)) {
                    key = key + "." + extension;
                }
            }

            // Uploads are started one after another without waiting; each completion lands in
            // onBatchItemComplete with the shared result list.
            uploadManager.put(file, key, UploadHelper.getUploadToken(), (s, responseInfo, jsonObject) ->
                    QiniuUploader.onBatchItemComplete(resultList, files, emitter, s, responseInfo, jsonObject), null);

        }
    }

    private static void onBatchItemComplete(List resultList, List files, ObservableEmitter<List<String>> emitter, String s, ResponseInfo responseInfo, JSONObject jsonObject) {
        if (responseInfo.isOK()) {
            resultList.add(UploadHelper.getImageUrl(s));
            // Emits once the number of successes equals the file count, e.g. on the third success
            // of three; URLs are in completion order, not list order.
            if (resultList.size() == files.size()) {
                emitter.onNext(resultList);
            }
        } else {
            // The first failure ends the stream with onError; later failures find the emitter
            // disposed and send nothing.
            if (!emitter.isDisposed()) emitter.onError(new UploadException(responseInfo.error));
        }
    }

    private static void notifyStart(BatchUploadCallback callback, Disposable disposable) throws Exception {
        if (callback != null) callback.onStart();
    }

    private static void notifySuccess(BatchUploadCallback callback, List resultList) throws Exception {
        if (callback != null) {
            callback.onSuccess(resultList);
        }
    }

    private static void notifyError(BatchUploadCallback callback, Throwable throwable) throws Exception {
        if (callback != null) {
            callback.onError(throwable);
        }
    }

    /**
     * 单图上传回调函数
     */
    public interface UploadCallback {
        /**
         * Receives the URL that UploadHelper builds from the uploaded key.
         */
        void onSuccess(String url);

        void onError(Throwable throwable);

        void onProgress(double progress);
    }

    /**
     * 图片批量上传回调函数
     */
    public interface BatchUploadCallback {
        void onStart();

        void onError(Throwable throwable);

        void onSuccess(List<String> urls);
    }

}
