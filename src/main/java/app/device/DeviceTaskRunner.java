/*
 * Runs a device lookup on a background thread and turns each outcome into a lifecycle event; it
 * also adds a camera whose stream name holds a device label. start creates a new thread on each
 * call and keeps it in worker, and cancel interrupts that thread and clears the field.
 */
package app.device;

import android.app.Activity;

import app.callback.LifecycleCallback;
import app.callback3.CameraActionCallback;
import app.callback3.DeviceCallback;

import com.ellaren.domain.model.Camera2;

public class DeviceTaskRunner {
    public Thread worker = null;

    /**
     * Returns true only if a thread was stored and not already flagged as interrupted. An
     * interrupt only sets a flag unless the running call reacts to it, so a lifecycle event may
     * still arrive afterwards.
     */
    public boolean cancel() {
        boolean isCanceled = false;
        if (worker != null && !worker.isInterrupted()) {
            worker.interrupt();
            isCanceled = true;
        }

        worker = null;
        return isCanceled;
    }

    /**
     * Each call starts a fresh thread and replaces worker, so cancel reaches only the most recent
     * one.
     */
    public void start(final DeviceCode code, final LifecycleCallback lifecycle) {
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                // Every lifecycle method below is called on this worker thread, not the main
                // thread.
                DeviceApi.handleDeviceCall(code.getCode(), new DeviceCallback() {
                    @Override
                    public void onError120023Or120029() {
                        lifecycle.onStart();
                    }

                    @Override
                    public void onFailure() {
                        lifecycle.onDestroy();
                    }

                    @Override
                    public void onError120022Or120024() {
                        lifecycle.onPause();
                    }

                    // 120021 and 120020 both report onFocusChanged(true), while plain success
                    // reports onFocusChanged(false).
                    @Override
                    public void onError120021() {
                        lifecycle.onFocusChanged(true);
                    }

                    @Override
                    public void onError120002() {
                        lifecycle.onResume();
                    }

                    @Override
                    public void onSuccess() {
                        lifecycle.onFocusChanged(false);
                    }

                    @Override
                    public void onError120020() {
                        lifecycle.onFocusChanged(true);
                    }
                });
            }
        });
        worker.start();
    }

    /**
     * The camera's stream name is parsed as a device label; if it doesn't parse, no callback
     * method is called at all.
     */
    public void addDeviceFromQr(Activity context, Camera2 cam, final CameraActionCallback callback) {
        DeviceCode deviceCode = DeviceCodeParser.parse(cam.getStreamName());

        if (deviceCode != null) {
            DeviceApi.addDeviceSafe(context, deviceCode.getCode(), deviceCode.getKey(), new CameraActionCallback() {
                @Override
                public void onSuccess(Camera2 data) {
                    // Passes on the original camera, because the add request reports success with
                    // null data.
                    callback.onSuccess(cam);
                }

                @Override
                public void onError() {
                    callback.onError();
                }

                @Override
                public void onDeviceOffline() {
                    callback.onDeviceOffline();
                }
            });
        }
    }
}
