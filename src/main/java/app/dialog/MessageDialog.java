/*
 * Single-message dialog with only a dismiss button; the title from setTitle survives recreation
 * through the saved-instance Bundle under the key "title".
 */
package app.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ellaren.global.R;

public class MessageDialog extends BaseDialogFragment {
	private TextView titleView;
	private String title;

	@Override
	protected void bindContent(View contentView) {
		titleView = (TextView) contentView.findViewById(R.id.dialog_title);

		contentView.findViewById(R.id.dialog_button_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCancel();
			}
		});
		titleView.setText(title);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.dialog_single_message;
	}

	@Override
	protected int getWindowWidth() {
		return getResources().getDimensionPixelSize(R.dimen.dialog_size);
	}

	void onCancel() {
		dismiss();
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate runs before onCreateDialog, so a restored title is in place when bindContent
		// sets the text.
		if (savedInstanceState != null) {
			Bundle bundle = savedInstanceState;
			if (bundle != null && bundle.containsKey("title")) {
				this.title = bundle.getString("title");
			}
		}
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		// A null title is not written, so after restore the field simply stays unset.
		if (title != null) outState.putString("title", title);
	}
}
