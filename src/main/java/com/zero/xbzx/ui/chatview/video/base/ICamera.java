package com.zero.xbzx.ui.chatview.video.base;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;

/**
 * One Camera2 device with the lock that guards opening and closing it.
 */
public interface ICamera {

    interface DeviceCallback {
        /** The device failed; the screen should close. */
        void closeActivity();

        /** The device is open; start the preview. */
        void createPreviewSession();
    }

    void setDeviceStateCallback(DeviceCallback callback);

    StreamConfigurationMap getStreamConfig();

    CameraCharacteristics getCharacteristics();

    /**
     * Takes the open/close lock before opening, waiting a little if it is held.
     */
    void tryLock();

    /**
     * Takes the open/close lock before closing, waiting as long as needed.
     */
    void lock() throws InterruptedException;

    void closeDevice();

    /**
     * Gives the open/close lock back.
     */
    void release();

    CameraManager getManager();

    String getCameraId();

    CameraDevice.StateCallback getDeviceStateCallback();

    /**
     * The open device, or null until it has opened.
     */
    CameraDevice getDevice();
}
