/*
 * Collects a phone number, asks the server to send an SMS code for it, and opens
 * PhoneCodeValidationActivity when the request reports onDismiss. onCreate sets up the masked
 * field and starts a chain: the phone-number permission, then reading numbers from active SIM
 * subscriptions to prefill the field, then the GPS permission check, then a last-known-location
 * fetch. lastLocation, filled by that chain, is sent with the SMS request and forwarded as lat and
 * lng extras. The send button is enabled only while Utils.isValidPhone accepts the field text.
 */
package com.ellaren.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import app.data.access.ProfileRepository;

import mask.PhoneTextWatcher;

import com.ellaren.core.view.Utils;
import com.ellaren.domain.interactors.LocationInteractor;
import com.ellaren.domain.interactors.ResponseCode;
import com.ellaren.domain.interactors.VideoView;
import com.ellaren.global.R;
import com.ellaren.utils.DialogHelper;
import com.ellaren.utils.WhiteLabelUtils;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class PhoneRegisterActivity extends BaseActivity2 {

    private AppCompatEditText edtPhone;
    private TextView txtMessage;
    private Button btnSendSms;

    private LocationInteractor smsSender = new LocationInteractor();

    private FusedLocationProviderClient fusedLocationClient;
    /**
     * Last fix from the fused provider. It stays null until fetchLastLocation succeeds, and a
     * later failure does not clear it.
     */
    private Location lastLocation;

    /**
     * Passes only the digits of the number. The lat and lng extras are added only with a fix;
     * without one, the next screen reads them as 0 and treats them as absent.
     */
    private void openCodeValidation(String phoneNumber) {
        Intent intent = new Intent(this, PhoneCodeValidationActivity.class);
        intent.putExtra("phone_number", Utils.getOnlyNumbers(phoneNumber));

        if (lastLocation != null) {
            intent.putExtra("lat", lastLocation.getLatitude());
            intent.putExtra("lng", lastLocation.getLongitude());
        }

        startActivityForResult(intent, 1);
    }

    public void BtnSendSMS(View view) {
        if (checkAndLock()) return;

        showLoading();

        // lastLocation is null if permission was refused or no fix was returned. onDismiss is the
        // only callback that moves on to code validation. onUnauthorized and onNoPermission just
        // hide the loading view.
        smsSender.fetchNearby(this, Utils.getOnlyNumbers(edtPhone.getText().toString()), lastLocation, new VideoView() {
            @Override
            public void onUnauthorized() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                    }
                });
            }

            @Override
            public void onError(final Object result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();

                        // The default text is the generic error title. The unauthorized and
                        // no-mobile-access checks run on the message string, and the
                        // already-registered check runs on the raw result.
                        String message = getResources().getString(R.string.error_title);
                        String error = Utils.getMessageString(result);

                        if (Utils.isUnauthorized(error))
                            message = getString(R.string.user_disabled);
                        else if (error.equals(ResponseCode.USER_NOT_HAS_ACCESS_MOBILE.toString()))
                            message = getString(R.string.user_not_have_access);
                        else if (Utils.isPhoneAlreadyRegister(result))
                            message = getString(R.string.phone_used);

                        showErrorDialog(message);
                    }
                });
            }

            @Override
            public void onNoPermission() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                    }
                });
            }

            // The phone number is read again from the field here, not taken from the value that
            // was sent.
            @Override
            public void onDismiss() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();

                        openCodeValidation(edtPhone.getText().toString());
                    }
                });
            }
        });

        unlockAfter(1000);
    }

    /**
     * Opens the email login screen without finishing this one, behind the same checkAndLock and
     * unlockAfter pair as the send button.
     */
    public void BtnEmailLogin(View view) {
        if (checkAndLock())
            return;

        startActivity(new Intent(this, AuthActivity.class));
        unlockAfter(1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_phone_register);

        txtMessage = findViewById(R.id.txt_message);
        edtPhone = findViewById(R.id.edt_cel_number);
        btnSendSms = findViewById(R.id.btn_send_sms);

        PhoneTextWatcher.PhoneFormatListener formatListener = new PhoneTextWatcher.PhoneFormatListener() {
            @Override
            public void onPhoneFormatted(boolean isValid, String formatted, String raw) {

            }
        };

        // The sample hint below fills every slot of this mask, in the form Utils.isValidPhone checks.
        PhoneTextWatcher phoneTextWatcher = new PhoneTextWatcher("([00]) [0] [0000]-[0000]", edtPhone, formatListener);

        edtPhone.addTextChangedListener(phoneTextWatcher);
        edtPhone.setOnFocusChangeListener(phoneTextWatcher);
        edtPhone.setHint("(11) 9 1234-5678");
        // Added after the mask watcher, so it sees the text as the mask leaves it. Validity drives
        // both the end icon and the send button.
        edtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String edtPhoneString = edtPhone.getText().toString();
                boolean isValid = Utils.isValidPhone(edtPhoneString);

                WhiteLabelUtils.setEndDrawable(PhoneRegisterActivity.this, edtPhone, isValid ? R.drawable.vector_done : R.drawable.vector_clear);

                btnSendSms.setEnabled(isValid);
                btnSendSms.setClickable(isValid);
            }
        });

        WhiteLabelUtils.applyStatusBarColor(this, ProfileRepository.getProfile(this));
        WhiteLabelUtils.styleWhiteLabelButton(btnSendSms, 100f, ProfileRepository.getProfile(this));
        WhiteLabelUtils.setEndDrawable(this, edtPhone, R.drawable.vector_clear);

        // The terms text is parsed as HTML, and LinkMovementMethod makes its links tappable.
        txtMessage.setText(Html.fromHtml(getResources().getString(R.string.terms_policies)));
        txtMessage.setMovementMethod(LinkMovementMethod.getInstance());

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // Starts the permission chain. Either loadSimPhoneNumbers or the denial branch in
        // onRequestPermissionsResult leads on to the GPS step.
        checkPhonePermissions();
    }

    private void checkGpsAndFetchLocation() {
        // The explanation dialog is shown from API 23 on. Its positive button requests GPS
        // permissions under code 1006, and the negative button only dismisses it. Below API 23,
        // the fetch is attempted directly, and a SecurityException is swallowed there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A false result from accessGPS(this, false, null) shows the dialog and returns, so no
            // fetch happens until the permission result arrives.
            if (!Utils.accessGPS(this, false, null)) {
                DialogHelper.createMessageDialog(this,
                        R.string.smart_cam_access_location_title,
                        R.string.region_required_access_location,
                        R.string.smart_cam_access_released,
                        R.string.smart_cam_access_blocked,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                requestPermissions(Utils.PERMISSIONS_GPS, Utils.REQUEST_GPS_LOCATION);
                            }
                        },
                        null
                ).show();

                return;
            }
        }

        fetchLastLocation();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results that arrive after the activity is no longer active are dropped.
        if (!isActive())
            return;

        // An empty grantResults ends here with no follow-up, so for code 1050 the GPS step is not
        // reached either.
        if ((requestCode == 1050 || requestCode == Utils.REQUEST_GPS_LOCATION) && grantResults.length > 0) {
            boolean allowed = false;

            // One granted entry is enough. If READ_PHONE_NUMBERS is denied but READ_PHONE_STATE is
            // granted, code 1050 still loads SIM numbers. A denied GPS request has no follow-up.
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_GRANTED) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            switch (requestCode) {
                                case Utils.REQUEST_GPS_LOCATION:
                                    fetchLastLocation();
                                    break;
                                case 1050:
                                    loadSimPhoneNumbers();
                                    break;
                            }
                        }
                    });

                    allowed = true;
                    break;
                }
            }

            // Without access to the phone number, continue with the location step
            if (!allowed && requestCode == 1050) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        checkGpsAndFetchLocation();
                    }
                });
            }
        }
    }

    private void checkPhonePermissions() {
        // Only READ_PHONE_NUMBERS is checked, but both it and READ_PHONE_STATE are requested under
        // code 1050.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED)
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_PHONE_STATE}, 1050);
        else
            loadSimPhoneNumbers();
    }

    @SuppressLint("MissingPermission")
    private void fetchLastLocation() {
        try {
            fusedLocationClient.getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
                @Override
                public void onComplete(@NonNull Task<Location> task) {
                    // A successful task with a null result counts as a failure. The ERROR_GET_LAST
                    // flag in the ERROR_GPS preferences is written only when it is not already
                    // true, and a retry toast is shown each time.
                    if (task.isSuccessful() && task.getResult() != null) {
                        lastLocation = task.getResult();
                    } else {
                        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("ERROR_GPS", MODE_PRIVATE);

                        if (!sharedPreferences.getBoolean("ERROR_GET_LAST", false))
                            sharedPreferences.edit().putBoolean("ERROR_GET_LAST", true).apply();

                        Toast.makeText(PhoneRegisterActivity.this, R.string.error_do_retry, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (SecurityException ignored) {
        }
    }

    /**
     * Numbers of more than 11 digits lose their first two digits before BR formatting, so
     * "5511912345678" becomes "11912345678". Only the first number fills the field, and that runs
     * both watchers. The GPS step runs even when no number was found.
     */
    private void loadSimPhoneNumbers() {
        List<String> phoneList = new ArrayList<>();
        SubscriptionManager subscriptionManager = SubscriptionManager.from(getApplicationContext());
        List<SubscriptionInfo> subscriptionList = subscriptionManager.getActiveSubscriptionInfoList();

        // Iterate over the list of SIM subscriptions and extract their phone numbers
        if (subscriptionList != null)
            for (int i = 0; i < subscriptionList.size(); i++) {
                String number = subscriptionList.get(i).getNumber();

                number = Utils.getOnlyNumbers(number);

                // Null results and numbers of 8 digits or fewer are skipped: "12345678" is
                // dropped, while "11912345678" is formatted unchanged.
                if (number != null && number.length() > 8)
                    phoneList.add(PhoneNumberUtils.formatNumber(number.length() > 11 ? number.substring(2) : number, "BR"));
            }

        if (phoneList.size() >= 1)
            edtPhone.setText(phoneList.get(0));

        checkGpsAndFetchLocation();
    }
}
