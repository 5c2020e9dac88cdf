/*
 * Runs one shared Baidu location client for the app and publishes each usable fix on the event
 * bus. The eager singleton configures the client and registers its callback when the class loads.
 * startLocation either starts or re-queries the client, first asking the top activity for
 * fine-location permission if it is missing. The callback stores the address and province in
 * preferences, posts a "location_complete" event, and stops the client. A later startLocation
 * therefore takes the start() branch again.
 */
package com.zero.xbzx.module.location;

import android.Manifest;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zero.xbzx.AppInstance;
import com.zero.xbzx.common.activity.ActivityStack;
import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventBus;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.mvp.BaseActivity;
import com.zero.xbzx.common.mvp.permission.PermissionHelper;
import com.zero.xbzx.common.mvp.permission.PermissionResultListener;
import com.zero.xbzx.common.prefs.SharedPrefsHelper;

public class LocationHelper {
    /**
     * Created when the class loads, so the AppInstance context must already exist then; the
     * callback also uses this object as its lock.
     */
    private static final LocationHelper INSTANCE = new LocationHelper();
    /**
     * Preferences store named "LocationHelper"; it holds "last_address" and "current_province".
     */
    private SharedPrefsHelper logger;
    private LocationClient locationClient;
    private LocationResultCallback locationCallback;

    public static LocationHelper getInstance() {
        return INSTANCE;
    }

    private LocationHelper() {
        logger = SharedPrefsHelper.getInstance("LocationHelper");
        initClient();
    }

    /**
     * 开始定位
     */
    public void startLocation() {
        requestLocation();
    }

    /**
     * 保存当前地区的省份
     */
    private void saveProvince(String province) {
        logger.putString("current_province", province);
    }

    private void requestLocation() {
        if (PermissionHelper.hasPermissions(AppInstance.getInstance().getContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            // A stopped client is started (first use, or after a successful fix stopped it); a
            // running one is only asked for a fresh fix.
            if (!locationClient.isStarted()) {
                locationClient.start();
            } else {
                locationClient.requestLocation();
            }
            Logger.print("location", "开始定位 请求指令：");
        } else {
            // Without a BaseActivity on top there is nothing to ask for permission, so the request
            // is silently dropped.
            BaseActivity activity = ((BaseActivity) ActivityStack.getInstance().getTopActivity());
            if (activity == null) {
                return;
            }
            // The grant branch repeats the start-or-request logic above; a denial only shows a
            // toast, and no location is requested.
            activity.requestPermission("本次操作需要获取位置权限", new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new PermissionResultListener() {
                @Override
                public void onGetPermission() {
                    if (!locationClient.isStarted()) {
                        locationClient.start();
                    } else {
                        locationClient.requestLocation();
                    }
                    Logger.print("location", "开始定位 请求指令：");
                }

                @Override
                public void onPermissionDenied() {
                    Toast.makeText(AppInstance.getInstance().getContext(), "拒绝了获取位置权限", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void initClient() {
        // The null checks keep the existing client and callback if this runs again; in the shown
        // code only the constructor calls it.
        if (locationClient == null) {
            locationClient = new LocationClient(AppInstance.getInstance().getContext());
        }
        if (locationCallback == null) {
            locationCallback = new LocationResultCallback();
        }
        // 定位参数配置
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setIsNeedAddress(true);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        option.setCoorType("bd09ll");
        // 10 * 1000 = 10000 ms, so a running client reports a fix every 10 seconds; this is what
        // lets an address-less result be followed by another try.
        option.setScanSpan(10 * 1000);
        option.setOpenGps(true);
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        // 300 * 1000 = 300000 ms, which is five minutes.
        option.setWifiCacheTimeOut(300 * 1000);
        option.setEnableSimulateGps(false);
        locationClient.setLocOption(option);
        // The listener is registered once, at construction, and stays registered across stop and
        // start.
        locationClient.registerLocationListener(locationCallback);
    }

    private class LocationResultCallback extends BDAbstractLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // Locking on the singleton makes overlapping callbacks handle one result at a time.
            synchronized (INSTANCE) {
                if (bdLocation != null) {
                    String address = bdLocation.getAddrStr();
                    // Returns before locationClient.stop(), so the client is left as is and no event
                    // is posted.
                    if (TextUtils.isEmpty(address)) {
                        // 直接忽略 等待下次定位
                        Logger.print("location", "定位结果 没有位置信息 请求指令：");
                        return;
                    }
                    Logger.print("location", "定位结果 位置：", address, " 请求指令：");
                    // The address is saved before the province and the event, so subscribers can
                    // already read "last_address".
                    logger.putString("last_address", address);
                    // An empty province is skipped, so "current_province" keeps its previous
                    // value.
                    String province = bdLocation.getProvince();
                    if (!TextUtils.isEmpty(province)) {
                        //保存省份信息
                        saveProvince(province);
                    }
                    // Subscribers are notified before locationClient.stop() is called.
                    EventBus.getInstance().post(new Event("location_complete", bdLocation));
                    // Periodic scanning ends after the first fix that has an address.
                    locationClient.stop();
                } else {
                    // A null result is only logged; the client keeps running and retries at the
                    // next scan.
                    Logger.print("location", "定位结果 没有位置结果 请求指令：");
                }
            }
        }
    }
}
