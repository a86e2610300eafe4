/*
 * Runs the login form: it binds two text input layouts, their fields, a recovery link and a login
 * button, checks the email and password locally, and passes valid credentials to the host through
 * startLogin. Clicks on the fields ask the host to show the keyboard and report focus changes, and
 * becoming the visible page collapses the host's form. The host activity must be an AuthActivity
 * for each of these calls.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;

import app.data.access.ProfileRepository;

import com.ellaren.core.view.Utils;
import com.ellaren.global.R;
import com.ellaren.ui.activity.AuthActivity;
import com.ellaren.utils.WhiteLabelUtils;
import com.google.android.material.textfield.TextInputLayout;

public class LoginFragment extends Fragment {

    private TextInputLayout emailLayout;
    private TextInputLayout passwordLayout;
    private AppCompatEditText emailInput;
    private AppCompatEditText passwordInput;
    private TextView recoveryLink;
    private TextView loginButton;


    /**
     * Errors are set field by field, and the method returns while any check has failed, leaving
     * those messages shown. Errors are cleared only once every check passes.
     */
    private void validateAndLogin() {
        boolean fieldNotValid = false;
        if (WhiteLabelUtils.isEmptyText(emailInput)) {
            emailLayout.setErrorEnabled(true);
            emailLayout.setError(getResources().getString(R.string.empty_edittext));
            fieldNotValid = true;
        }
        // The invalid-email message appears only when the empty check did not already flag the
        // field, so an empty email shows empty_edittext rather than invalid_email_text.
        if (!Utils.isEmailValid(emailInput.getText().toString())){
            if (!fieldNotValid){
                emailLayout.setErrorEnabled(true);
                emailLayout.setError(getResources().getString(R.string.invalid_email_text));
                fieldNotValid = true;
            }
        }
        if (WhiteLabelUtils.isEmptyText(passwordInput)) {
            passwordLayout.setErrorEnabled(true);
            passwordLayout.setError(getResources().getString(R.string.empty_edittext));
            fieldNotValid = true;
        }

        // Runs even after the empty check. When both checks fail, spaces_password replaces the
        // empty message because it is set last.
        if (WhiteLabelUtils.containsSpace(passwordInput)) {
            passwordLayout.setErrorEnabled(true);
            passwordLayout.setError(getResources().getString(R.string.spaces_password));
            fieldNotValid = true;
        }
        if (fieldNotValid) {return;}

        // Errors are disabled only here, after all checks pass, just before the credentials go to
        // AuthActivity.startLogin.
        emailLayout.setErrorEnabled(false);
        passwordLayout.setErrorEnabled(false);
        ((AuthActivity) getActivity()).startLogin(emailInput.getText().toString(), passwordInput.getText().toString());
    }

    protected int getLayoutId(){return R.layout.fragment_login;}


    void openPasswordRecovery() {
        ((AuthActivity) getActivity()).startForgotPassword();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        final View root = inflater.inflate(getLayoutId(), container, false);
        emailLayout=root.findViewById(R.id.textinput_email);
        passwordLayout=root.findViewById(R.id.textinput_password);
        emailInput=root.findViewById(R.id.edittext_email);
        passwordInput=root.findViewById(R.id.edittext_password);
        recoveryLink=root.findViewById(R.id.recovery_password);
        loginButton=root.findViewById(R.id.login);
        try {
            // The autofill exclusion is applied only on API level 26, and any exception from the
            // call is swallowed.
            if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.O) {
                passwordInput.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
            }
        }
        catch (Exception ignored){
        }

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // When the profile has a white-label colour, the login button text takes a colour that
            // setColorForLuminance picks from the primary mobile colour. Any failure leaves the
            // default colour.
            if (Utils.hasWhiteLabelColor(ProfileRepository.getProfile(getContext()))) {
                TextView loginBtn = view.findViewById(R.id.login);
                loginBtn.setTextColor(Utils.setColorForLuminance(ProfileRepository.getProfile(getContext()).getMobileColorPrimary(), true));
            }
        }
        catch (Exception e){}
        recoveryLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPasswordRecovery();
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndLogin();
            }
        });
        emailInput.setOnClickListener(fieldClickListener);
        passwordInput.setOnClickListener(fieldClickListener);
    }

    /**
     * Attached to both inputs in onViewCreated.
     */
    View.OnClickListener fieldClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The keyboard is requested only for EditText views, but onInputFocusChanged runs for
            // every click.
            if (getActivity() == null) {return;}
            if (v instanceof EditText) {
                ((AuthActivity) getActivity()).showKeyboard(v);
            }
            ((AuthActivity) getActivity()).onInputFocusChanged();
        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs when the pager makes this page visible. A null activity, as before attachment,
        // skips the collapse.
        if (isVisibleToUser) {
            AuthActivity authActivity = (AuthActivity) getActivity();
            if (authActivity != null) {authActivity.collapseForm();}
        }
    }
}
