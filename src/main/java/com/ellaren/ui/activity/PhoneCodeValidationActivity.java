/*
 * Verifies the SMS code sent to the phone number passed in the starting intent. A code of six
 * characters after trimming enables the send button, which calls downloadSchedule on the
 * LocationInteractor. The resend button calls fetchWithParams with the number and optional
 * coordinates, and restarts a 59-second countdown that gates resending. Both calls report to
 * codeCallback: onPause starts a sync and session check that leads either to the registration
 * screen, when required fields are missing, or to the base activity, and onError maps known
 * response codes to dialog text. An SMS receiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.ellaren.ui.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import app.data.access.TrialRepository;

import app.contract.DataListener;
import app.receiver.SmsReceiver;
import app.tasks.SyncDataTask;

import com.ellaren.core.view.Utils;
import com.ellaren.domain.interactors.LocationInteractor;
import com.ellaren.domain.interactors.ResponseCode;
import com.ellaren.domain.interactors.SessionChecker;
import com.ellaren.domain.interactors.SessionListener;
import com.ellaren.domain.interactors.VideoView;
import com.ellaren.global.R;
import com.ellaren.utils.AnalyticsTracker;
import com.ellaren.utils.WhiteLabelUtils;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

public class PhoneCodeValidationActivity extends BaseActivity2 {

    private String phoneNumber;
    /**
     * Boxed Double, or null when the starting intent had no coordinate or carried exactly 0. It is
     * passed as is to fetchWithParams.
     */
    private Object latitude;
    private Object longitude;

    private AnalyticsTracker activityHelper;
    private LocationInteractor verifier = new LocationInteractor();

    private AppCompatEditText edtCode;
    private Button btnSendCode, btnResendCode;

    /**
     * Set by the edit-text watcher: true only while the trimmed code is exactly six characters.
     */
    private boolean codeValid = false;

    private TextView txtTimer;

    /**
     * Set once the countdown finishes. setResendEnabled refuses to enable the resend button while
     * it is false.
     */
    private boolean timerFinished = false;

    /**
     * Taken from the IsBundle extra only when the intent carries IsLogin; otherwise it stays null.
     */
    private Bundle isBundle;

    private SmsReceiver smsReceiver;

    /**
     * Length of each countdown in seconds. The timer runs countdownSeconds * 1000 ms, which is
     * 59000 ms here, ticking every second.
     */
    private int countdownSeconds = 59;

    /**
     * Shared result handler for both verifier calls. Every UI change is posted with runOnUiThread,
     * so the callbacks need not arrive on the main thread.
     */
    private VideoView.VideoControlsView codeCallback = new VideoView.VideoControlsView() {
        @Override
        public void onUnauthorized() {
        }

        @Override
        public void onError(final Object result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog();

                    // Falls back to the generic SMS-code error unless the message matches one of
                    // the checks below. They are tested in order: unauthorized first, then the two
                    // response codes.
                    String message = getResources().getString(R.string.error_sms_code);
                    String error = Utils.getMessageString(result);

                    if (Utils.isUnauthorized(error))
                        message = getString(R.string.user_disabled);
                    else if (error.equals(ResponseCode.USER_NOT_HAS_ACCESS_MOBILE.toString()))
                        message = getString(R.string.user_not_have_access);
                    else if (error.equals(ResponseCode.NOTIFY_INVALID_TOKEN.toString()))
                        message = getString(R.string.invalid_token);

                    showErrorDialog(message);
                }
            });
        }

        @Override
        public void onNoPermission() {

        }

        @Override
        public void onPlay() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog();
                }
            });
        }

        // onPause does not dismiss the loading dialog here. The onEmpty and onError paths in
        // requestVerificationCode's listeners do.
        @Override
        public void onPause() {
            requestVerificationCode();
        }
    };

    /**
     * Enabling is downgraded to disabling until timerFinished is true, so a call with true before
     * the countdown ends recurses once with false. The text colour follows the resulting enabled
     * state.
     */
    private void setResendEnabled(boolean isEnabled) {
        if (isEnabled && !timerFinished)
            setResendEnabled(false);
        else {
            btnResendCode.setEnabled(isEnabled);
            btnResendCode.setClickable(isEnabled);

            btnResendCode.setTextColor(getResources().getColor(btnResendCode.isEnabled() ? R.color.ellaren_navy_blue : R.color.ellaren_disabled, getTheme()));
        }
    }

    /**
     * Runs the sync task. On sync, the session check runs on the UI thread. An unauthorized code or
     * session goes to handleUnauthorized, and errors go to the error dialog.
     */
    private void requestVerificationCode() {
        new SyncDataTask(new DataListener() {
            @Override
            public void onSynced() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new SessionChecker(PhoneCodeValidationActivity.this, new SessionListener() {
                            @Override
                            public void onUnauthorized() {
                                retryLogin();
                            }

                            @Override
                            public void onError(Object result) {
                                codeCallback.onError(result);
                            }

                            @Override
                            public void onEmpty() {
                                dismissLoadingDialog();

                                // When required profile fields are missing, the user goes to
                                // PhoneRegisterUserActivity with the phone number under request
                                // code 1; otherwise openBaseActivity runs.
                                if (TrialRepository.hasMissingRequiredFields(PhoneCodeValidationActivity.this)) {
                                    Intent intent = new Intent(PhoneCodeValidationActivity.this, PhoneRegisterUserActivity.class);
                                    intent.putExtra("phone_number", phoneNumber);

                                    startActivityForResult(intent, 1);
                                } else
                                    openBaseActivity();
                            }
                        });
                    }
                });
            }

            @Override
            public void onError(Object data) {
                codeCallback.onError(data);
            }

            // Unlike the session listener, this path retries login only when the key passes
            // Utils.isUnauthorized. Other keys are ignored, and the loading dialog is left as it
            // is.
            @Override
            public void onUnauthorized(String key) {
                if (Utils.isUnauthorized(key))
                    retryLogin();
            }
        }).execute(PhoneCodeValidationActivity.this);
    }

    /**
     * Asks Play services for SMS user consent with no sender filter (null). The success and
     * failure listeners are empty, so the outcome does not change this screen.
     */
    private void startSmsRetriever() {
        SmsRetrieverClient client = SmsRetriever.getClient(this);

        client.startSmsUserConsent(null)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                    }
                });
    }

    private void startCountdown() {
        // time_temp starts at countdownSeconds and is shown before it drops, so the first tick
        // shows 0:59 and the next 0:58. onFinish then sets 0:00 whatever the last tick displayed.
        new CountDownTimer(countdownSeconds * 1000, 1000) {
            int time_temp = countdownSeconds;

            @Override
            public void onTick(long l) {
                txtTimer.setText("0:" + formatSeconds(time_temp));

                time_temp--;
            }

            @Override
            public void onFinish() {
                timerFinished = true;

                txtTimer.setText("0:00");

                // timerFinished is set first, so this call enables the button instead of being
                // downgraded to false.
                setResendEnabled(true);

                cancel();
            }
        }.start();
    }

    /**
     * Returns early when checkAndLock reports true. It then requests a new code, disables resend,
     * clears the typed code and starts a fresh countdown, so resend stays disabled until that
     * countdown's onFinish.
     */
    public void BtnResendCode(View view) {
        if (checkAndLock())
            return;

        showLoading();

        verifier.fetchWithParams(this, phoneNumber, latitude, longitude, codeCallback);

        setResendEnabled(false);

        edtCode.setText("");

        startCountdown();

        unlockAfter(2000);
    }

    /**
     * The typed code is sent untrimmed to downloadSchedule. The result arrives in codeCallback,
     * whose onPause starts the sync and session check.
     */
    public void BtnSendCode(View view) {
        if (checkAndLock()) return;

        showLoading();

        verifier.downloadSchedule(this, phoneNumber, edtCode.getText().toString(), codeCallback);

        unlockAfter(1000);
    }

    /**
     * Pads to two digits: 5 becomes "05", while 59 stays "59".
     */
    public String formatSeconds(int seconds) {
        return seconds <= 9 ? "0" + seconds : String.valueOf(seconds);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 2 is handled. The consent result's SMS text passes through
        // Utils.getOnlyNumbers before filling the field, and that setText also runs the length
        // watcher.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK && data != null) {
                final String smsMessage = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE);

                if (!Utils.validateStringEmpty(smsMessage))
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            edtCode.setText(Utils.getOnlyNumbers(smsMessage));
                        }
                    });
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_phone_code_validation);
        Intent intent = getIntent();
        activityHelper = new AnalyticsTracker(this);

        // IsLogin, type and IsBundle are removed after reading, so a later getIntent no longer
        // sees them.
        if (intent.hasExtra("IsLogin")) {
            intent.removeExtra("IsLogin");
            intent.removeExtra("type");

            isBundle = intent.getBundleExtra("IsBundle");
            intent.removeExtra("IsBundle");
        }

        if (intent.hasExtra("phone_number"))
            phoneNumber = intent.getStringExtra("phone_number");

        // A missing extra defaults to 0, which the next lines treat as absent.
        double lat = intent.getDoubleExtra("lat", 0);
        double lng = intent.getDoubleExtra("lng", 0);

        //caso nao exista essas informaçòes é necessário enviar inexistente
        latitude = lat == 0 ? null : lat;
        longitude = lng == 0 ? null : lng;

        edtCode = findViewById(R.id.edt_code);
        btnSendCode = findViewById(R.id.btn_send_code);
        btnResendCode = findViewById(R.id.btn_resend_code);

        txtTimer = findViewById(R.id.txt_timer);

        edtCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Example: " 123456 " trims to six characters and enables send, while "12345"
                // disables it.
                codeValid = edtCode.getText().toString().trim().length() == 6;

                WhiteLabelUtils.setEndDrawable(PhoneCodeValidationActivity.this, edtCode, codeValid ? R.drawable.vector_done : R.drawable.vector_clear);

                btnSendCode.setEnabled(codeValid);
                btnSendCode.setClickable(codeValid);
            }
        });

        // The watcher runs only on edits, so the empty field gets the clear icon here.
        WhiteLabelUtils.setEndDrawable(this, edtCode, R.drawable.vector_clear);

        // The countdown starts on entry, so timerFinished stays false for its first 59 seconds.
        startCountdown();
        startSmsRetriever();

        smsReceiver = new SmsReceiver(this);

        IntentFilter filter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
        // Only senders holding SEND_PERMISSION can reach the receiver. It is unregistered in
        // onDestroy. Exported, since Play services sends the broadcast.
        ContextCompat.registerReceiver(this, smsReceiver, filter, SmsRetriever.SEND_PERMISSION, new Handler(), ContextCompat.RECEIVER_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        // smsReceiver is assigned only near the end of onCreate, so the check skips unregistering
        // when that point was never reached.
        if (smsReceiver != null)
            unregisterReceiver(smsReceiver);

        super.onDestroy();
    }
}
