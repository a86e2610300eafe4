/*
 * Collects a name, an email and a password, checks them when the register view is tapped, and
 * passes them to the hosting AuthActivity as a map. onCreateView looks up and stores the views,
 * and onViewCreated attaches listeners to those stored fields, so the order of these two lifecycle
 * calls matters. Whether the user is already logged in decides the button label, the page change
 * and the mode flag sent with the data. Focus changes and the keyboard's Done action are forwarded
 * to the activity so it can show the keyboard or collapse the form.
 */
package app.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;

import com.ellaren.core.view.Utils;
import com.ellaren.global.R;
import com.ellaren.ui.activity.AuthActivity;
import com.ellaren.utils.PasswordFieldHelper;
import com.ellaren.utils.WhiteLabelUtils;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;

/**
 * Responsible for showing the register form
 *
 */
public class RegisterFragment extends Fragment {

    private TextInputLayout nameLayout;
    private TextInputLayout emailLayout;
    private TextInputLayout passwordLayout;
    private AppCompatEditText nameEditText;
    private AppCompatEditText emailEditText;
    private AppCompatEditText passwordEditText;
    private TextView termsView;

    private TextView registerView;

    /**
     * Every focus change, whether gained or lost, calls onInputFocusChanged. showKeyboard(view) runs
     * only for EditText views. Nothing happens once the fragment is detached from its activity.
     */
    View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View view, boolean hasFocus) {

            // A detached fragment has no activity, so the AuthActivity casts below would fail
            // without this guard.
            if (getActivity() == null)
                return;

            if (view instanceof EditText) {
                ((AuthActivity) getActivity()).showKeyboard(view);
            }
            ((AuthActivity) getActivity()).onInputFocusChanged();
        }
    };

    /**
     * With hasError set, the message comes from the textId resource and focus moves to the layout.
     * Otherwise textId is ignored, which is why callers pass 0 when clearing.
     */
    private void setLayoutError(TextInputLayout layout, int textId, boolean hasError) {
        if (hasError) {
            layout.setErrorEnabled(true);
            layout.setError(getResources().getString(textId));
            layout.requestFocus();
        } else {
            // controls the view to collapse
            layout.setErrorEnabled(false);
            layout.setError(null);
        }
    }

    /**
     * Values are sent as typed, without trimming, under the keys name, email and password.
     * isLoginMode is passed unchanged to showLoginForm.
     */
    private void submitRegistration(boolean isLoginMode) {
        HashMap<String, Object> postData = new HashMap<String, Object>();
        postData.put("name", nameEditText.getText().toString());
        postData.put("email", emailEditText.getText().toString());
        postData.put("password", passwordEditText.getText().toString());

        ((AuthActivity) getActivity()).showLoginForm(postData, isLoginMode);
    }

    private boolean validateRequiredField(EditText editText, TextInputLayout textInputLayout) {
        return validateRequiredWithMessage(editText, textInputLayout, R.string.empty_edittext);
    }

    /**
     * An empty field gets the error, and focus then moves to the edit text itself. The false
     * result tells the caller to stop. A filled field has any earlier error cleared.
     */
    private boolean validateRequiredWithMessage(EditText editText, TextInputLayout textInputLayout, int messageId) {
        int stringId;

        if (WhiteLabelUtils.isEmptyText(editText)) {
            stringId = messageId;
            setLayoutError(textInputLayout, stringId, true);
            editText.requestFocus();
            return false;
        } else {
            stringId = 0;
            setLayoutError(textInputLayout, stringId, false);
            return true;
        }
    }

    protected int getLayoutId() {
        return R.layout.fragment_register;
    }

    /**
     * Checks run in a fixed order (name, email, password) and stop at the first failure, so only
     * one error shows at a time. For example, an empty name together with a malformed email
     * reports only the name.
     */
    void validateAndRegister() {
        if (!validateRequiredField(nameEditText, nameLayout))
            return;
        setLayoutError(nameLayout, 0, false);

        if (!validateRequiredField(emailEditText, emailLayout))
            return;
        // The email format is checked only after the emptiness check passes, so an empty email
        // shows the "empty" message rather than "invalid".
        if (Utils.isEmailValid(emailEditText.getText().toString()) == false) {
            setLayoutError(emailLayout, R.string.invalid_email_text, true);
            return;
        } else {
            setLayoutError(emailLayout, 0, false);
        }
        if (!validateRequiredField(passwordEditText, passwordLayout))
            return;
        // A true result from validatePassword stops submission with focus on the password layout.
        // This method sets no error text for that case.
        if (WhiteLabelUtils.validatePassword(getContext(), passwordEditText)) {
            passwordLayout.requestFocus();
            return;
        } else {
            setLayoutError(passwordLayout, 0, false);
        }

        // Logged-in users are moved to page 1 and submit with isLoginMode false. Everyone else
        // submits with true.
        boolean isUserLoggedIn = ((AuthActivity) getActivity()).isUserLoggedIn();
        if (isUserLoggedIn) {
            ((AuthActivity) getActivity()).selectPage(1);
            submitRegistration(false);
        } else {
            submitRegistration(true);
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		final View view = inflater.inflate(getLayoutId(), container, false);

		registerView = (TextView) view.findViewById(R.id.register);
		nameLayout = (TextInputLayout) view.findViewById(R.id.input_name);
		emailLayout = (TextInputLayout) view.findViewById(R.id.input_email);
		passwordLayout = (TextInputLayout) view.findViewById(R.id.input_password);
		nameEditText = (AppCompatEditText) view.findViewById(R.id.edittext_name);
		emailEditText = (AppCompatEditText) view.findViewById(R.id.edittext_email);
		passwordEditText = (AppCompatEditText) view.findViewById(R.id.edittext_password);
        termsView = (TextView) view.findViewById(R.id.terms);

		// The autofill exclusion is applied only when the API level is exactly O, not on later
		// levels. Any exception is swallowed, which leaves the field unchanged.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
			try {
				passwordEditText.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);  //autoFillCuidadoso
			} catch (Exception e) {
			}
		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		registerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				validateAndRegister();
			}
		});

		nameEditText.setOnFocusChangeListener(focusChangeListener);
		emailEditText.setOnFocusChangeListener(focusChangeListener);
		passwordEditText.setOnFocusChangeListener(focusChangeListener);

		PasswordFieldHelper.maskPassword(passwordEditText);

        termsView.setVisibility(View.GONE);

		// The listeners above are attached even when the activity is not active. Only the label
		// and the Done handling below are skipped.
		if (!Utils.activityIsActive(getActivity()))
			return;

		boolean isUserLoggedIn = ((AuthActivity) getActivity()).isUserLoggedIn();

		TextView next = (TextView) view.findViewById(R.id.register);
		next.setText(isUserLoggedIn ? getResources().getString(R.string.next) : getResources().getString(R.string.register));

		passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					((AuthActivity) getActivity()).collapseForm();
					// The scroll view is looked up in the activity, not in this fragment's view.
					// Posting the scroll lets it run after collapseForm has changed the layout.
					final ScrollView scrollView = (ScrollView) getActivity().findViewById(R.id.scroll_register);
					scrollView.post(new Runnable() {
						@Override
						public void run() {
							scrollView.fullScroll(View.FOCUS_DOWN);
						}
					});
				}

				// Returning false lets the framework also run its default handling for the action.
				return false;
			}
		});
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The visibility hint can arrive while no activity is attached, so the activity is
		// null-checked before collapsing the form.
		if (isVisibleToUser) {
			AuthActivity activity = (AuthActivity) getActivity();
			if (activity != null)
				activity.collapseForm();
		}
	}
}
