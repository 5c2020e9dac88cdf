package com.zero.xbzx.common.util;

import android.app.Activity;
import android.app.ProgressDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting, phone masking and the app's single blocking loading dialog. All the
 * show/hide names work on the same dialog: showing a new one closes the previous one.
 */
public class DateUtils {
    private static ProgressDialog loadingDialog;

    public static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    public static String formatDate(String pattern, long time) {
        return format(pattern, time);
    }

    /**
     * 13800138000 gives 138****8000; anything that is not an 11-digit number is returned as is.
     */
    public static String maskPhone(String phone) {
        if (phone == null || !phone.matches("\\d{11}")) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    public static String formatPhone(String phone) {
        return maskPhone(phone);
    }

    public static void showLoading(Activity activity) {
        showLoading(activity, 0);
    }

    /**
     * @param msgRes string resource of the message, 0 for the default text
     */
    public static synchronized void showLoading(Activity activity, int msgRes) {
        hideLoading();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        loadingDialog = new ProgressDialog(activity);
        loadingDialog.setMessage(msgRes == 0 ? "加载中..." : activity.getString(msgRes));
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    public static void showProgress(Activity activity, int msgRes) {
        showLoading(activity, msgRes);
    }

    public static void showProgressDialog(Activity activity, int msgRes) {
        showLoading(activity, msgRes);
    }

    public static synchronized void hideLoading() {
        if (loadingDialog != null) {
            try {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                // the window was already gone with its activity
            }
            loadingDialog = null;
        }
    }

    public static void dismissLoading() {
        hideLoading();
    }

    public static void hideProgress() {
        hideLoading();
    }

    public static void reset() {
        hideLoading();
    }
}
