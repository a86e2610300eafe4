/*
 * Runs the Wi-Fi connection step of camera setup for the ZOWEE and INTELBRAS_IC3 brands. connect
 * hands the SSID and password to the brand's connector, then arms a 31-second timeout and, for
 * ZOWEE only, a probe that polls every 10 seconds. Whichever finishes first (a successful probe, a
 * probe exception or the timeout) calls stopTimers, which tears down the brand's connection and
 * cancels both timers, and then reports through callback.onToggle. camera and callback are set by
 * connect and read from the timer threads, so connect must run before either task fires.
 */
package app.camera2;

import android.app.Activity;

import com.ellaren.domain.interactors.CameraBrand;
import com.ellaren.domain.model.Camera2;
import com.zowee.CameraConnector;
import com.zowee.CameraProbe;

import java.util.Timer;
import java.util.TimerTask;

import app.callback3.BindCallback;
import app.device.DeviceApi;
import app.device.DeviceCode;
import app.device.DeviceCodeParser;
import app.fragment2.BaseSetupFragment;
import app.contract.ActionListener;

public class CameraConnectionFragment extends BaseSetupFragment {
    /**
     * Created on the first ZOWEE poll and reused by later polls.
     */
    private CameraProbe zoweeClient;
    private Camera2 camera;

    protected Timer timeoutTimer;
    protected Timer pollTimer;

    ActionListener callback;

    private void startPolling() {
        pollTimer = new Timer();
        // First probe after 2000 ms, then every 10000 ms on the timer thread until stopTimers
        // cancels it; for other brands success stays false and the task does nothing.
        pollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    boolean success = false;
                    if (getDeviceType() == CameraBrand.ZOWEE) {
                        if (zoweeClient == null) {
                            zoweeClient = new CameraProbe();
                        }

                        success = zoweeClient.tryConnect(camera.getStreamName());
                    }

                    if (success) {
                        stopTimers();
                        callback.onToggle(true);
                    }
                } catch (Exception e) {
                    // Any exception from the probe ends polling and reports failure.
                    stopTimers();
                    callback.onToggle(false);
                }
            }
        }, 2000, 10000);
    }

    protected boolean stopTimers() {
        // The brand teardown runs on every call, even when no timer is active and false is
        // returned.
        if (getDeviceType() == CameraBrand.ZOWEE) {
            CameraConnector.stopSmartConnect();
            CameraConnector.stopIotcConnect();
        } else if (getDeviceType() == CameraBrand.INTELBRAS_IC3) {
            DeviceApi.release();
        }

        if (timeoutTimer == null && pollTimer == null) {
            return false;
        }

        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }

        if (pollTimer != null) {
            pollTimer.cancel();
        }

        timeoutTimer = null;
        pollTimer = null;

        return true;
    }

    public void connect(Activity activity, Camera2 target, ActionListener delegate) {
        camera = target;
        callback = delegate;

        if (getDeviceType() == CameraBrand.ZOWEE) {
            try {
                CameraConnector.startSmartConnect(
                        target.getWifiSSid(),
                        target.getWifiPassword()
                );
            } catch (UnsatisfiedLinkError ignored) {
                // Without the native smart-connect library the step stops at once, with no
                // polling, timeout or onStart.
                delegate.onStop();
                return;
            }

            startPolling();
        } else if (getDeviceType() == CameraBrand.INTELBRAS_IC3) {
            DeviceCode info = DeviceCodeParser.parse(target.getStreamName());
            if (info == null) {
                delegate.onStop();
                return;
            }

            // This brand gets no polling; its result comes only from the timeout task.
            DeviceApi.bindDevice(
                    activity,
                    info.getCode(),
                    target.getWifiSSid(),
                    target.getWifiPassword(),
                    new BindCallback() {
                        @Override
                        public void onUnavailable() {
                        }
                    }
            );
        }

        startTimeout();
        delegate.onStart();
    }

    public void startTimeout() {
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // If the host activity is gone, the timers stop with no callback.
                if (getActivity() == null || getActivity().isFinishing()) {
                    stopTimers();
                    return;
                }

                stopTimers();
                // At the timeout INTELBRAS_IC3 is reported as connected (true); ZOWEE and any
                // other brand as failed (false).
                if (getDeviceType() == CameraBrand.ZOWEE) {
                    CameraConnector.stopSmartConnect();
                    CameraConnector.stopIotcConnect();
                } else if (getDeviceType() == CameraBrand.INTELBRAS_IC3) {
                    DeviceApi.release();
                    callback.onToggle(true);
                    return;
                }

                callback.onToggle(false);
            }
        }, 31 * 1000); // 31 seconds.
    }
}
