// Stand-in for the TUTK IOTC/AV camera SDK (native libraries not loaded; devices registered in com.tutk.IOTC.Camera).
package com.tutk.IOTC;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the TUTK IOTC/AV SDK camera class (com.tutk.IOTC.Camera, native libIOTCAPIs and
 * libAVAPIs). No native library is loaded and no network is used: the devices "present" are the
 * ones registered with addDevice, and each answers from its own state.
 * <ul>
 * <li>connect to an unregistered UID reports session state 4 (unknown device), to an offline
 * one 8 (connect failed); an online one reports 1 (connecting).</li>
 * <li>start with a wrong password reports channel state 5 (wrong password).</li>
 * <li>startShow makes the device send a generated 320x180 frame every 200 ms (receiveFrameData)
 * while it stays online; going offline while connected reports session state 3.</li>
 * <li>sendIOCtrl is answered with type + 1 from the device's settings (see Device).</li>
 * <li>joinNetwork is the device's side of Wi-Fi smart connect (com.zowee.CameraConnector).</li>
 * </ul>
 * Callbacks are delivered on the main looper, later, like the real SDK's threads.
 */
public class Camera {

    /** Frame period of the generated video. */
    public static final int FRAME_MS = 200;

    /** One device the stand-in answers for. */
    public static class Device {
        public final String uid;
        public String password;
        public boolean online = true;
        /** What 816 answers: the 16-byte model and the packed firmware version (0x01020304 is 1.2.3.4). */
        public byte[] model = new byte[16];
        public volatile int firmware = 0x01020304;
        /** The Wi-Fi network that smart connect sent, once joined. */
        public String ssid;
        public String wifiPassword;
        /** Last value of each setting, by the IOCTRL type that reads it (e.g. 38401 LED, 883 orientation). */
        public final Map<Integer, Byte> settings = new HashMap<>();
        /** Every IOCTRL type received, in order. */
        public final List<Integer> requests = new ArrayList<>();

        Device(String uid, String password) {
            this.uid = uid;
            this.password = password;
        }
    }

    private static final Map<String, Device> devices = new HashMap<>();
    private static boolean initialized;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /** Registers (or replaces) an online device with this UID and password. */
    public static Device addDevice(String uid, String password) {
        Device device = new Device(uid, password);
        synchronized (devices) {
            devices.put(uid, device);
        }
        return device;
    }

    /** Returns the registered device, or null. */
    public static Device getDevice(String uid) {
        synchronized (devices) {
            return devices.get(uid);
        }
    }

    /** Turns a registered device on or off line; connected cameras see the drop (state 3). */
    public static void setOnline(String uid, boolean online) {
        Device device = getDevice(uid);
        if (device != null) {
            device.online = online;
        }
    }

    /** Smart connect sends a network: every registered device off line (waiting for one) joins it. */
    public static void joinNetwork(String ssid, String password) {
        synchronized (devices) {
            for (Device device : devices.values()) {
                if (!device.online) {
                    device.ssid = ssid;
                    device.wifiPassword = password;
                    device.online = true;
                }
            }
        }
    }

    /** Forgets every device. */
    public static void clearDevices() {
        synchronized (devices) {
            devices.clear();
        }
    }

    private final List<IRegisterIOTCListener> listeners = new ArrayList<>();
    private String uid;
    private boolean sessionConnected;
    private boolean channelStarted;
    private boolean showing;
    private boolean listening;
    private boolean speaking;
    private int frameCount;
    private Bitmap lastFrame;

    /** True once init() ran. */
    public static boolean isInit() {
        return initialized;
    }

    /** Loads nothing, marks the SDK ready. */
    public static void init() {
        initialized = true;
    }

    public static void uninit() {
        initialized = false;
    }

