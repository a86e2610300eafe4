/*
 * Receives IOTC camera callbacks for one camera and channel, packs each event into a Bundle and
 * turns its numeric code into a typed call on a CameraListener. Each receive method first checks
 * that the callback came from the bound camera, and channel and frame callbacks also check the
 * channel index. The bundle then goes either through a Handler on the constructing thread's Looper
 * or straight to dispatchMessage, as chosen in the constructor. dispatchMessage drops every event
 * while connected is false and reads payload fields at fixed byte offsets. It also tracks a
 * streaming flag, which frames set and ready, failure and stop events clear.
 */
package app.camera;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.DeviceInfo;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.MyCamera;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.St_SInfo;

public class CameraEventHandler implements IRegisterIOTCListener {
    /**
     * Callbacks are matched against this camera by object reference, not by UID.
     */
    private MyCamera camera;
    /**
     * Supplies the UID and channel index copied into each bundle; its ChannelIndex also filters
     * channel and frame callbacks.
     */
    private DeviceInfo deviceInfo;
    private CameraListener listener;
    /**
     * True from the first frame event until a ready, failure or stop event, and handed to
     * onStreamStopped as the state before the stop.
     */
    private boolean streaming;
    /**
     * Cleared when the player stops retrying this camera; events are then dropped until it is set
     * again.
     */
    private boolean connected = true;
    /**
     * Null when the constructor's useMainLoop flag is true; events are then dispatched
     * synchronously on whichever thread invoked the receive method.
     */
    private Handler handler;
    private Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Returning false lets the Handler also run its own handleMessage, which does nothing
            // for a plain Handler.
            dispatchMessage(msg.what, msg.getData());
            return false;
        }
    };

    /**
     * Callbacks run on the Looper thread that built the handler, or on the caller's thread when
     * there is no handler; byte-array arguments are null when the event carried no payload.
     */
    public interface CameraListener {
        void onStreamReady();
        void onStreamStarted();
        void onStreamFailed();
        void onStreamStopped(boolean wasStreaming);
        void onTimeout();
        void onAudioData(byte[] data);
        void onSessionState(int infoNumber);
        void onSessionLost();
        void onLogData(byte[] data);
        void onMotionEvent(byte[] data);
        void onDeviceInfo(byte[] data);
        void onSensorValue(int value);
        void onAlarmStatusChanged(boolean enabled);
        void onMotionStatusChanged(boolean enabled);
        void onDetectionEnabled(boolean enabled);
        void onPasswordChecked(boolean correct);
        void onBrightnessChanged(int value);
        void onVideoQualityChanged(int quality);
    }

    /**
     * Binds no camera, device info or listener, and the handler stays null, so any dispatch would
     * run on the caller's thread.
     */
    public CameraEventHandler() {
    }

    public CameraEventHandler(MyCamera camera, DeviceInfo deviceInfo, CameraListener listener,
                              boolean useMainLoop) {
        this.camera = camera;
        this.deviceInfo = deviceInfo;
        this.listener = listener;
        // new Handler(callback) binds to the current thread's Looper, so with useMainLoop false
        // the constructor must run on a thread that has one, and events are then delivered there
        // in posting order.
        handler = useMainLoop ? null : new Handler(messageCallback);
    }

    // Routes an IOTC event code and its payload to the listener.
    private void dispatchMessage(int what, Bundle bundle) {
        // The check runs at delivery time, so messages already queued on the handler are also
        // dropped once connected is cleared.
        if (!connected) {
            return;
        }
        bundle.getInt("avChannel");
        String uid = bundle.getString("uid");
        bundle.getInt("channelIndex");
        byte[] data = bundle.getByteArray("data");

        // Absent keys read as 0 or null. receiveFrameData() puts only avChannel, so for code 99 uid
        // and data are null and msid is 0.
        int avIndex = bundle.getInt("msid");
        St_SInfo info = new St_SInfo();
        IOTCAPIs.IOTC_Session_Check(avIndex, info);

        // Codes not listed fall to default and are ignored; the null checks on listener let the
        // streaming flag stay current even with no listener attached.
        switch (what) {
            case 1:
                streaming = false;
                if (listener != null) {
                    listener.onStreamReady();
                }
                break;
            case 2:
                streaming = false;
                if (listener != null) {
                    listener.onStreamFailed();
                }
                break;
            case 3:
            case 4:
            case 6:
            case 8:
            case -20016:
            case -20015:
                if (listener != null) {
                    // The listener sees the flag before it is cleared, so it can tell a stop
                    // during playback from a stop before any frame arrived.
                    listener.onStreamStopped(streaming);
                }
                streaming = false;
                break;
            case 5:
                if (listener != null) {
                    listener.onTimeout();
                }
                break;
            // receiveFrameData() raises this for every frame, so onStreamStarted fires once per frame,
            // not once per stream.
            case 99:
                streaming = true;
                if (listener != null) {
                    listener.onStreamStarted();
                }
                break;
            case 807:
                // The session number is a little-endian int at byte offset 4; with no payload the
                // listener gets -1.
                int sessionNumber = -1;
                if (data != null) {
                    sessionNumber = Packet.byteArrayToInt_Little(data, 4);
                }
                if (listener != null) {
                    listener.onSessionState(sessionNumber);
                }
                break;
            case 817:
                if (listener != null) {
                    // The listener gets the raw payload, possibly null, before any field is read
                    // from it.
                    listener.onDeviceInfo(data);
                }
                if (data != null) {
                    int versionValue = Packet.byteArrayToInt_Little(data, 32);
                    int totalDisk = Packet.byteArrayToInt_Little(data, 40);
                    int freeDisk = Packet.byteArrayToInt_Little(data, 44);
                    String versionString = formatIp(versionValue);
                    new StringBuffer()
                        .append("Camera information: UID - ").append(uid).append("- * - ")
                        .append("Camera Version: ").append(versionString).append(" - * - ")
                        .append("Total Disk: ").append(totalDisk).append(" - * - ")
                        .append("Free Disk: ").append(freeDisk);
                }
                break;
            case 819:
                // True only when the first payload byte is 0; a null payload reports false.
                boolean alarmState = data != null && data[0] == 0;
                if (listener != null) {
                    listener.onAlarmStatusChanged(alarmState);
                }
                break;
            case 883:
                // Reads byte 4 of the payload and falls back to 0 when the payload is null or 4
                // bytes or shorter; the byte is sign-extended to int, so 0xFF arrives as -1.
                byte quality = 0;
                if (data != null && data.length > 4) {
                    quality = data[4];
                }
                if (listener != null) {
                    listener.onVideoQualityChanged(quality);
                }
                break;
            case 897:
                if (listener != null) {
                    listener.onMotionEvent(data);
                }
                break;
            case 20012:
                if (listener != null) {
                    listener.onSessionLost();
                }
                break;
            case 38401:
                // True only when byte 4 equals 1; any other value, a null payload or one of 4
                // bytes or fewer gives false. Codes 38405 and 38428 apply the same rule.
                boolean motionOn = data != null && data.length > 4 && data[4] == 1;
                if (listener != null) {
                    listener.onMotionStatusChanged(motionOn);
                }
                break;
            case 38405:
                boolean detectionOn = data != null && data.length > 4 && data[4] == 1;
                if (listener != null) {
                    listener.onDetectionEnabled(detectionOn);
                }
                break;
            case 38424:
                if (listener != null) {
                    listener.onAudioData(data);
                }
                break;
            case 38425:
                byte sensorValue = 0;
                if (data != null && data.length > 4) {
                    sensorValue = data[4];
                }
                if (listener != null) {
                    listener.onSensorValue(sensorValue);
                }
                break;
            case 38426:
                if (listener != null) {
                    listener.onLogData(data);
                }
                break;
            case 38428:
                boolean pwdCorrect = data != null && data.length > 4 && data[4] == 1;
                if (listener != null) {
                    listener.onPasswordChecked(pwdCorrect);
                }
                break;
            case 38433:
                // Unlike the other byte-4 readers, this one falls back to 15 rather than 0 when
                // byte 4 is absent.
                byte brightness = 15;
                if (data != null && data.length > 4) {
                    brightness = data[4];
                }
                if (listener != null) {
                    listener.onBrightnessChanged(brightness);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int what) {
        // Callbacks from other cameras or other channels are dropped.
        if (this.camera == camera && avChannel == deviceInfo.ChannelIndex) {
            Bundle bundle = new Bundle();
            bundle.putInt("avChannel", avChannel);
            bundle.putString("uid", deviceInfo.UID);
            bundle.putInt("channelIndex", deviceInfo.ChannelIndex);
            // msid is read from the camera when the callback fires, not when the queued message is
            // handled.
            bundle.putInt("msid", this.camera.getMSID());
            if (handler != null) {
                // The bundle travels in the Message's data, and messageCallback reads it back with
                // getData before dispatching.
                Message message = handler.obtainMessage();
                message.what = what;
                message.setData(bundle);
                handler.sendMessage(message);
            } else {
                dispatchMessage(what, bundle);
            }
        }
    }

    /**
     * Frame statistics are ignored; nothing reaches the listener.
     */
    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
                  int frameRate, int onlineNumber,
                  int frameCount, int incompleteFrameCount) {
    }

    @Override
    public void receiveSessionInfo(Camera camera, int what) {
        // Only the camera is checked here; the bundle has no avChannel or payload, so
        // dispatchMessage reads avChannel as 0 and data as null.
        if (this.camera == camera) {
            Bundle bundle = new Bundle();
            bundle.putString("uid", deviceInfo.UID);
            bundle.putInt("channelIndex", deviceInfo.ChannelIndex);
            bundle.putInt("msid", this.camera.getMSID());
            if (handler != null) {
                Message message = handler.obtainMessage();
                message.what = what;
                message.setData(bundle);
                handler.sendMessage(message);
            } else {
                dispatchMessage(what, bundle);
            }
        }
    }

    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int what, byte[] data) {
        // No channel filter: IO-control replies from any channel of the bound camera are forwarded
        // with their payload.
        if (this.camera == camera) {
            Bundle bundle = new Bundle();
            bundle.putInt("avChannel", avChannel);
            bundle.putByteArray("data", data);
            bundle.putString("uid", deviceInfo.UID);
            bundle.putInt("channelIndex", deviceInfo.ChannelIndex);
            bundle.putInt("msid", this.camera.getMSID());
            if (handler != null) {
                Message message = handler.obtainMessage();
                message.what = what;
                message.setData(bundle);
                handler.sendMessage(message);
            } else {
                dispatchMessage(what, bundle);
            }
        }
    }

    @Override
    public void receiveFrameData(Camera camera, int avChannel, Bitmap bitmap) {
        // The bitmap is not forwarded; each matching frame becomes one code-99 event that carries
        // only the channel.
        if (this.camera == camera && avChannel == deviceInfo.ChannelIndex) {
            Bundle bundle = new Bundle();
            bundle.putInt("avChannel", avChannel);
            if (handler != null) {
                Message message = handler.obtainMessage();
                message.what = 99;
                message.setData(bundle);
                handler.sendMessage(message);
            } else {
                dispatchMessage(99, bundle);
            }
        }
    }

    /**
     * Setting false silences the listener while the camera keeps calling in; setting true resumes
     * delivery of later events.
     */
    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public String formatIp(int ip) {
        byte[] bytes = new byte[4];
        StringBuffer buffer = new StringBuffer();
        bytes[3] = (byte) ip;
        bytes[2] = (byte) (ip >>> 8);
        bytes[1] = (byte) (ip >>> 16);
        bytes[0] = (byte) (ip >>> 24);
        // & 255 undoes the sign extension of each byte, so 0xC0 prints as 192 rather than -64.
        buffer.append(bytes[0] & 255).append('.');
        buffer.append(bytes[1] & 255).append('.');
        buffer.append(bytes[2] & 255).append('.');
        buffer.append(bytes[3] & 255);
        return buffer.toString();
    }
}
