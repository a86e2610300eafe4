/*
 * Password-recovery dialog: OK checks the email field for emptiness and address format, showing an
 * error and staying open on failure; on success it passes the address to the host if that host is
 * an AuthActivity, then dismisses.
 */
package app.dialog;

import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.ellaren.global.R;
import com.ellaren.ui.activity.AuthActivity;

public class RecoveryEmailDialog extends BaseDialogFragment {
	private EditText emailField;

	@Override
	protected void bindContent(View contentView) {
		emailField = (EditText) contentView.findViewById(R.id.edittext_email);

		contentView.findViewById(R.id.dialog_button_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCancel();
			}
		});
		contentView.findViewById(R.id.dialog_button_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onConfirm();
			}
		});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.dialog_recovery_email;
	}

	@Override
	protected int getWindowWidth() {
		return getResources().getDimensionPixelSize(R.dimen.dialog_size);
	}

	/**
	 * Matches the whole string against the platform's EMAIL_ADDRESS pattern; nothing trims the
	 * input, so surrounding spaces make it fail.
	 */
	public boolean isValidEmail(String target) {
		return Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}

	void onCancel() {
		dismiss();
	}

	void onConfirm() {
		if (emailField == null) return;
		if (emailField.getText().length() == 0) {
			emailField.setError(getResources().getString(R.string.empty_edittext));
			return;
		} else if (!isValidEmail(emailField.getText().toString())) {
			emailField.setError(getResources().getString(R.string.invalid_email_text));
			return;
		}

		// With any other host activity the recovery request is skipped, but the dialog still
		// dismisses.
		FragmentActivity activity = getActivity();
		if (activity instanceof AuthActivity) {
			AuthActivity authActivity = (AuthActivity) activity;
			String email = emailField != null ? emailField.getText().toString() : null;
			authActivity.sendPasswordRecovery(email);
		}

		dismiss();
	}
}