    public void registerIOTCListener(IRegisterIOTCListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void unregisterIOTCListener(IRegisterIOTCListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public boolean isSessionConnected() {
        return sessionConnected;
    }

    /** The session id (msid). */
    public int getMSID() {
        return sessionConnected ? 1 : -1;
    }

    /** True while the camera cannot be watched: no session, or no channel started (e.g. wrong password). */
    public boolean isOffline() {
        return !sessionConnected || !channelStarted;
    }

    /** The answer comes later as a session state. */
    public void connect(String uid) {
        this.uid = uid;
        Device device = getDevice(uid);
        if (device == null) {
            sendSessionState(4);
        } else if (!device.online) {
            sendSessionState(8);
        } else {
            sessionConnected = true;
            sendSessionState(1);
        }
    }

    /** A wrong password answers channel state 5. */
    public void start(final int channel, String account, String password) {
        Device device = getDevice(uid);
        if (!sessionConnected || device == null) {
            return;
        }
        if (password == null || !password.equals(device.password)) {
            channelStarted = false;
            sendChannelState(channel, 5);
            return;
        }
        channelStarted = true;
        sendChannelState(channel, 2);
    }

    public void stop(int channel) {
        channelStarted = false;
        showing = false;
        listening = false;
        speaking = false;
    }

    /** Ends the session. */
    public void disconnect() {
        stop(0);
        sessionConnected = false;
    }

    /** Starts the video of a started channel: frames follow every FRAME_MS. */
    public void startShow(final int channel) {
        if (!channelStarted || showing) {
            return;
        }
        showing = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!showing) {
                    return;
                }
                Device device = getDevice(uid);
                if (device == null || !device.online) {
                    showing = false;
                    channelStarted = false;
                    sessionConnected = false;
                    dispatchSessionState(3);
                    return;
                }
                Bitmap frame = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
                frame.eraseColor(Color.rgb(frameCount * 7 % 256, 80, 120));
                frameCount++;
                lastFrame = frame;
                for (IRegisterIOTCListener listener : copyListeners()) {
                    listener.receiveFrameData(Camera.this, channel, frame);
                }
                handler.postDelayed(this, FRAME_MS);
            }
        });
    }

    public void stopShow(int channel) {
        showing = false;
    }

    public void startListening(int channel) {
        listening = channelStarted;
    }

    public void stopListening(int channel) {
        listening = false;
    }

    public void startSpeaking(int channel) {
        speaking = channelStarted;
    }

    public void stopSpeaking(int channel) {
        speaking = false;
    }

    public boolean isListening() {
        return listening;
    }

    /** The last frame the device sent, or null. */
    public Bitmap Snapshot(int channel) {
        return lastFrame;
    }

    /**
     * Payloads start with the 4-byte channel. A set request
     * (880 orientation, or a vendor type two above its read type, e.g. 38402 LED) stores byte 4;
     * every request is answered with type + 1: reads carry the stored byte at offset 4, 816 the
     * device's model and firmware, 842 (old and new password, 32 bytes each) the result at offset 0.
     * 38423 (firmware update) fetches the address sent, whose content is the new version ("1.2.3.5"):
     * 38425 progress follows and 38426 the end, status 0 with that firmware installed, else -1.
     */
    public void sendIOCtrl(final int channel, final int type, byte[] payload) {
        final Device device = getDevice(uid);
        if (device == null || !sessionConnected) {
            return;
        }
        device.requests.add(type);
        final byte[] answer = new byte[48];
        if (type == 880 && payload != null && payload.length > 4) {
            device.settings.put(883, payload[4]);
        } else if (isSetType(type) && payload != null && payload.length > 4) {
            device.settings.put(type - 1, payload[4]);
        }
        Byte value = device.settings.get(type + 1);
        if (value != null) {
            answer[4] = value;
        }
        if (type == 816) {
            System.arraycopy(device.model, 0, answer, 0, 16);
            Packet.putInt(answer, 32, device.firmware);
            Packet.putInt(answer, 40, 32 * 1024);
            Packet.putInt(answer, 44, 16 * 1024);
        }
        if (type == 842 && payload != null && payload.length >= 64) {
            boolean right = text(payload, 0).equals(device.password);
            if (right) {
                device.password = text(payload, 32);
            }
            Packet.putInt(answer, 0, right ? 0 : -1);
        }
        deliverIOCtrl(channel, type + 1, answer);
        if (type == 38423 && payload != null) {
            final String address = new String(payload, 4, payload.length - 4, StandardCharsets.UTF_8);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    byte[] end = new byte[8];
                    try (InputStream in = new URL(address).openStream()) {
                        int version = 0;
                        for (String part : new String(in.readAllBytes(), StandardCharsets.UTF_8).trim().split("\\.")) {
                            version = version << 8 | Integer.parseInt(part);
                        }
                        for (int percent = 50; percent <= 100; percent += 50) {
                            byte[] progress = new byte[8];
                            progress[4] = (byte) percent;
                            deliverIOCtrl(channel, 38425, progress);
                        }
                        device.firmware = version;
                    } catch (Exception e) {
                        end[4] = -1;
                    }
                    deliverIOCtrl(channel, 38426, end);
                }
            }).start();
        }
    }

    /** The NUL-ended text of a 32-byte field. */
    private static String text(byte[] data, int offset) {
        int end = offset;
        while (end < offset + 32 && data[end] != 0) {
            end++;
        }
        return new String(data, offset, end - offset, StandardCharsets.UTF_8);
    }

    private static boolean isSetType(int type) {
        return type == 38402 || type == 38406 || type == 38429 || type == 38434;
    }

    private void deliverIOCtrl(final int channel, final int type, final byte[] data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (IRegisterIOTCListener listener : copyListeners()) {
                    listener.receiveIOCtrlData(Camera.this, channel, type, data);
                }
            }
        });
    }

    private void sendSessionState(final int state) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                dispatchSessionState(state);
            }
        });
    }

    private void dispatchSessionState(int state) {
        for (IRegisterIOTCListener listener : copyListeners()) {
            listener.receiveSessionInfo(this, state);
        }
    }

    private void sendChannelState(final int channel, final int state) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (IRegisterIOTCListener listener : copyListeners()) {
                    listener.receiveChannelInfo(Camera.this, channel, state);
                }
            }
        });
    }

    private List<IRegisterIOTCListener> copyListeners() {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }
}
