/*
 * Wraps one camera id. Its characteristics are read once in the constructor, and the state
 * callback handed out by getDeviceStateCallback records the opened device and forwards events to
 * the DeviceCallback. Callers take the single semaphore permit with tryLock before opening or with
 * lock before closing. The state callback gives it back on open, disconnect or error. After an
 * open, createPreviewSession follows; after an error, the device is closed and closeActivity
 * follows.
 */
package com.zero.xbzx.ui.chatview.video.base;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.support.annotation.NonNull;
import android.util.Log;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * {@link ICamera} on one camera id. The semaphore keeps the app from closing the device while it
 * is still opening: it is taken before opening and given back once the device reports.
 */
class Camera2 implements ICamera {
    private static final String TAG = "Camera2";

    private final CameraManager manager;
    private final String cameraId;
    private final CameraCharacteristics characteristics;
    /**
     * A single permit, shared by the open path and the close path.
     */
    private final Semaphore openCloseLock = new Semaphore(1);
    private DeviceCallback deviceCallback;
    private CameraDevice device;

    Camera2(CameraManager manager, String cameraId) throws CameraAccessException {
        this.manager = manager;
        this.cameraId = cameraId;
        this.characteristics = manager.getCameraCharacteristics(cameraId);
    }

    private final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            device = camera;
            // The permit is freed before createPreviewSession runs, so the lock is already
            // available while the preview is being set up.
            openCloseLock.release();
            if (deviceCallback != null) {
                deviceCallback.createPreviewSession();
            }
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
            // A disconnect frees the lock and drops the device without notifying the
            // DeviceCallback, unlike onError.
            openCloseLock.release();
            camera.close();
            device = null;
        }

        @Override
        public void onError(@NonNull CameraDevice camera, int error) {
            Log.w(TAG, "camera " + cameraId + " error " + error);
            openCloseLock.release();
            camera.close();
            device = null;
            if (deviceCallback != null) {
                deviceCallback.closeActivity();
            }
        }
    };

    @Override
    public void setDeviceStateCallback(DeviceCallback callback) {
        deviceCallback = callback;
    }

    @Override
    public StreamConfigurationMap getStreamConfig() {
        return characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
    }

    @Override
    public CameraCharacteristics getCharacteristics() {
        return characteristics;
    }

    @Override
    public void tryLock() {
        try {
            // Waits at most 2.5 seconds. On a timeout it only logs and carries on without holding
            // the permit.
            if (!openCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                Log.w(TAG, "timed out waiting for the camera lock");
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag that tryAcquire cleared, so callers can still see it.
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void lock() throws InterruptedException {
        openCloseLock.acquire();
    }

    @Override
    public void closeDevice() {
        // Only the device reference is handled here; the lock is left as it is, and release gives
        // it back separately.
        if (device != null) {
            device.close();
            device = null;
        }
    }

    @Override
    public void release() {
        // Gives a permit back only when none is free, so repeated calls never raise the count
        // above one.
        if (openCloseLock.availablePermits() == 0) {
            openCloseLock.release();
        }
    }

    @Override
    public CameraManager getManager() {
        return manager;
    }

    @Override
    public String getCameraId() {
        return cameraId;
    }

    @Override
    public CameraDevice.StateCallback getDeviceStateCallback() {
        return stateCallback;
    }

    @Override
    public CameraDevice getDevice() {
        return device;
    }
}
