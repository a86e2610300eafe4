package com.zowee;

import com.tutk.IOTC.Camera;

/**
 * Stand-in for the camera vendor's connection probe over TUTK. It asks the TUTK stand-in
 * (com.tutk.IOTC.Camera's device list) whether a device with that UID answers.
 */
public class CameraProbe {
    private boolean stopped;

    /** True when a registered device with this UID is online (the probe "reached" it). */
    public boolean tryConnect(String uid) {
        Camera.Device device = Camera.getDevice(uid);
        return !stopped && device != null && device.online;
    }

    /** Stops every probe; true when one was running. */
    public boolean stopAll() {
        boolean wasRunning = !stopped;
        stopped = true;
        return wasRunning;
    }
}
