/*
 * Registers a camera by UID: startRegistration validates the UID, stores it on the camera and asks
 * the server through CameraAccess whether the camera already has an owner. With no owner, a brand
 * client (CameraProbe or DeviceTaskRunner) is started with registrationListener and the device
 * password is fetched. Client and server events are posted to the UI thread, where updateStateView
 * and setRegistrationState drive the progress view, toasts and the listener's controls.
 * registrationState guards re-entry, WAITING blocking a second start and RELEASED short-circuiting
 * to success, while cancelled, set by cancelRegistration, silences every later event.
 */
package app.camera2;

import android.view.View;
import android.widget.Toast;

import com.ellaren.core.view.Utils;
import com.ellaren.domain.interactors.CameraBrand;
import com.ellaren.domain.model.Camera2;
import com.ellaren.global.R;
import com.ellaren.ui.activity.ConfigureSmartCamActivity;
import com.zowee.CameraProbe;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import app.api.CameraApi;
import app.callback.LifecycleCallback;
import app.device.DeviceCode;
import app.device.DeviceCodeParser;
import app.device.DeviceTaskRunner;
import app.fragment2.BaseSetupFragment;
import app.tasks.CameraAccess;
import app.contract.CameraContract;
import app.contract.EnabledListener;
import app.contract.RequestStatus;
import app.contract.SuccessListener;

public class CameraRegistrationFragment extends BaseSetupFragment {
    private CameraProbe zoweeClient;
    private DeviceTaskRunner intelbrasClient;
    private Camera2 camera;
    /**
     * Raw value last passed to applyUid, stored even when it fails validation.
     */
    private String uid = "";
    /**
     * Set by cancelRegistration and reset by startRegistration; while true every registration and
     * sign-in event returns early.
     */
    private boolean cancelled;
    private View progressView;

    protected EnabledListener callback;

    /**
     * Starts DENIED; WAITING marks an owner check in flight and RELEASED a finished registration.
     */
    protected RequestStatus registrationState = RequestStatus.DENIED;
    /**
     * Filled by applyUid for INTELBRAS_IC3 and handed to DeviceTaskRunner.start in onNoOwner.
     */
    protected DeviceCode intelbrasInfo;
    protected boolean busy = false;

    protected String registeredUid = "";
    protected boolean uidBlocked = false;

