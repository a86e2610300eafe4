/*
 * Collects sign-up fields for a phone number, submits them and reacts to the result. createAccount
 * stores the field map, picks register or changePassword from the stored trial user, and turns
 * each failed outcome into onFailure. onFailure either chooses an error text or, for connection
 * errors, offers a retry. The retry resends the map saved by the last createAccount call, so
 * createAccount must run before a failure dialog can retry. A saved profile starts the trial,
 * keeps the session alive past onDestroy and opens the base activity.
 */
package com.ellaren.ui.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import app.camera.tasks.ProfilePresenter;
import app.data.access.TrialRepository;
import app.fragment.SignupFieldsFragment;
import com.ellaren.core.view.Utils;
import com.ellaren.domain.interactors.LocationInteractor;
import com.ellaren.domain.interactors.LogoutInteractor;
import com.ellaren.domain.interactors.ResponseCode;
import com.ellaren.domain.interactors.UserCallback;
import com.ellaren.domain.model.User;
import com.ellaren.global.R;
import com.ellaren.utils.AnalyticsTracker;
import app.contract.ScreenContract;

import java.util.HashMap;

/**
 * Hosts the signup fields fragment for a phone number. It clears the session when destroyed,
 * unless account creation has reached onProfileSaved.
 */
public class PhoneRegisterUserActivity extends BaseActivity2 implements UserCallback {

    private AnalyticsTracker analytics;
    private LocationInteractor presenter = new LocationInteractor();
    /**
     * Last map given to createAccount and reused by the retry dialog in onFailure; it is null
     * until createAccount first runs.
     */
    private HashMap<String, Object> userData;
    private SignupFieldsFragment registerFragment;
    private String phoneNumber;
    /**
     * Stays true until onProfileSaved runs in createAccount. While it is true, onDestroy clears the
     * session.
     */
    private boolean cancelOnDestroy = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_register_layout);
        Intent intent = getIntent();
        if (intent.hasExtra("phone_number")) {
            // Without the extra, phoneNumber stays null and the fragment gets a null
            // "phone_number" argument.
            phoneNumber = intent.getStringExtra("phone_number");
        }
        analytics = new AnalyticsTracker(this);
        registerFragment = new SignupFieldsFragment();
        Bundle data = new Bundle();
        data.putString("phone_number", phoneNumber);
        registerFragment.setArguments(data);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.frm_register, registerFragment, "sign");
        transaction.commit();
    }

    @Override
    public void onSuccess(User user) {

    }

    @Override
    public void onFailure(Object msg) {
        dismissLoadingDialog();
        Resources resources = getResources();
        // Starts from the generic error title, which the branches below replace; the order of the
        // checks decides which text wins when more than one could match.
        String errorMsg = resources.getString(R.string.error_title);
        String message = Utils.getMessageString(msg);
        if (Utils.isUnauthorized(message)) {
            errorMsg = getString(R.string.user_disabled);
        } else if (message.equals(ResponseCode.USER_NOT_HAS_ACCESS_MOBILE.toString())) {
            errorMsg = getString(R.string.user_not_have_access);
        } else if (message.equals(ResponseCode.SERVER_ERROR_CONNECTION.toString()) ||
                message.equals(ResponseCode.NOTHING_INTERNET.toString())) {
            // Connection failures show a yes/no dialog instead of the error dialog, and confirming
            // calls retryRegister with the stored userData and true.
            StringBuilder cause = new StringBuilder(resources.getString(R.string.connection_error_simple)).append("\n")
                    .append(resources.getString(R.string.want_try_again));
            BaseActivity2.DismissListener listener = new BaseActivity2.DismissListener() {
                @Override
                public void onConfirm() {
                    retryRegister(userData, true);
                }
            };
            showQuestionDialog(cause.toString(), listener);
            // Runs as soon as the dialog is shown, before the user answers; the return then skips
            // showErrorDialog.
            TrialRepository.renewTrial(this);
            return;
        } else if (Utils.isPhoneAlreadyRegister(msg)) {
            errorMsg = getString(R.string.phone_used);
        }
        showErrorDialog(errorMsg);
    }

    public void createAccount(HashMap<String, Object> userData, boolean needResetData) {
        this.userData = userData;
        analytics.logTap("createAcc_create_sent");
        // Read before sending, only to choose between the two presenter calls below.
        User currentUser = TrialRepository.getTrial(this);
        // Every callback except onProfileSaved is turned into onFailure with a response code.
        // onError and onEmailAlreadyRegistered pass null.
        ProfilePresenter presenter = new ProfilePresenter(this, new ScreenContract() {
            @Override
            public void onUnauthorized() {
                onFailure(ResponseCode.UNAUTHORIZED);
            }

            @Override
            public void onError() {
                onFailure(null);
            }

            @Override
            public void onNoPermission() {
                onFailure(ResponseCode.NO_HAS_PERMISSION);
            }

            @Override
            public void onEmailAlreadyRegistered() {
                onFailure(null);
            }

            @Override
            public void onProfileSaved(User user) {
                TrialRepository.startTrial(PhoneRegisterUserActivity.this, user);
                // Cleared before the UI post, so finishing into the base activity no longer clears
                // the session in onDestroy.
                cancelOnDestroy = false;
                // Analytics and navigation are posted to the main thread, whatever thread delivers
                // onProfileSaved.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!user.isAcceptUseTerms()) {
                            analytics.logAccess("phone_user_created");
                        }
                        openBaseActivity();
                    }
                });
            }

            @Override
            public void onPhoneAlreadyRegistered() {
                onFailure(ResponseCode.RETURN_MESSAGE_PHONE_ALREADY_REGISTERED);
            }
        });
        // A stored trial user who has not accepted the terms of use is registered, while no stored
        // user, or one who has accepted, goes through changePassword. For example, getTrial
        // returning null selects changePassword.
        if (currentUser != null && !currentUser.isAcceptUseTerms()) {
            presenter.register(userData);
        } else {
            presenter.changePassword(userData);
        }
    }

    public void retryRegister(HashMap<String, Object> userData, boolean needResetData) {
        // needResetData is passed along unchanged; each call builds a new ProfilePresenter and
        // overwrites userData.
        createAccount(userData, needResetData);
    }

    @Override
    protected void onDestroy() {
        // Any exit before onProfileSaved, including backing out of the form, ends with
        // clearSession.
        if (cancelOnDestroy) {
            LogoutInteractor logoutInteractor = new LogoutInteractor(this);
            logoutInteractor.clearSession();
        }
        super.onDestroy();
    }
}
