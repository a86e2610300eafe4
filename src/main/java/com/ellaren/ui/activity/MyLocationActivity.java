package com.ellaren.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ellaren.core.view.Utils;
import com.ellaren.global.R;
import com.ellaren.utils.ActionRequest;
import com.ellaren.utils.AnalyticsTracker;
import com.ellaren.utils.DialogHelper;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import app.data.access.ProfileRepository;
import app.data.access.TrialRepository;
import app.tasks.SyncDataTask;
import app.contract.DataListener;

/**
 * Counts down about five seconds and then sends the device's latitude and longitude through
 * ActionRequest. OK sends at once and Cancel closes without sending; each alert shown here closes
 * the screen when dismissed.
 */
public class MyLocationActivity extends Activity {

    private TextView timerText;
    private CountDownTimer countDownTimer = null;
    private LocationRequest locationRequest;
    /**
     * Allows one retry. The first send error clears this flag and locates the device again, and
     * the second error shows the failure alert.
     */
    private boolean canSend = true;
    private AnalyticsTracker analytics;

    private void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private ActionRequest.ActionListener callback = new ActionRequest.ActionListener() {

        @Override
        public void onSuccess() {
            showAlert(R.string.panic_alert_personal_sent, R.string.location_sending);
        }

        @Override
        public void onError() {
            if (canSend) {
                canSend = false;
                locateDevice();
            } else {
                showAlert(R.string.panic_alert_not_sent, R.string.fail_connection);
            }
        }

        @Override
        public void onNoPermission() {
            if (!Utils.activityIsActive(MyLocationActivity.this)) {
                return;
            }
            new SyncDataTask(new DataListener() {
                @Override
                public void onUnauthorized(String key) {
                }

                @Override
                public void onSynced() {
                }

                @Override
                public void onError(Object data) {
                }
            }).execute(MyLocationActivity.this);
            // The result is set before the alert so that it is already in place when the dialog's
            // OK button finishes the activity.
            setResult(BaseActivity.exitResultCode);
            showAlert(R.string.panic_alert_not_sent, R.string.panic_alert_buy);
        }

        @Override
        public void onUnauthorized() {
            // Closes with result code 1800 and shows no alert.
            MyLocationActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setResult(1800);
                    finish();
                }
            });
        }

    };

    private void sendPosition(String latitude, String longitude) {
        new ActionRequest(callback).execute(this, latitude, longitude);
    }

    private void locateDevice() {
        // The button is disabled so a second tap cannot start another lookup. Nothing in this
        // class enables it again.
        findViewById(R.id.btn_ok).setEnabled(false);
        locationRequest = Utils.locationRequest();
        // The success listener can receive a null location. That is reported as a geolocation
        // error and nothing is sent.
        if (Utils.activityIsActive(MyLocationActivity.this)) {
            LocationServices.getFusedLocationProviderClient(this).getLastLocation()
                    .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            if (location != null) {
                                sendPosition(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
                            } else {
                                showAlert(R.string.panic_alert_not_sent, R.string.geolocation_error);
                            }
                        }
                    }).addOnFailureListener(this, new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    showAlert(R.string.panic_alert_not_sent, R.string.geolocation_error);
                }
            });
        } else if (locationRequest != null) {
            requestLocationUpdates();
        } else {
            showAlert(R.string.panic_alert_not_sent, R.string.geolocation_error);
        }
    }

    private void showAlert(final int title, final int message) {
        // The dialog is skipped once Utils.activityIsActive reports the activity gone.
        if (!Utils.activityIsActive(this, "myLocationCallback")) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(MyLocationActivity.this, DialogHelper.getDialogTheme());
                alertDialog.setTitle(title);
                alertDialog.setMessage(message);
                alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                alertDialog.show();
            }
        });
    }

    private void requestLocationUpdates() {
        LocationSettingsRequest.Builder builder = Utils.mLocationSettingsRequestBuilder();

        LocationServices.getSettingsClient(this).checkLocationSettings(builder.build());

        final FusedLocationProviderClient locationClient = new FusedLocationProviderClient(this);
        LocationCallback myLocationCallback = new LocationCallback() {
            @Override
            public void onLocationAvailability(LocationAvailability locationAvailability) {
                super.onLocationAvailability(locationAvailability);

            }

            @Override
            public void onLocationResult(LocationResult locationResult) {
                // A null result shows the error but leaves updates registered, so a later result
                // can still send.
                if (locationResult == null || locationResult.getLastLocation() == null) {
                    showAlert(R.string.panic_alert_not_sent, R.string.geolocation_error);
                } else {
                    // Updates are removed before sending, so one registration sends at most one
                    // position.
                    locationClient.removeLocationUpdates(this);
                    sendPosition(String.valueOf(locationResult.getLastLocation().getLatitude()), String.valueOf(locationResult.getLastLocation().getLongitude()));
                }
            }
        };

        // Results arrive on the calling thread's looper, so this must run on a thread that has
        // one.
        locationClient.requestLocationUpdates(locationRequest, myLocationCallback, Looper.myLooper());

    }

    public void btnCancel(View v) {
        // The timer is cancelled first so that onFinish cannot call locateDevice a second time.
        cancelTimer();
        analytics.logTap("panic_cancel");
        finish();
    }

    public void btnOK(View v) {
        // The timer is cancelled first so that onFinish does not call locateDevice again after
        // this tap.
        cancelTimer();
        analytics.logTap("panic_fired");
        locateDevice();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_location);
        analytics = new AnalyticsTracker(this);
        timerText = (TextView) findViewById(R.id.txt_timer);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Leaves before the timer starts when either check fails, so nothing is sent.
        if (!ProfileRepository.isAlertEnabled(this) || !TrialRepository.canUseLocation(this, false, null)) {
            Utils.removeShortCutRequestHelp(this);
            finish();
            return;
        }
        // 5000 ms with an 850 ms interval gives about six ticks, showing 5 down to 0, before
        // onFinish sends. The >= 0 guard keeps an extra tick from showing a negative number.
        countDownTimer = new CountDownTimer(5000, 850) {
            private int remaining = 5;

            @Override
            public void onTick(long millisUntilFinished) {
                if (remaining >= 0) {
                    timerText.setText(getString(R.string.send_my_position, String.valueOf(remaining--)));
                }

            }

            @Override
            public void onFinish() {
                analytics.logAccess("panic_fired_timeover");
                MyLocationActivity.this.locateDevice();
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        cancelTimer();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String permissions[],
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (!Utils.activityIsActive(this, "RequestPermissionResult")) {
            return;
        }
        switch (requestCode) {
            case Utils.REQUEST_GPS_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                boolean accessFine = false;
                if (grantResults.length > 0) {
                    // Any one granted entry is enough to continue.
                    for (int granted : grantResults) {
                        if (granted == PackageManager.PERMISSION_GRANTED) {
                            accessFine = true;
                            break;
                        }
                    }

                    if (accessFine) {
                        LocationServices.getFusedLocationProviderClient(this).getLastLocation();
                        locateDevice();
                    } else {
                        Utils.removeShortCutRequestHelp(MyLocationActivity.this);
                    }
                }
                break;
            }
        }
    }

}