    private void markUidLocally(String value) {
        // True only when value equals registeredUid, e.g. both "ABC"; a null registeredUid never
        // blocks.
        uidBlocked = registeredUid != null && registeredUid.equals(value);
        busy = false;
        if (!Utils.activityIsActive(getActivity())) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A fresh Timer clears the block after 20000 ms and cancels itself, so each
                    // call gets its own timer thread; with no active activity this method
                    // schedules no clearing.
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            uidBlocked = false;
                            timer.cancel();
                        }
                    }, 20000);
                } catch (Exception ignored) {}
            }
        });
    }

    /**
     * Receives the brand client's events; each handler returns early once cancelled is set, so
     * nothing reaches the view after a cancel.
     */
    private LifecycleCallback registrationListener = new LifecycleCallback() {
        @Override
        public void onStart() {
            if (cancelled) {
                return;
            }
            // Wi-Fi still has to be configured here; only onFocusChanged passes a true flag.
            applyStateOnUi(RequestStatus.RELEASED, false);
        }

        @Override
        public void onStop() {
            if (cancelled) {
                return;
            }
            cancelRegistration();
        }

        @Override
        public void onPause() {
            if (cancelled) {
                return;
            }
            // This event shows the INTELBRAS_IC3 registration error and onResume the ZOWEE one;
            // both go through showErrorOnUi, which sets DENIED.
            showErrorOnUi(R.string.registered_camera_intelbras);
        }

        @Override
        public void onResume() {
            if (cancelled) {
                return;
            }
            showErrorOnUi(R.string.failed_to_register_zowee);
        }

        @Override
        public void onFocusChanged(boolean value) {
            if (cancelled) {
                return;
            }
            applyStateOnUi(RequestStatus.RELEASED, value);
        }

        @Override
        public void onDestroy() {
            if (cancelled) {
                return;
            }
            onRegistrationFailed(RequestStatus.DENIED);
        }
    };

    /**
     * Updates the view and reports the failure before cancelling, and that cancel sets cancelled,
     * which silences further registration events.
     */
    private void onRegistrationFailed(final RequestStatus status) {
        // With no active activity nothing runs, not even the cancel, so cancelled stays false.
        if (!Utils.activityIsActive(getActivity())) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateStateView(status, 0);
                if (listener != null) {
                    listener.onRegistrationFailed();
                }

                cancelRegistration();
            }
        });
    }

    private void fetchOwner() {
        CameraAccess client = new CameraAccess(getActivity(), camera);
        client.fetchP2pPass(new SuccessListener() {
            @Override
            public void onSuccess(String value) {
                // A null password falls back to "admin", as does any non-unauthorized error below.
                camera.setDevicePassword(value == null ? "admin": value);
            }

            @Override
            public void onError(Object error) {
                // Unauthorized errors go to the listener and leave the device password unchanged.
                if (Utils.isUnauthorized(error)) {
                    listener.onUnauthorized();
                    return;
                }

                camera.setDevicePassword("admin");
            }
        });
    }

    private void applyStateOnUi(final RequestStatus status, final boolean enabled) {
        if (!Utils.activityIsActive(getActivity())) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Message id 0 shows no toast; the listener then gets the flag and is told the
                // step is done.
                updateStateView(status, 0);
                if (listener != null) {
                    listener.setWifiAlreadyConfigured(enabled);
                    listener.onStepDone();
                }
            }
        });
    }

    private void showErrorOnUi(final Object error) {
        if (!Utils.activityIsActive(getActivity())) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressView.setVisibility(View.GONE);
                setRegistrationState(RequestStatus.DENIED);

                if (callback != null) {
                    callback.onEnabledChanged(false);
                }

                // The raw uid field is marked, not the upper-cased stream name.
                markUidLocally(uid);
                // An Integer is taken as a string resource id and a String as literal text; any
                // other object shows no toast.
                if (error instanceof Integer) {
                    Toast.makeText(getContext(), (int) error, Toast.LENGTH_LONG).show();
                    return;
                }

                if (!(error instanceof String)) {
                    return;
                }
                Toast.makeText(getContext(), (String) error, Toast.LENGTH_LONG).show();
            }
        });
    }

    private boolean applyUid(String value) {
        uid = value;
        if (camera == null) {
            return false;
        }

        if (getDeviceType() == CameraBrand.ZOWEE) {
            if (!CameraApi.isValidCameraUid(value)) {
                return false;
            }

            // Locale.ROOT keeps upper-casing independent of the device language, e.g. "ab12cd"
            // becomes "AB12CD".
            camera.setStreamName(value.toUpperCase(Locale.ROOT));
            return true;
        }

        if (getDeviceType() == CameraBrand.INTELBRAS_IC3) {
            // The parsed code is kept for start when the owner check succeeds.
            intelbrasInfo = DeviceCodeParser.parse(value);
            // A failed parse rejects the UID; otherwise only CRLF pairs are replaced below, so
            // "A\r\nB" becomes "A_B" while a lone "\n" is kept.
            if (intelbrasInfo == null) {
                return false;
            }

            // Line breaks in the code are stored as underscores.
            camera.setStreamName(value.replaceAll("\r\n", "_"));
            return true;
        }

        // Any other brand is rejected.
        return false;
    }

    protected void setRegistrationState(RequestStatus value) {
        // Without a listener the state itself is not updated either, so registrationState keeps
        // its old value.
        if (listener == null) {
            return;
        }

        registrationState = value;
        // WAITING hides the controls; every other state shows them.
        if (value.equals(RequestStatus.WAITING)) {
            listener.hideControls();
            return;
        }

        listener.showControls();
    }

    protected boolean cancelRegistration() {
        // Set before stopping so any later event from the clients is ignored.
        cancelled = true;
        // ZOWEE takes precedence; the result is what the client's stop reports, and false when no
        // client was started. Clients are not cleared, so a later cancel reaches the same client
        // again.
        if (zoweeClient != null) {
            updateStateView(RequestStatus.DENIED, 0);
            return zoweeClient.stopAll();
        }

        if (intelbrasClient != null) {
            updateStateView(RequestStatus.DENIED, 0);
            return intelbrasClient.cancel();
        }

        return false;
    }

    protected void setStateOnUi(final RequestStatus state, final int messageId) {
        if (!Utils.activityIsActive(getActivity())) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateStateView(state, messageId);
            }
        });
    }

    protected void updateStateView(RequestStatus state, int messageId) {
        // Touches views and casts the host to ConfigureSmartCamActivity, so it must run on the UI
        // thread inside that activity; setStateOnUi and the other UI helpers post it there.
        progressView.setVisibility(View.GONE);
        ((ConfigureSmartCamActivity) getActivity()).dismissLoadingDialog();

        setRegistrationState(state);
        if (messageId == 0) {
            return;
        }

        Toast.makeText(getContext(), messageId, Toast.LENGTH_SHORT).show();
    }

    protected boolean startRegistration(final String uid, View view, final EnabledListener callback) {
        this.progressView = view;
        this.callback = callback;

        // Requires listener to be set; cancelled is reset so events of this new attempt are
        // handled.
        camera = listener.getCamera();
        cancelled = false;
        final boolean applied = applyUid(uid);
        // An invalid UID ends the attempt with DENIED and an invalid-UID toast, without contacting
        // the server.
        if (!applied) {
            setRegistrationState(RequestStatus.DENIED);
            showErrorOnUi(R.string.easycam_uid_invalid);
            return false;
        }

        // RELEASED returns success and WAITING returns false, so a repeated start while a check is
        // in flight begins nothing new.
        if (registrationState.equals(RequestStatus.RELEASED)) {
            return true;
        }

        if (registrationState.equals(RequestStatus.WAITING)) {
            return false;
        }

        setRegistrationState(RequestStatus.WAITING);

        // Inside these handlers uid and callback are the method parameters, which shadow the
        // fields; uid here is the raw argument, not the upper-cased stream name.
        CameraContract signInListener = new CameraContract() {
            @Override
            public void onError() {
                if (cancelled) {
                    return;
                }

                if (callback != null) {
                    callback.onEnabledChanged(false);
                }
                // onError is the server error path: the callback is disabled and the state
                // goes to DENIED.
                setStateOnUi(RequestStatus.DENIED, R.string.server_error);
            }

            @Override
            public void onUnauthorized() {
                if (cancelled) {
                    return;
                }

                if (listener == null) {
                    return;
                }

                listener.onUnauthorized();
            }

            @Override
            public void onNoOwner() {
                if (cancelled) {
                    return;
                }

                // An inactive activity stops here before any client is created.
                if (!Utils.activityIsActive(getActivity())) {
                    return;
                }

                markUidLocally(uid);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressView.setVisibility(View.VISIBLE);
                    }
                });

                // Zowee
                if (getDeviceType() == CameraBrand.ZOWEE) {
                    // Each no-owner result replaces the earlier client reference; both clients
                    // report to registrationListener.
                    zoweeClient = new CameraProbe();
                    zoweeClient.connectWithTimeout(uid, registrationListener);
                } else if (getDeviceType() == CameraBrand.INTELBRAS_IC3) {
                    // Intelbras
                    intelbrasClient = new DeviceTaskRunner();
                    intelbrasClient.start(intelbrasInfo, registrationListener);
                }

                // Called right after the client is started, without waiting for its events.
                fetchOwner();
            }

            @Override
            public void onAlreadyOwned(final String name) {
                if (cancelled) {
                    return;
                }

                showErrorOnUi(getActivity().getResources().getString(R.string.registered_camera, name));
            }
        };

        CameraAccess client = new CameraAccess(getActivity(), camera);
        client.checkOwnerExists(signInListener);
        // True only if the state is already RELEASED when checkOwnerExists returns; otherwise the
        // outcome arrives later through the listeners.
        return registrationState.equals(RequestStatus.RELEASED);
    }
}
