// Stand-in for the Baidu location SDK's LocationClient (com.baidu.location). There is no Baidu
// positioning here: the location reported is the one set in the system property
// "baidu.location" as "latitude,longitude,province,address" (the address may contain commas),
// or, without it, a result with no fix. Reports go to the registered listeners on the main thread:
// one on start() and on each requestLocation(), then every scan span while started.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private final Runnable periodicReport = this::periodicReport;
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(periodicReport);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(periodicReport);
    }

    public int requestLocation() {
        if (!started) {
            return 1;
        }
        handler.post(this::report);
        return 0;
    }

    private void periodicReport() {
        if (!started) {
            return;
        }
        report();
        if (started && option.scanSpan >= 1000) {
            handler.postDelayed(periodicReport, option.scanSpan);
        }
    }

    private void report() {
        BDLocation location = new BDLocation();
        String setting = System.getProperty("baidu.location");
        String[] parts = setting == null ? new String[0] : setting.split(",", 4);
        if (parts.length == 4) {
            try {
                location.latitude = Double.parseDouble(parts[0].trim());
                location.longitude = Double.parseDouble(parts[1].trim());
                if (option.isNeedAddress) {
                    location.province = parts[2].trim();
                    location.addrStr = parts[3].trim();
                }
            } catch (NumberFormatException e) {
                location = new BDLocation();
            }
        }
        for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }
}
