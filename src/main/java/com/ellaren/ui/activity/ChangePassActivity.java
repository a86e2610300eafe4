/*
 * Runs the password-reset screen that is opened from a link. onCreate builds the white-label
 * styled form and reads the token query parameter from the launching URI; when no usable token is
 * found, it leaves through onBackPressed. BtnChange checks both fields in order and stops at the
 * first failure. It then hides the form, shows the progress wheel and sends codeReset with the new
 * password through LoginInteractor2. The callback either restores the form with an error dialog or
 * shows a confirmation dialog whose button returns to AuthActivity, and each exit navigates with
 * createShortcutIntent.
 */
package com.ellaren.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

import app.data.access.ProfileRepository;
import app.data.access.TrialRepository;
import app.styles.ConfigAdapterHelper;

import com.ellaren.core.view.Utils;
import com.ellaren.domain.interactors.LoginInteractor2;
import com.ellaren.domain.interactors.ResponseCode;
import com.ellaren.domain.interactors.ResultCallback2;
import com.ellaren.domain.model.Whitelabel;
import com.ellaren.global.R;
import com.ellaren.utils.DialogHelper;
import com.ellaren.utils.WhiteLabelUtils;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Activity that lets the user set a new password using the token of a reset link.
 */
public class ChangePassActivity extends BaseActivity2 {

    private String logTag = "ChangePassActivity ";

