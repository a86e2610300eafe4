/*
 * Base for the app's dialogs: onCreateDialog builds a borderless, titleless Dialog, inflates the
 * subclass's layout, sizes the window from getWindowWidth and getWindowHeight, then hands the
 * inflated view to bindContent so subclasses can find and wire their views.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ellaren.global.R;

public abstract class BaseDialogFragment extends SafeDialogFragment {
	private View contentView;

	protected abstract void bindContent(View contentView);

	protected abstract int getLayoutId();

	protected abstract int getWindowWidth();

	protected int getWindowHeight() {
		return WindowManager.LayoutParams.WRAP_CONTENT;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.DialogNoBorder);
		// The no-title feature has to be requested before setContentView on the next lines, or the
		// window throws.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		contentView = getActivity().getLayoutInflater().inflate(getLayoutId(), null, false);
		dialog.setContentView(contentView);
		dialog.getWindow().setLayout(getWindowWidth(), getWindowHeight());
		bindContent(contentView);
		return dialog;
	}

	@Override
	public void onResume() {
		super.onResume();
	}


}
