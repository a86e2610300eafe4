/*
 * Edits one setting, location access, as a single toggle row in the list that BaseRecyclerActivity
 * builds. The unsaved value is held in panicEnabled and the last loaded or saved User in
 * panicSettings. Turning the toggle on may need GPS or a permission, and the answer arrives later
 * through gpsCallback, onActivityResult or onRequestPermissionsResult. Cancel reloads the stored
 * value into the toggle, and save sends panicEnabled through ProfilePresenter. The gpsRequested
 * flag lets onResume tell a return from a location prompt apart from other returns, so that a
 * value just granted is not reverted.
 */
package com.ellaren.ui.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaren.core.view.Utils;
import com.ellaren.domain.model.CameraEvent;
import com.ellaren.domain.model.User;
import com.ellaren.global.R;
import com.ellaren.utils.AnalyticsTracker;
import com.ellaren.utils.WhiteLabelUtils;
import com.google.android.gms.location.LocationServices;

import app.data.access.ProfileRepository;
import app.data.access.TrialRepository;
import app.camera.tasks.ProfilePresenter;
import app.contract.ItemActionListener;
import app.contract.LocationCallback2;
import app.contract.ScreenContract;

public class ConfigurationActivity extends BaseRecyclerActivity {
    private AnalyticsTracker analyticsTracker;
    /**
     * Set at the end of initRecyclerView; since onCreate calls that before the first onResume,
     * even the first resume reloads the stored value through onCancel.
     */
    private boolean initialized = false;
    /**
     * Source of truth for the saved value; loadPanicState copies its isAllowSendLocation into
     * panicEnabled.
     */
    private User panicSettings;
    /**
     * Pending toggle value. It changes on taps and location answers, and it is what onSave sends.
     */
    private boolean panicEnabled;
    private ImageView cancelButton;
    private TextView saveButton;
    /**
     * Set only when a location prompt grants access, and cleared on every onResume after that
     * resume has been checked.
     */
    private boolean gpsRequested = false;
    /**
     * Public so that Utils.accessGPS can call back once location access is settled.
     */
    public LocationCallback2 gpsCallback = new LocationCallback2() {
        @Override
        public void onGpsEnabled() {
            panicEnabled = Utils.gpsKitkatEnable;
        }
    };

    private void loadPanicState() {
        panicEnabled = panicSettings.isAllowSendLocation();
    }

    @Override
    protected void initRecyclerView() {
        super.initRecyclerView();
        loadPanicState();
        // Id 1 must match the check in onItemClick and the updateToggle calls.
        items.add(new CameraEvent(1, getResources().getString(R.string.access_location), panicEnabled, true, true));
        initialized = true;
    }

    @Override
    protected int getTranslationViewId() {
        return R.id.container_editor;
    }

    @Override
    protected ItemActionListener getAdapterConfig() {
        return new ItemActionListener() {
            @Override
            public void onItemClick(CameraEvent event) {
                // Every tap expands the editor; only onCancel collapses it in this class.
                expand();
                if (event.getId() == 1) {
                    boolean isSet = event.isPinned();
                    analyticsTracker.logTap("config_panic_changed");
                    // the GPS callback applies the value once location access is settled
                    if (isSet && !Utils.accessGPS(ConfigurationActivity.this, gpsCallback)) {
                        return;
                    }
                    panicEnabled = isSet;
                }
            }

            @Override
            public void onItemProgressChanged(CameraEvent event) {}
        };
    }

    @Override
    protected int getRecyclerViewId() {
        return R.id.recycler_config;
    }

    @Override
    protected String getTitleText() {
        return getResources().getString(R.string.config);
    }

