// Stand-in for the camera vendor's pairing library over TUTK (Wi-Fi smart connect, connect by UID).
package com.zowee;

import com.tutk.IOTC.Camera;

/**
 * Stand-in for the camera vendor's Wi-Fi pairing ("smart connect") and UID connect helpers. No
 * native library is used. startSmartConnect sends the network to the devices registered with the
 * TUTK stand-in: each one off line joins it and keeps its name and password (Camera.joinNetwork).
 */
public class CameraConnector {

    public static void startSmartConnect(String ssid, String password) {
        Camera.joinNetwork(ssid, password);
    }

    public static void stopSmartConnect() {
    }

    public static void stopIotcConnect() {
    }

    /** 0 when the device answers, -90 (device offline) otherwise. */
    public static int connectByUid(String uid) {
        Camera.Device device = Camera.getDevice(uid);
        return device != null && device.online ? 0 : -90;
    }
}
