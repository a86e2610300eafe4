/*
 * Implements a wizard step that takes the phone's current Wi-Fi SSID and a typed password and
 * sends them to the camera through the inherited connect. configState tracks the step: it is
 * DENIED at first and after a failure or an edit, WAITING while connect runs (controls hidden),
 * and RELEASED after success. On Android versions newer than O the SSID is read only once location
 * access is confirmed, through checkLocationAccess, the permission dialogs and
 * onRequestPermissionsResult. Results from connect and from the timers change the views through
 * runOnUiThread. onCreateView binds every view that onActivityCreated, applyState and the
 * callbacks use later.
 */
package app.fragment2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

import com.ellaren.core.view.Utils;
import com.ellaren.domain.model.Camera2;
import com.ellaren.domain.model.Whitelabel;
import com.ellaren.global.R;
import com.ellaren.ui.activity.ConfigureSmartCamActivity;
import com.ellaren.utils.DialogHelper;
import com.ellaren.utils.NetworkUtils;
import com.ellaren.utils.WhiteLabelUtils;
import com.google.android.material.textfield.TextInputLayout;

import app.camera2.CameraConnectionFragment;
import app.contract.ActionListener;
import app.contract.RequestStatus;
import app.contract.ToggleContract;
import app.data.access.ProfileRepository;

public class EasycamWifiFragment extends CameraConnectionFragment implements ToggleContract {

    private AppCompatEditText passwordEdit;
    private TextInputLayout passwordLayout;
    private RelativeLayout waitingLayout;
    private LinearLayout haveConfigLayout;
    private LinearLayout configLayout;
    private TextView errorText;
    private TextView ssidText;

    /**
     * The listener's camera, stored when applyState writes the credentials onto it.
     */
    private Camera2 camera;
    /**
     * Holds the SSID with its quotes removed. It stays empty until an SSID is found, and
     * applyState refuses to continue while it is empty.
     */
    private String ssid = "";
    private String password = "";
    /**
     * DENIED, WAITING or RELEASED. It is written only through applyConfigState, which skips the
     * write when listener is null.
     */
    private RequestStatus configState = RequestStatus.DENIED;

    /**
     * With no listener the state is not even recorded. WAITING hides the controls; every other
     * state calls showControls.
     */
    private void applyConfigState(RequestStatus state) {
        if (listener == null) return;
        this.configState = state;

        if (state.equals(RequestStatus.WAITING))
            listener.hideControls();
        else
            listener.showControls();
    }

    /**
     * Tints the password visibility toggle with the white-label primary colour.
     */
    private void applyPasswordTint() {
        try {
            Whitelabel whitelabel = ProfileRepository.getProfile(getContext());
            // Without a white-label colour the default tint is kept. Any exception leaves the
            // default tint.
            if (!Utils.hasWhiteLabelColor(whitelabel)) return;
            int tintColor = 0;
            if (Utils.hasWhiteLabelColor(whitelabel)) {
                tintColor = Utils.parserColor(whitelabel.getMobileColorPrimary());
                Utils.isDarkColor(tintColor);
            }

            // Each state spec is paired with the same colour, so the toggle keeps one tint
            // whatever its state.
            int[][] states = new int[][]{
                    new int[]{android.R.attr.state_enabled}, // enabled
                    new int[]{-android.R.attr.state_enabled}, // disabled
                    new int[]{-android.R.attr.state_checked}, // unchecked
                    new int[]{android.R.attr.state_pressed}  // pressed
            };

            int[] colors = new int[]{
                    tintColor, tintColor, tintColor, tintColor
            };

            ColorStateList tintStateList = new ColorStateList(states, colors);

            passwordLayout.setPasswordVisibilityToggleTintList(tintStateList);
        } catch (Exception ignored) {
        }
    }

    /**
     * Reads the SSID on the UI thread. It uses WifiManager when Wi-Fi is enabled, otherwise the
     * extra info of the network returned by NetworkUtils.
     */
    private void loadWifiSsid() {
        if (!Utils.activityIsActive(getActivity())) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String name = "";

                WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wifiManager != null && wifiManager.isWifiEnabled()) {
                    WifiInfo info = wifiManager.getConnectionInfo();
                    if (info != null && info.getSSID() != null) {
                        name = info.getSSID();
                    }

                } else {
                    NetworkInfo info = NetworkUtils.getNetworkInfo(getActivity());
                    if (info != null && info.getExtraInfo() != null) {
                        name = info.getExtraInfo();
                    }
                }