    @Override
    protected int getTitleViewId() {
        return R.id.icon_title;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    private boolean canManageShortcuts() {
        // ShortcutManager exists from API 25 (N_MR1) on, so older devices skip shortcut handling
        // after a save.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && getSystemService(ShortcutManager.class) != null;
    }

    @Override
    protected void showUpdateSuccess(String result) {
        super.showUpdateSuccess(result);
        if (!canManageShortcuts()) {
            return;
        }
        if (panicEnabled) {
            openMyLocation();
        } else {
            Utils.removeShortCutRequestHelp(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Utils.REQUEST_LOCATION) {
            // The shared static flag is updated so that gpsCallback and later checks see the same
            // answer; a refusal also resets the API client.
            Utils.gpsKitkatEnable = resultCode == RESULT_OK;
            panicEnabled = Utils.gpsKitkatEnable;
            if (Utils.gpsKitkatEnable) {
                // Prevents the onResume that follows this result from running onCancel and
                // reverting the newly enabled toggle.
                gpsRequested = true;
            } else {
                Utils.resetApiClientKitkat();
            }
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);
        analyticsTracker = new AnalyticsTracker(this);
        panicSettings = TrialRepository.getTrial(this);
        cancelButton = (ImageView) findViewById(R.id.cancel_editor);
        saveButton = (TextView) findViewById(R.id.save);
        analyticsTracker.logAccess("config_panic_access");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View sender) {
                onCancel();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View sender) {
                onSave();
            }
        });
        initRecyclerView();
        WhiteLabelUtils.applyStatusBarColor(this, ProfileRepository.getProfile(this));
        Utils.resetApiClientKitkat();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case Utils.REQUEST_GPS_LOCATION:
                // An empty result array, as on a cancelled request, leaves panicEnabled unchanged.
                if (grantResults.length > 0) {
                    int granted = PackageManager.PERMISSION_DENIED;
                    // Access counts as granted if any entry is granted; for example, [DENIED,
                    // GRANTED] enables the toggle.
                    for (int result : grantResults) {
                        if (result == PackageManager.PERMISSION_GRANTED) {
                            granted = PackageManager.PERMISSION_GRANTED;
                            break;
                        }
                    }
                    panicEnabled = granted == PackageManager.PERMISSION_GRANTED;
                    if (panicEnabled) {
                        // Same reason as in onActivityResult: stops the next onResume from
                        // reverting the toggle.
                        gpsRequested = true;
                        LocationServices.getFusedLocationProviderClient(this).getLastLocation();
                        Utils.locationRequest();
                        openMyLocation();
                    }
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        // Returning from anything but a location prompt reloads the stored User and discards
        // unsaved toggle changes.
        if (initialized && !gpsRequested) {
            panicSettings = TrialRepository.getTrial(this);
            onCancel();
        }
        gpsRequested = false;
        super.onResume();
    }

    void onCancel() {
        // Reverts panicEnabled to the saved value before the toggle row and the shortcut state are
        // synced to it.
        loadPanicState();
        updateToggle(1, panicEnabled);
        if (panicEnabled) {
            openMyLocation();
        } else {
            Utils.removeShortCutRequestHelp(this);
        }
        notifyDataChanged();
        collapse();
    }

    /**
     * Sends the current toggle value. Only onProfileSaved counts as success, onUnauthorized ends
     * the session, onNoPermission does nothing, and every other callback shows an error.
     */
    void onSave() {
        // ProfilePresenter answers later, so the loading state stays shown until one of its
        // callbacks runs.
        showLoading();
        new ProfilePresenter(this, new ScreenContract() {
            @Override
            public void onUnauthorized() {
                retryLogin();
            }

            @Override
            public void onError() {
                showUpdateError("ConfigurationActivity");
            }

            @Override
            public void onNoPermission() {}

            @Override
            public void onEmailAlreadyRegistered() {
                showUpdateError("ConfigurationActivity");
            }

            @Override
            public void onProfileSaved(User user) {
                // A null user keeps the previous panicSettings, so a later cancel or resume would
                // revert to the older stored value.
                if (user != null)
                    panicSettings = user;
                showUpdateSuccess("ConfigurationActivity");
            }

            @Override
            public void onPhoneAlreadyRegistered() {
                showUpdateError("ConfigurationActivity");
            }
        }).setPushEnabled(panicEnabled);
    }
}
