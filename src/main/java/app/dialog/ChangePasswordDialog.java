/*
 * Password-change dialog: OK validates the three fields and, when every check passes, hands the
 * old and new password to the hosting SettingsUser activity and dismisses; Cancel only dismisses.
 */
package app.dialog;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatEditText;

import com.ellaren.global.R;
import com.ellaren.ui.activity.SettingsUser;
import com.ellaren.utils.WhiteLabelUtils;

public class ChangePasswordDialog extends BaseDialogFragment {
	private AppCompatEditText oldPasswordField;
	private AppCompatEditText newPasswordField;
	private AppCompatEditText confirmPasswordField;

	private String readText(EditText editText) {
		return editText.getText().toString();
	}

	@Override
	protected void bindContent(View contentView) {
		oldPasswordField = (AppCompatEditText) contentView.findViewById(R.id.edittext_password_old);
		newPasswordField = (AppCompatEditText) contentView.findViewById(R.id.edittext_password_new);
		confirmPasswordField = (AppCompatEditText) contentView.findViewById(R.id.edittext_password_confirm);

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
		return R.layout.dialog_change_password;
	}

	@Override
	protected int getWindowWidth() {
		return getResources().getDimensionPixelSize(R.dimen.dialog_size);
	}

	void onCancel() {
		dismiss();
	}

	/**
	 * Empty fields and a confirmation mismatch set error text but keep going, so several problems
	 * can show at once; affirm records whether any check failed.
	 */
	void onConfirm() {
		Boolean affirm = true;
		// Values are trimmed before checks and before sending, so leading or trailing spaces never
		// reach changePassword.
		String s_old = readText(oldPasswordField).trim();
		String s_password = readText(newPasswordField).trim();
		String s_confirm = readText(confirmPasswordField).trim();

		if (s_old.length() == 0) {
			oldPasswordField.setError(getResources().getString(R.string.empty_edittext));
			affirm = false;
		}
		if (s_password.length() == 0) {
			newPasswordField.setError(getResources().getString(R.string.empty_edittext));
			affirm = false;
		}
		// When validatePassword returns true the method stops here, focusing the new-password
		// field, before the confirmation check runs and without consulting affirm.
		if (WhiteLabelUtils.validatePassword(getContext(), newPasswordField)) {
			newPasswordField.requestFocus();
			return;
		}
		if (!s_confirm.equals(s_password)) {
			confirmPasswordField.setError(getResources().getString(R.string.invalid_password));
			affirm = false;
		}

		// The cast below requires the host activity to be SettingsUser; any other host throws
		// ClassCastException.
		if (affirm) {
			((SettingsUser) getActivity()).changePassword(s_old, s_password);
			dismiss();
		}
	}
}
