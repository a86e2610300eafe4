package com.alvobex.player;

import android.content.Context;
import android.graphics.Bitmap;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.DeviceInfo;
import com.tutk.IOTC.MyCamera;
import com.zowee.CameraDialogs;

import app.camera.CameraEventHandler;

/**
 * The app's wrapper over one TUTK camera: the MyCamera, its DeviceInfo (UID, channel, view
 * credentials) and the CameraEventHandler that relays the camera's callbacks to a listener.
 * Settings go to the camera as IOCTRL set requests (LED 38402, infrared 38406, orientation 880,
 * audio 38429, FPS 38434).
 */
public class CameraPlayer {
    private MyCamera camera;
    private DeviceInfo channel;
    private CameraEventHandler client;
    private boolean libraryLoaded = true;
    private boolean ledEnabled;
    private boolean infrared;
    private byte orientation;

    public CameraPlayer() {
    }

    public CameraPlayer(MyCamera camera, DeviceInfo deviceInfo) {
        this.camera = camera;
        this.channel = deviceInfo;
    }

    public CameraPlayer(String name, String uid, String account, String password, CameraEventHandler.CameraListener listener) {
        this.camera = new MyCamera(name, uid, account, password);
        this.channel = new CameraDialogs().buildDeviceInfo(camera);
        this.client = new CameraEventHandler(camera, channel, listener, false);
    }

    /** Starts the camera library once per process; false from connect when it cannot load. */
    public void init(Context context) {
        try {
            if (!Camera.isInit()) {
                Camera.init();
            }
        } catch (UnsatisfiedLinkError error) {
            libraryLoaded = false;
        }
    }

    /**
     * Opens the session to uid and starts the channel with the view credentials. The outcome
     * (connected, offline, wrong password) arrives through the listener.
     */
    public boolean connect(String uid) {
        if (!libraryLoaded) {
            return false;
        }
        if (client != null) {
            client.setConnected(true);
            camera.registerIOTCListener(client);
        }
        if (!camera.isSessionConnected()) {
            camera.connect(uid);
        }
        camera.start(channel.ChannelIndex, channel.View_Account, channel.View_Password);
        return true;
    }

    /** Starts the video; listening also starts the camera's audio, speaking the talk-back. */
    public void startStream(boolean speaking, boolean listening) {
        camera.startShow(channel.ChannelIndex);
        if (listening) {
            camera.startListening(channel.ChannelIndex);
        }
        if (speaking) {
            camera.startSpeaking(channel.ChannelIndex);
        }
    }

    public void stopStream() {
        camera.stopShow(channel.ChannelIndex);
    }

    public void startAudio() {
        camera.startListening(channel.ChannelIndex);
    }

    public void stopAudio() {
        camera.stopListening(channel.ChannelIndex);
    }

    public void stopTalk() {
        camera.stopSpeaking(channel.ChannelIndex);
    }

    /** Stops the channel and stops listening to the camera. */
    public void disconnect() {
        if (client != null) {
            camera.unregisterIOTCListener(client);
        }
        camera.stop(channel.ChannelIndex);
    }

    /** Ends the session. */
    public void close() {
        camera.disconnect();
    }

    /** Starts the channel again on the open session. */
    public void restartSession() {
        camera.stop(channel.ChannelIndex);
        camera.start(channel.ChannelIndex, channel.View_Account, channel.View_Password);
    }

    /** The picture the camera sent last, or null. */
    public Bitmap captureBitmap() {
        return camera.Snapshot(channel.ChannelIndex);
    }

    public Camera getCamera() {
        return camera;
    }

    public DeviceInfo getChannel() {
        return channel;
    }

    public CameraEventHandler getClient() {
        return client;
    }

    /** The camera device; isOffline() tells whether it cannot be watched now. */
    public MyCamera getDevice() {
        return camera;
    }

    /** Gets the camera library ready before a camera with this UID is registered. */
    public void prepareStream(String uid, boolean init) {
        if (init) {
            init(null);
        }
    }

    /** Opens the session to a camera ahead of showing it, so its player starts faster. */
    public void registerCamera(String title, String uid, String account, String password) {
        camera = new MyCamera(title, uid, account, password);
        channel = new CameraDialogs().buildDeviceInfo(camera);
        connect(uid);
    }

    public void setLedEnabled(boolean enabled) {
        this.ledEnabled = enabled;
    }

    public void setOrientation(byte orientation) {
        this.orientation = orientation;
    }

    public void setInfrared(boolean enabled) {
        this.infrared = enabled;
    }

    /** Sends the LED, orientation and infrared settings together. */
    public void apply() {
        send(38402, ledEnabled ? 1 : 0);
        send(880, orientation);
        send(38406, infrared ? 1 : 0);
    }

    public void setAudio(int enabled) {
        send(38429, enabled);
    }

    public void setFps(int fps) {
        send(38434, fps);
    }

    private void send(int type, int value) {
        camera.sendIOCtrl(channel.ChannelIndex, type, AVIOCTRLDEFs.SMsgAVIoctrlSetValueReq.parseContent(channel.ChannelIndex, value));
    }
}
