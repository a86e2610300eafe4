/*
 * Full-screen loading overlay: reuses the base dialog setup, hides the sync text view, then
 * stretches the window to match its parent in both directions.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ellaren.global.R;

/**
 * A helper dialog to display loading progress.
 */
public class LoadingDialog extends BaseDialogFragment {

	private TextView progressView;

	@Override
	protected void bindContent(View contentView) {
		progressView = contentView.findViewById(R.id.sync);
		progressView.setVisibility(View.GONE);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.layout_loading;
	}

	@Override
	protected int getWindowWidth() {
		return getResources().getDimensionPixelSize(R.dimen.dialog_size);
	}

	//region Override BaseDialogFragment

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The base call has already sized the window to dialog_size; the setLayout below replaces
		// that size, so getWindowWidth has no visible effect here.
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		Window window  = dialog.getWindow();
		if (window != null) {
			window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.MATCH_PARENT);
		}

		return dialog;
	}
	//endregion

}
