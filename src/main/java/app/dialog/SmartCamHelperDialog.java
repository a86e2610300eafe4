/*
 * Full-screen helper overlay that colors its title from the stored profile, optionally swaps the
 * reset text and logo, and dismisses when the content view is tapped.
 */
package app.dialog;

import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.data.access.ProfileRepository;

import com.ellaren.global.R;
import com.ellaren.utils.WhiteLabelUtils;

public class SmartCamHelperDialog extends BaseDialogFragment implements View.OnClickListener {
	/**
	 * Zero means unset: the layout's own text and image stay. The setters must run before the
	 * dialog is created, since bindContent reads these once.
	 */
	private int resetTextResId = 0;
	private int logoResId = 0;

	@Override
	protected void bindContent(View contentView) {

		WhiteLabelUtils.applyWhiteLabelTextColor(contentView.findViewById(R.id.txt_title), ProfileRepository.getProfile(getActivity()));

		if (resetTextResId != 0) {
			TextView resetText = (TextView) contentView.findViewById(R.id.txt_reset);
			resetText.setText(resetTextResId);
		}
		if (logoResId != 0) {
			ImageView logoView = (ImageView) contentView.findViewById(R.id.logo2);
			logoView.setImageResource(logoResId);
		}
		// Taps that a clickable child view consumes do not reach this listener and so do not
		// dismiss.
		contentView.setOnClickListener(this);
	}

	@Override
	protected int getWindowHeight() {
		return WindowManager.LayoutParams.MATCH_PARENT;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.dialog_smart_cam_helper;
	}

	@Override
	protected int getWindowWidth() {
		return WindowManager.LayoutParams.MATCH_PARENT;
	}

	public void setLogoResId(int logoResId) {
		this.logoResId = logoResId;
	}

	public void setResetTextResId(int resetTextResId) {
		this.resetTextResId = resetTextResId;
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
}