    private AppCompatEditText newPasswordInputText;
    private TextInputLayout newPasswordTILayout;
    private AppCompatEditText repeatPasswordInputText;
    private TextInputLayout repeatPasswordTILayout;
    private ImageView avatarImg;
    /**
     * Reset token read from the link in onCreate and passed unchanged to resetPassword in
     * BtnChange.
     */
    private String codeReset;
    /**
     * The form container and progressBar are toggled as a pair: the form shows while idle and the
     * wheel shows while a request runs.
     */
    private LinearLayout loginContainer;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_pass_layout);
        newPasswordTILayout = (TextInputLayout) findViewById(R.id.txt_new_pass);
        newPasswordInputText = (AppCompatEditText) findViewById(R.id.edt_new_pass);
        repeatPasswordTILayout = (TextInputLayout) findViewById(R.id.txt_repeat_pass);
        repeatPasswordInputText = (AppCompatEditText) findViewById(R.id.edt_repeat_pass);
        loginContainer = (LinearLayout) findViewById(R.id.linear_password);
        progressBar = (ProgressBar) findViewById(R.id.progress_wheel);
        avatarImg = (ImageView) findViewById(R.id.logo);

        loginContainer.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        String urlImageLogin = null;
        // Holds either the profile's primary color or, as a fallback, an Integer color resource
        // value, so it is typed Object; the literal text "null" from the profile counts as no
        // color.
        Object backgroundColor = null;

        Whitelabel whitelabel = ProfileRepository.getProfile(this);
        if (whitelabel != null) {
            urlImageLogin = whitelabel.getMobileLoginTop();
            backgroundColor = whitelabel.getMobileColorPrimary();
            if (backgroundColor.equals("null")) {
                backgroundColor = null;
            }
        }

        if(backgroundColor == null){
            backgroundColor = Integer.valueOf(getResources().getColor(R.color.company_bg_register));
        }


        // Loads the profile's login image into the logo view over that color, with bg_register
        // passed as the drawable.
        WhiteLabelUtils.loadImageWithBackground(urlImageLogin,
                ConfigAdapterHelper.getImageLoader(this), avatarImg, backgroundColor,
                R.drawable.bg_register);


        WhiteLabelUtils.applyWhiteLabelTextColor(newPasswordInputText, ProfileRepository.getProfile(this));
        WhiteLabelUtils.applyWhiteLabelTextColor(repeatPasswordInputText, ProfileRepository.getProfile(this));

        WhiteLabelUtils.setFocusedHintColor(newPasswordTILayout, WhiteLabelUtils.getContrastToolbarColor(this));
        WhiteLabelUtils.setFocusedHintColor(repeatPasswordTILayout, WhiteLabelUtils.getContrastToolbarColor(this));

        Button btnChangePassword = (Button) findViewById(R.id.btn_change_password);
        WhiteLabelUtils.styleWhiteLabelButton(btnChangePassword, 100.0F, ProfileRepository.getProfile(this));

        Uri data = null;
        if(getIntent() != null){
            data = getIntent().getData();
        }
        // The screen stays open only when the link has a token for which validateStringEmpty
        // returns false. A missing URI, a failed check or any exception falls through to
        // onBackPressed, which leaves the screen.
        try {
            if (data != null) {
                codeReset = data.getQueryParameter("token");
                if (!Utils.validateStringEmpty(codeReset)) {
                    return;
                }
            }

        }catch (Exception ex){
            //ignore
        }

        onBackPressed();
    }

    /**
     * After the default back handling, opens BaseActivity when a trial record exists and
     * AuthActivity otherwise. An exception while reading the trial also ends at AuthActivity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            if (TrialRepository.getTrial(this) != null) {
                startActivity(createShortcutIntent(BaseActivity.class));
                finish();
                return;
            }
        }catch (Exception e){
            //ignore
        }

        startActivity(createShortcutIntent(AuthActivity.class));
        finish();
    }

    public void BtnChange(View view) {
        // Clears errors from an earlier attempt so only the current failure is shown.
        newPasswordTILayout.setError(null);
        repeatPasswordTILayout.setError(null);

        // Checks run on the new field first and then on the repeat field, and the first failure
        // returns. For example, an empty repeat field is reported only after the new password
        // passes the empty, space and validatePassword checks.
        if (WhiteLabelUtils.isEmptyText(newPasswordInputText)) {
            newPasswordTILayout.setErrorEnabled(true);
            newPasswordTILayout.setError(getResources().getString(R.string.empty_edittext));
            return;
        }
        if (WhiteLabelUtils.containsSpace(newPasswordInputText)) {
            newPasswordTILayout.setErrorEnabled(true);
            newPasswordTILayout.setError(getResources().getString(R.string.spaces_password));
            return;
        }

        // A true result from validatePassword stops the submit with a focus request and a retry
        // toast instead of a field error.
        if (WhiteLabelUtils.validatePassword(this, newPasswordInputText)) {
            newPasswordTILayout.requestFocus();
            Toast.makeText(this, R.string.error_do_retry, Toast.LENGTH_SHORT).show();
            return;
        }
        if (WhiteLabelUtils.isEmptyText(repeatPasswordInputText)) {
            repeatPasswordTILayout.setErrorEnabled(true);
            repeatPasswordTILayout.setError(getResources().getString(R.string.empty_edittext));
            return;
        }
        if (WhiteLabelUtils.containsSpace(repeatPasswordInputText)) {
            repeatPasswordTILayout.setErrorEnabled(true);
            repeatPasswordTILayout.setError(getResources().getString(R.string.spaces_password));
            return;
        }


        String password = newPasswordInputText.getText().toString();
        String passwordRepeat = repeatPasswordInputText.getText().toString();

        // On a mismatch, both fields get the same message.
        if (!password.equals(passwordRepeat)) {
            newPasswordTILayout.setError(getResources().getString(R.string.new_password_password_not_equals));
            repeatPasswordTILayout.setError(getResources().getString(R.string.new_password_password_not_equals));
            return;
        }
        // A true result from checkAndLock abandons the submit before any UI change or request.
        if(checkAndLock()){
            return;
        }

        // Start ChangePass
        loginContainer.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        // Sends the reset token and the new password. Here onFailure leads to showChangeError and
        // onSuccess leads to the success dialog.
        new LoginInteractor2().resetPassword(this, new ResultCallback2() {

            @Override
            public void onFailure(final Object error) {
                // The callback does nothing once the activity is inactive. UI work is posted with
                // runOnUiThread so it runs on the main thread whichever thread invokes the
                // callback.
                if (isActive()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoadingDialog();
                            showChangeError(error);
                        }
                    });
                }
            }

            @Override
            public void onSuccess() {
                if (isActive()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoadingDialog();
                            showPasswordChangedDialog();
                        }
                    });
                }
            }
        }, codeReset, newPasswordInputText.getText().toString());
        // delayUnlock is called right after the request is issued, not from the callbacks.
        delayUnlock();
    }

    /**
     * Confirms the change; its single neutral button opens AuthActivity and finishes this screen.
     */
    private void showPasswordChangedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, DialogHelper.getDialogTheme());
        builder.setTitle(R.string.title_password);
        builder.setMessage(R.string.new_password_password_changed);
        builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(createShortcutIntent(AuthActivity.class));
                finish();
            }
        });
        builder.show();
    }

    /**
     * Tags the intent with the CAMERA_SHORTCUT action and sets CLEAR_TOP, SINGLE_TOP and
     * CLEAR_TASK. CLEAR_TOP brings an existing instance of the target forward by removing the
     * activities above it.
     */
    private Intent createShortcutIntent(Class classActivity){
        Intent intent = new Intent(this, classActivity);
        intent.setAction("CAMERA_SHORTCUT");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    /**
     * Restores the form that BtnChange hid. It shows the generic message unless the error's
     * message string equals ResponseCode.DISABLED_USER, in which case it shows the disabled-user
     * text.
     */
    private void showChangeError(Object result) {
        if (!isActive()) {
            return;
        }
        loginContainer.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        String messageError = getResources().getString(R.string.new_password_error_changing_password_message);
        if(Utils.getMessageString(result).equals(ResponseCode.DISABLED_USER.toString())) {
            messageError = getString(R.string.new_password_user_disabled_message);
        }
        showErrorDialog(messageError);
    }

}
