/*
 * Yes/no dialog that shows a message set through setMessage; confirm calls the optional
 * ConfirmationListener and then dismisses, cancel only dismisses.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ellaren.global.R;

public class ConfirmationDialog extends BaseDialogFragment {
	private TextView confirmButton;
	private TextView cancelButton;
	private TextView titleView;

	/**
	 * Has to be set before the dialog is created, because bindContent copies it into the title
	 * view only once.
	 */
	private String message;

	private ConfirmationListener listener;

	@Override
	protected void bindContent(View contentView) {
		confirmButton = (TextView) contentView.findViewById(R.id.confirm_dialog);
		cancelButton = (TextView) contentView.findViewById(R.id.cancel_dialog);
		titleView = (TextView) contentView.findViewById(R.id.title_dialog);

		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onConfirm();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCancel();
			}
		});

		titleView.setText(message);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.dialog_confirmation_yes_no;
	}

	@Override
	protected int getWindowWidth() {
		return getResources().getDimensionPixelSize(R.dimen.dialog_size);
	}

	void onCancel() {
		dismiss();
	}

	void onConfirm() {
		// The listener is optional; without one, confirming behaves the same as cancelling.
		if (listener != null) {
			listener.onConfirm();
		}
		dismiss();
	}

	public void setListener(ConfirmationListener listener) {
		this.listener = listener;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Returns the application context rather than the activity, so it needs the fragment attached;
	 * when detached getActivity() is null and this call throws.
	 */
	@Override
	public Context getContext() {
		return getActivity().getApplicationContext();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public interface ConfirmationListener {
		void onConfirm();
	}

}
