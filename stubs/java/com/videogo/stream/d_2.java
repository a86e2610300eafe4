// Stand-in for the EZ camera SDK (native libraries not loaded; devices registered in com.videogo.stream.d_2).
package com.videogo.stream;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

import java.util.HashMap;
import java.util.Map;

import app.error.PlayerErrors;

/**
 * Stand-in for the EZ SDK's real-play stream player (native libraries not loaded, no network).
 * The devices present are those registered with addDevice(serial, verifyCode). The stream is
 * addressed by the verify code given to f(). On j() (start play) it answers through the handler:
 * a registered online device sends 134 ("width:height") then 102 (playing); an unknown or offline
 * one sends 103 with a PlayerError (code 400034, timeout). b() gives a generated frame while
 * playing. The one-letter names are the SDK's names as the app calls them.
 */
public class d_2 {

    /** One EZ device the stand-in answers for. */
    public static class Device {
        public final String serial;
        public final String verifyCode;
        public boolean online = true;

        Device(String serial, String verifyCode) {
            this.serial = serial;
            this.verifyCode = verifyCode;
        }
    }

    private static final Map<String, Device> devices = new HashMap<>();

    /** Registers (or replaces) an online device. */
    public static Device addDevice(String serial, String verifyCode) {
        Device device = new Device(serial, verifyCode);
        synchronized (devices) {
            devices.put(serial, device);
        }
        return device;
    }

    /** The device with this serial, or null. */
    public static Device getDevice(String serial) {
        synchronized (devices) {
            return devices.get(serial);
        }
    }

    public static void setOnline(String serial, boolean online) {
        Device device = getDevice(serial);
        if (device != null) {
            device.online = online;
        }
    }

    public static void clearDevices() {
        synchronized (devices) {
            devices.clear();
        }
    }

    static Device findByVerifyCode(String verifyCode) {
        synchronized (devices) {
            for (Device device : devices.values()) {
                if (device.verifyCode.equals(verifyCode)) {
                    return device;
                }
            }
        }
        return null;
    }

    private Handler handler;
    private String verifyCode;
    private SurfaceHolder surfaceHolder;
    private boolean playing;
    private boolean talking;
    private boolean sound;
    private int frameCount;

    public d_2(Object context, Object params) throws com.videogo.exception.a_2 {
    }

    /** capture */
    public Bitmap b() {
        if (!playing) {
            return null;
        }
        Bitmap frame = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.rgb(40, frameCount++ * 7 % 256, 90));
        return frame;
    }

    /** release */
    public void d() {
        playing = false;
        handler = null;
    }

    /** setHandler */
    public void e(Handler handler) {
        this.handler = handler;
    }

    /** setPlayVerifyCode / stream address */
    public void f(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    /** setSurfaceHold */
    public void g(SurfaceHolder holder) {
        this.surfaceHolder = holder;
    }

    /** sound on or off */
    public void h(boolean enabled) {
        this.sound = enabled;
    }

    public boolean isSoundOn() {
        return sound;
    }

    /** startRealPlay */
    public void j() {
        Device device = verifyCode == null ? null : findByVerifyCode(verifyCode);
        if (device != null && device.online) {
            playing = true;
            send(134, 0, "320:180");
            send(102, 0, null);
        } else {
            playing = false;
            send(103, 400034, PlayerErrors.create(2, 400034));
        }
    }

    /** startVoiceTalk */
    public void k() {
        talking = playing;
    }

    /** stopRealPlay */
    public void l() {
        playing = false;
    }

    /** stopVoiceTalk */
    public void m() {
        talking = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    private void send(int what, int arg1, Object obj) {
        if (handler != null) {
            Message message = Message.obtain();
            message.what = what;
            message.arg1 = arg1;
            message.obj = obj;
            handler.sendMessage(message);
        }
    }
}
