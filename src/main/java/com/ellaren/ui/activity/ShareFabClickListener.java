/*
 * Opens the share dialog when the add button is tapped. Each tap builds a fresh titled dialog
 * holding one email field and logs the tap. It then hands the field and the dialog to a
 * ShareDialogShowListener before showing the dialog.
 */
package com.ellaren.ui.activity;

import android.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ellaren.global.R;
import com.ellaren.utils.DialogHelper;

class ShareFabClickListener implements View.OnClickListener {

    final SharedCameraActivity activity;

    ShareFabClickListener(SharedCameraActivity sharedCameraActivity) {
        activity = sharedCameraActivity;
    }

    @Override
    public void onClick(View view) {
        AlertDialog.Builder alert = DialogHelper.createTitledDialog(activity, R.string.share_camera);
        ViewGroup layout = DialogHelper.createVerticalLayout(activity);
        final EditText emailText = DialogHelper.createEditText(activity, "", R.string.e_mail, new int[]{24, 24, 24, 24});
        // The email variation gives the keyboard an address layout; the text is still validated in
        // ShareEmailClickListener.
        emailText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        layout.addView(emailText);
        alert.setView(layout);

        // Create
        SharedCameraActivity.getAnalytics(activity).logTap("camShare_add_tap");
        final AlertDialog dialog = alert.create();

        // The show listener is set before show(), or it would not be notified of this showing.
        dialog.setOnShowListener(new ShareDialogShowListener(ShareFabClickListener.this, emailText, dialog));
        dialog.show();
    }
}
