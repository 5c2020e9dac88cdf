package com.zero.xbzx.common.mvp.permission;

/**
 * Outcome of BaseActivity.requestPermission: exactly one method is called per request.
 */
public interface PermissionResultListener {

    void onGetPermission();

    void onPermissionDenied();
}
