// Stand-in for the camera vendor's helpers over TUTK (pairing, probes, dialogs).
package com.zowee;

import android.os.Handler;
import android.os.Looper;

import com.ellaren.domain.interactors.CameraBrand;
import com.ellaren.domain.model.Camera2;
import com.tutk.IOTC.Camera;

import app.callback.LifecycleCallback;
import app.callback3.CameraActionCallback;

/**
 * Stand-in for the camera vendor's connection probe over TUTK. It asks the TUTK stand-in
 * (com.tutk.IOTC.Camera's device list) whether a device with that UID answers. Answers to the
 * asynchronous calls come later on the main looper.
 */
public class CameraProbe {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private boolean stopped;

    /** True when a registered device with this UID is online (the probe "reached" it). */
    public boolean tryConnect(String uid) {
        Camera.Device device = Camera.getDevice(uid);
        // A registered device joins the network that startSmartConnect is sending.
        if (device != null && CameraConnector.ssid != null) {
            device.online = true;
        }
        return !stopped && device != null && device.online;
    }

    /** Stops every probe; true when one was running. */
    public boolean stopAll() {
        boolean wasRunning = !stopped;
        stopped = true;
        return wasRunning;
    }

    /**
     * Registration check of a UID: an online device is already on a network (onFocusChanged(true),
     * no Wi-Fi pairing needed); any other is still to be paired (onStart). Nothing once stopped.
     */
    public void connectWithTimeout(final String uid, final LifecycleCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (stopped) {
                    return;
                }
                Camera.Device device = Camera.getDevice(uid);
                if (device != null && device.online) {
                    callback.onFocusChanged(true);
                } else {
                    callback.onStart();
                }
            }
        });
    }

    /**
     * Logs in to the camera with its login and password: onSuccess(camera), onError() for a wrong
     * password, onDeviceOffline() when no device with its UID is online.
     */
    public void verifyCredentials(final Camera2 camera, final CameraActionCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Camera.Device device = Camera.getDevice(camera.getStreamName());
                if (device == null || !device.online) {
                    callback.onDeviceOffline();
                } else if (!device.password.equals(camera.getDevicePassword())) {
                    callback.onError();
                } else {
                    callback.onSuccess(camera);
                }
            }
        });
    }

    /**
     * Logs in to a ZOWEE camera with its old password and sets the camera's password (the one the
     * server gave) on the device. Cameras of other makers have no TUTK device: onSuccess at once.
     */
    public void connectPlayer(final Camera2 camera, final String oldPassword, final CameraActionCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Camera.Device device = Camera.getDevice(camera.getStreamName());
                if (!CameraBrand.ZOWEE.toString().equals(camera.getFactory())) {
                    callback.onSuccess(camera);
                } else if (device == null || !device.online) {
                    callback.onDeviceOffline();
                } else if (!device.password.equals(oldPassword)) {
                    callback.onError();
                } else {
                    device.password = camera.getDevicePassword();
                    callback.onSuccess(camera);
                }
            }
        });
    }
}
