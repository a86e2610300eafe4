// Stand-in for the camera vendor's helpers over TUTK (pairing, probes, dialogs).
package com.zowee;

import com.tutk.IOTC.Camera;

/**
 * Stand-in for the camera vendor's Wi-Fi pairing ("smart connect") and UID connect helpers. No
 * native library is used. startSmartConnect remembers the network sent; a device registered with
 * the TUTK stand-in (com.tutk.IOTC.Camera.addDevice) is the one that joins it.
 */
public class CameraConnector {
    /** The last network sent by startSmartConnect, or null once stopped. */
    public static String ssid;
    public static String password;

    public static void startSmartConnect(String ssid, String password) {
        CameraConnector.ssid = ssid;
        CameraConnector.password = password;
    }

    public static void stopSmartConnect() {
        ssid = null;
        password = null;
    }

    public static void stopIotcConnect() {
    }

    /** 0 when the device answers, -90 (device offline) otherwise. */
    public static int connectByUid(String uid) {
        Camera.Device device = Camera.getDevice(uid);
        return device != null && device.online ? 0 : -90;
    }
}
