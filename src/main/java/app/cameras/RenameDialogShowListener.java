/*
 * Runs when the rename dialog appears: it opens the soft keyboard for the title field and replaces
 * the positive button's click handler with RenameConfirmClickListener. After that, a tap no longer
 * closes the dialog by itself; RenameResultCallback dismisses it after a successful rename. The
 * fields hold the fragment, field, dialog and camera that the confirm listener and callback reach
 * through it.
 */
package app.cameras;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.ellaren.domain.model.Camera2;

class RenameDialogShowListener implements DialogInterface.OnShowListener {
    final MyCamerasFragment fragment;
    final EditText text;
    final AlertDialog dialog;
    final Camera2 camera;

    RenameDialogShowListener(MyCamerasFragment fragment, EditText text, AlertDialog dialog, Camera2 camera) {
        this.fragment = fragment;
        this.text = text;
        this.dialog = dialog;
        this.camera = camera;
    }

    @Override
    public void onShow(final DialogInterface dialog) {
        InputMethodManager imm =
                (InputMethodManager) fragment.getActivity(
                ).getSystemService(
                        Context.INPUT_METHOD_SERVICE
                );
        // getSystemService may return null, and then the keyboard is simply not shown.
        if (imm != null) {
            imm.showSoftInput(text, 0);
        }
        Button button = this.dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setOnClickListener(new RenameConfirmClickListener(this));
    }
}