                if (!name.isEmpty()) {
                    // Android reports the SSID wrapped in double quotes, so a raw value of "Home"
                    // with its quotes is stored as Home.
                    ssid = name.replaceAll("\"", "");
                    ssidText.setText(getActivity().getResources().getString(R.string.easycam_wifi, ssid));
                } else {
                    // An unknown name updates only the label. ssid keeps any value found earlier.
                    ssidText.setText(getActivity().getResources().getString(R.string.easycam_wifi, "UNKNOWN"));
                }
            }
        });
    }

    /**
     * Success moves to RELEASED and reports onWifiConfigured. Once RELEASED, later failure reports
     * such as onStop are ignored and cannot undo the success.
     */
    private void onConfigFinished(boolean success) {
        if (!Utils.activityIsActive(getActivity())) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The waiting view is hidden on both success and failure.
                waitingLayout.setVisibility(View.GONE);
                if (success) {
                    applyConfigState(RequestStatus.RELEASED);
                    if (listener != null) {
                        listener.onWifiConfigured();
                    }
                } else if (!configState.equals(RequestStatus.RELEASED)) {
                    applyConfigState(RequestStatus.DENIED);
                    // On failure the general error text is shown and any password field error is
                    // cleared, so only one error is visible.
                    errorText.setVisibility(View.VISIBLE);
                    clearError();
                }
            }
        });
    }

    // Request code 1006 is used for the location permission request
    private void checkLocationAccess() {
        if (!Utils.activityIsActive(getActivity(), "ConfigSmarCamQrcode")) return;
        // Applies on API levels above O. On older levels the SSID is read at once without a
        // location check.
        if (Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.O) {
            if (!Utils.accessGPS(getActivity(), false, null)) {
                // The positive button requests the GPS permissions, whose answer arrives in
                // onRequestPermissionsResult. The negative button explains that location is
                // required.
                showPermissionDialog(
                        R.string.smart_cam_access_location_title,
                        R.string.smart_cam_access_location,
                        R.string.smart_cam_access_released,
                        R.string.smart_cam_access_blocked,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                EasycamWifiFragment.this.requestPermissions(Utils.PERMISSIONS_GPS, Utils.REQUEST_GPS_LOCATION);
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                showLocationRequiredDialog();
                            }
                        }
                );
                // The SSID is left unread here and is loaded only after the permission is granted.
                return;
            }
        }
        loadWifiSsid();
    }

    private void clearError() {
        TextInputLayout layout = passwordLayout;
        if (layout != null) {
            layout.setError(null);
        }
    }

    private void showFieldError(final TextInputLayout layout, final String message) {
        if (layout != null) {
            // The error is set and focus requested through the layout's message queue, not on the
            // calling thread.
            layout.post(new Runnable() {
                @Override
                public void run() {
                    layout.setError(message);
                    layout.requestFocus();
                }
            });
        }
    }

    private void showPermissionDialog(int titleId, int messageId, int positiveTextId, int negativeTextId,
                                      DialogInterface.OnClickListener positiveListener,
                                      DialogInterface.OnClickListener negativeListener) {
        if (!Utils.activityIsActive(getActivity())) return;
        // The builder is made on the calling thread and shown on the UI thread.
        AlertDialog.Builder builder = DialogHelper.createMessageDialog(getActivity(), titleId, messageId, positiveTextId, negativeTextId, positiveListener, negativeListener);

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                builder.show();
            }
        });
    }

    private void showLocationRequiredDialog() {
        showPermissionDialog(R.string.smart_cam_access_location_title, R.string.smart_cam_access_location_required, R.string.smart_cam_access_understand, 0, null, null);
    }

    /**
     * Each time the step is shown, it drops back to DENIED, clears the field error and checks
     * location and the SSID again.
     */
    @Override
    public int toggleState(boolean state) {
        applyConfigState(RequestStatus.DENIED);
        clearError();
        checkLocationAccess();

        if (state && tracker != null) {
            tracker.logAccess("wizNetwork_access");
        }

        return R.string.smart_cam_next;
    }

    /**
     * The waiting view is hidden and the state reset only when the parent's stopTimers reports
     * true. That result is passed on to reset and isActive.
     */
    @Override
    protected boolean stopTimers() {
        if (super.stopTimers()) {
            if (Utils.activityIsActive(getActivity())) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        waitingLayout.setVisibility(View.GONE);
                        applyConfigState(RequestStatus.DENIED);
                    }
                });
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean applyState(boolean state) {
        errorText.setVisibility(View.GONE);

        // When only the already-configured panel is shown there is nothing to send, so the step
        // passes at once.
        if (haveConfigLayout.getVisibility() == View.VISIBLE && configLayout.getVisibility() == View.GONE) {
            return true;
        }

        if (Utils.validateStringEmpty(ssid)) {
            Toast.makeText(getActivity(), R.string.internet_connection_wifi_error, Toast.LENGTH_SHORT).show();
            return false;
        }

        password = passwordEdit.getText().toString();
        // An empty password stops here with a field error, before any state check or network call.
        if (password.equals("")) {
            showFieldError(passwordLayout, getString(R.string.empty_edit_text));
            return false;
        }

        // RELEASED passes without sending again, and WAITING refuses while a request is still
        // running.
        if (configState.equals(RequestStatus.RELEASED)) return true;
        if (configState.equals(RequestStatus.WAITING)) return false;

        if (tracker != null && state) {
            tracker.logTap("wizNetwork_next_tap");
        }

        // The credentials are set on the object returned by listener.getCamera(). Unlike in
        // applyConfigState, listener is not null-checked here.
        camera = listener.getCamera();
        camera.setWifiSSid(ssid);
        camera.setWifiPassword(password);

        // onStart shows the waiting view and moves to WAITING. onToggle(on) ends the step with on
        // as its success, and onStop ends it as a failure.
        connect(getActivity(), camera, new ActionListener() {
            @Override
            public void onStart() {
                if (!Utils.activityIsActive(getActivity())) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        waitingLayout.setVisibility(View.VISIBLE);
                        applyConfigState(RequestStatus.WAITING);
                    }
                });
            }

            @Override
            public void onToggle(boolean on) {
                onConfigFinished(on);

            }

            @Override
            public void onStop() {
                onConfigFinished(false);
            }
        });

        // Reports the state right after connect returns. Success that arrives later through the
        // callbacks is reported by listener.onWifiConfigured.
        return configState.equals(RequestStatus.RELEASED);
    }

    /**
     * With haveConfig true the form is hidden and the configured panel shown, which makes
     * applyState return true at once.
     */
    public void showConfigView(boolean haveConfig) {
        if (!Utils.activityIsActive(getActivity())) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                waitingLayout.setVisibility(View.GONE);
                configLayout.setVisibility(haveConfig ? View.GONE : View.VISIBLE);
                haveConfigLayout.setVisibility(haveConfig ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts with only the configuration form visible.
        errorText.setVisibility(View.GONE);
        waitingLayout.setVisibility(View.GONE);
        haveConfigLayout.setVisibility(View.GONE);
        configLayout.setVisibility(View.VISIBLE);

        ((TextView) waitingLayout.findViewById(R.id.txt_waiting)).setText(getResources().getString(R.string.wait_sync_config));
        stepView.loadSyncWaitingImage((ImageView) waitingLayout.findViewById(R.id.img_waiting));
        WhiteLabelUtils.applyWhiteLabelTextColor(waitingLayout.findViewById(R.id.txt_waiting), ProfileRepository.getProfile(getActivity()));

        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit drops a previous success, which also calls listener.showControls.
                applyConfigState(RequestStatus.DENIED);
            }
        });

        // The location and SSID check runs here only when the activity's static flag is set.
        // Otherwise it waits for toggleState.
        if (ConfigureSmartCamActivity.locationCheckEnabled) checkLocationAccess();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_easycam_wifi, container, false);

        passwordEdit = (AppCompatEditText) view.findViewById(R.id.edittext_password);
        passwordLayout = (TextInputLayout) view.findViewById(R.id.textinput_password);
        // Runs after passwordLayout is bound because it sets the tint on that layout.
        applyPasswordTint();
        waitingLayout = (RelativeLayout) view.findViewById(R.id.layout_waiting);
        haveConfigLayout = (LinearLayout) view.findViewById(R.id.linear_have_config);
        configLayout = (LinearLayout) view.findViewById(R.id.linear_config);
        errorText = (TextView) view.findViewById(R.id.txt_error_configure);
        ssidText = (TextView) view.findViewById(R.id.txt_wifissid);
        try {
            // Autofill is turned off for the password field only on API level O exactly.
            if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.O) {
                passwordEdit.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
            }
        } catch (Exception ignored) {
        }

        Whitelabel profile = ProfileRepository.getProfile(getActivity());
        WhiteLabelUtils.applyWhiteLabelTextColor(view.findViewById(R.id.txt_rede), profile);
        WhiteLabelUtils.setFocusedHintColor(passwordLayout, WhiteLabelUtils.getContrastToolbarColor(getActivity()));

        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == Utils.REQUEST_GPS_LOCATION) {
            boolean granted = false;
            // One granted entry is enough to count the request as granted.
            if (grantResults.length > 0) {
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        granted = true;
                        break;
                    }
                }
            }
            if (granted) {
                loadWifiSsid();
            } else {
                showLocationRequiredDialog();
            }
        }
    }

    @Override
    public void reset() {
        // The activity is finished only when stopTimers reports it stopped something.
        if (stopTimers())
            getActivity().finish();
    }

    @Override
    public boolean isActive() {
        // Clears the field error, shows the form again and passes on stopTimers' result.
        clearError();
        showConfigView(false);
        return stopTimers();
    }
}
