package com.zowee;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.ellaren.domain.interactors.CameraBrand;
import com.ellaren.domain.model.Camera2;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.MyCamera;
import com.tutk.IOTC.Packet;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.callback.LifecycleCallback;
import app.callback3.CameraActionCallback;

/**
 * The app's connection probe for its ZOWEE cameras, over the TUTK SDK: it connects to the UID
 * and logs in with the camera's password as CameraPlayer does (Camera connect, start). Answers
 * to the asynchronous calls come later on the main looper.
 */
public class CameraProbe {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private boolean stopped;

    /**
     * One connection to a UID and, with a password, its login. answered gets the session state
     * when no login is asked or the device is not reached (1 reached, 4 unknown device, 8 offline),
     * else the channel state (2 logged in, 5 wrong password).
     */
    private abstract static class Login implements IRegisterIOTCListener {
        final MyCamera device;
        private final boolean login;

        Login(String uid, String account, String password) {
            if (!Camera.isInit()) {
                Camera.init();
            }
            login = password != null;
            device = new MyCamera(uid, uid, account, password);
            device.registerIOTCListener(this);
            device.connect(uid);
            if (login) {
                device.start(0, account, password);
            }
        }

        abstract void answered(int state);

        void close() {
            device.unregisterIOTCListener(this);
            device.disconnect();
        }

        @Override
        public void receiveSessionInfo(Camera c, int state) {
            if (state != 1 || !login) {
                answered(state);
            }
        }

        @Override
        public void receiveChannelInfo(Camera c, int channel, int state) {
            answered(state);
        }

        @Override
        public void receiveFrameInfo(Camera c, int channel, long bitRate, int frameRate, int onlineNumber, int frameCount, int incompleteFrameCount) {
        }

        @Override
        public void receiveIOCtrlData(Camera c, int channel, int type, byte[] data) {
        }

        @Override
        public void receiveFrameData(Camera c, int channel, Bitmap bitmap) {
        }
    }

    /** True when the device with this UID is reached (waits up to 10 s for the SDK's answer). */
    public boolean tryConnect(String uid) {
        final int[] state = new int[1];
        final CountDownLatch answer = new CountDownLatch(1);
        new Login(uid, null, null) {
            @Override
            void answered(int sessionState) {
                close();
                state[0] = sessionState;
                answer.countDown();
            }
        };
        try {
            answer.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            return false;
        }
        return !stopped && state[0] == 1;
    }

    /** Stops every probe; true when one was running. */
    public boolean stopAll() {
        boolean wasRunning = !stopped;
        stopped = true;
        return wasRunning;
    }

    /**
     * Registration check of a UID: a device that is reached is already on a network
     * (onFocusChanged(true), no Wi-Fi pairing needed); any other is still to be paired (onStart).
     * Nothing once stopped.
     */
    public void connectWithTimeout(final String uid, final LifecycleCallback callback) {
        new Login(uid, null, null) {
            @Override
            void answered(int state) {
                close();
                if (stopped) {
                    return;
                }
                if (state == 1) {
                    callback.onFocusChanged(true);
                } else {
                    callback.onStart();
                }
            }
        };
    }

    /**
     * Logs in to the camera with its login and password: onSuccess(camera), onError() for a wrong
     * password, onDeviceOffline() when the device is not reached.
     */
    public void verifyCredentials(final Camera2 camera, final CameraActionCallback callback) {
        new Login(camera.getStreamName(), camera.getDeviceLogin(), camera.getDevicePassword()) {
            @Override
            void answered(int state) {
                close();
                if (state == 2) {
                    callback.onSuccess(camera);
                } else if (state == 5) {
                    callback.onError();
                } else {
                    callback.onDeviceOffline();
                }
            }
        };
    }

    /**
     * Logs in to a ZOWEE camera with its old password and sets the camera's password (the one the
     * server gave) on the device (IOCTRL 842, answered by 843 with result 0). Cameras of other
     * makers have no TUTK device: onSuccess at once.
     */
    public void connectPlayer(final Camera2 camera, final String oldPassword, final CameraActionCallback callback) {
        if (!CameraBrand.ZOWEE.toString().equals(camera.getFactory())) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(camera);
                }
            });
            return;
        }
        new Login(camera.getStreamName(), camera.getDeviceLogin(), oldPassword) {
            @Override
            void answered(int state) {
                if (state == 2) {
                    device.sendIOCtrl(0, 842, AVIOCTRLDEFs.SMsgAVIoctrlSetPasswdReq.parseContent(oldPassword, camera.getDevicePassword()));
                    return;
                }
                close();
                if (state == 5) {
                    callback.onError();
                } else {
                    callback.onDeviceOffline();
                }
            }

            @Override
            public void receiveIOCtrlData(Camera c, int channel, int type, byte[] data) {
                if (type != 843) {
                    return;
                }
                close();
                if (Packet.byteArrayToInt_Little(data, 0) == 0) {
                    callback.onSuccess(camera);
                } else {
                    callback.onError();
                }
            }
        };
    }
}
